/*
 * Runs the MIDlet's startup and keeps small user data in record stores. startApp loads the app
 * properties, the picture cache index and the access flags. It then shows a logo and a splash
 * image through SplashScreen while Resources load, and finally hands the canvas to a MainScreen.
 * Other static helpers parse the country list into four vectors and read or write a demo marker
 * store and a store with a saved name, phone and email.
 */
package box;

import engine.AppCanvas;
import engine.Resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class SmsBox extends MIDlet {

	private static final String DEMO_RMS_NAME = "DemoLove2";
	private static final String COUNTRY_RMS_NAME = "CountryLove2";

	public static int version;

	static {
		try {
			InputStream in = new Object().getClass().getResourceAsStream("/META-INF/MANIFEST.MF");
			long sum = 0L;
			int read;
			while ((read = in.read()) != -1) {
				sum += read;
			}
			version = (byte) (sum % 5L + 5L);
			version = 8;
		} catch (IOException ex) {
			// version is the first argument to Resources.load in startApp; an IOException while
			// reading the manifest sets it to 1.
			version = 1;
		}
	}

	private boolean paused = false;

	protected final void startApp() {

		// A resume after pauseApp returns at once, so the startup below runs only on the first
		// start.
		if (paused) {
			paused = false;
			return;
		}
		
		app = this;

		AppConfig.loadAppProperties(this);

		Menu.imageIds = new Vector();
		Menu.imageRefs = new Vector();
		ImageStore.loadIds(Menu.imageIds, Menu.imageRefs);

		// A Votk value of "99" grants access without checking the demo store; otherwise access
		// depends on the marker record that markStore writes.
		if (AppConfig.voteUrl != null && AppConfig.voteUrl.compareTo("99") == 0) {
			hasAccess = true;
		} else {
			hasAccess = checkStore();
		}

		Menu.started = Menu.checkHttpStore();

		AppCanvas canvas = new AppCanvas();

		// logo shown while the resources are prepared
		SplashScreen splash = new SplashScreen(canvas);
		try {
			splash.image = Image.createImage("/logo-smsbox.png");
		} catch (IOException f) {
		}

		canvas.screen = splash;
		Display.getDisplay(this).setCurrent(canvas);
		canvas.start();

		splash.startTimer(2000);

		try {
			Resources.load(version,
					"/data/", "ru");
		} catch (IOException f) {
		}

		// keep the logo for at least the timer delay
		splash.finishWait();

		try {
			// The second image gets a fresh 2000 ms timer that runs while MainScreen is built, and
			// the next finishWait waits for that timer.
			splash.image = Image.createImage("/splash.png");
			splash.startTimer(2000);
		} catch (IOException f) {
		}

		MainScreen firstScreen = new MainScreen(canvas);

		splash.finishWait();

		// switch to the main screen
		synchronized (canvas.screen) {
			canvas.getKeyStates();
			canvas.screen = firstScreen;
		}

	}

	protected final void pauseApp() {
		paused = true;
	}

	protected final void destroyApp(boolean unconditional) {
	}

	public final void exitApp() {
		notifyDestroyed();
	}

	public static SmsBox app;

	public static String savedName, savedPhone, savedEmail;

	public static Vector countries, regions, cities, entries;

	public static boolean hasAccess;

	/**
	 * A '*' closes fields in the repeating order country, region, city, and a '\r' closes an
	 * entry, so "A*B*C*D\r" gives country A, region B, city C and entry D. A failed read leaves
	 * all four vectors empty.
	 */
	public static void loadLists() {
		int expectCountry = 1, expectRegion = 0, expectCity = 0;
		String text = "";
		countries = new Vector();
		regions = new Vector();
		cities = new Vector();
		entries = new Vector();
		int i = 0, start = 0;
		try {
			text = Resources.readText("/data/country.txt");
		} catch (IOException f) {
			f.printStackTrace();
		}
		int l = text.length();
		while (i < l) {
			if (text.charAt(i) == '*') {
				if (expectCountry != 0) {
					countries.addElement(text.substring(start, i));
					expectCountry = 0;
					expectRegion = 1;
					i++;
					start = i;
				} else if (expectRegion != 0) {
					regions.addElement(text.substring(start, i));
					expectRegion = 0;
					expectCity = 1;
					i++;
					start = i;
				} else if (expectCity != 0) {
					cities.addElement(text.substring(start, i));
					expectCity = 0;
					expectCountry = 1;
					i++;
					start = i;
				}
			} else if (text.charAt(i) == '\r') {
				entries.addElement(text.substring(start, i));
				i++;
				start = i;
			} else i++;
		}
	}

	/**
	 * Returns true when DemoLove2 holds any record. An empty store, including one just created by
	 * the open, is deleted again, so a missing marker leaves no store behind.
	 */
	public static final boolean checkStore() {
		boolean marked = false;
		try {
			RecordStore rs = RecordStore.openRecordStore(
					DEMO_RMS_NAME, true);
			marked = rs.getNumRecords() > 0;
			rs.closeRecordStore();
			if (!marked) {
				RecordStore.deleteRecordStore(DEMO_RMS_NAME);
			}
		} catch (Throwable t) {
		}
		return (marked);
	}

	public static final void markStore() {
		try {
			RecordStore rs = RecordStore.openRecordStore(
					DEMO_RMS_NAME, true);
			rs.addRecord(new byte[1], 0, 1);
			rs.closeRecordStore();
		} catch (Throwable t) {
		}
	}

	/**
	 * Reads the first enumerated record as three UTF strings, in the name, phone, email order that
	 * saveInfo writes. With no record it deletes the empty store and returns false, and any
	 * exception also gives false.
	 */
	public static final boolean loadSavedInfo() {
		try {
			RecordStore rs = RecordStore.openRecordStore(
					COUNTRY_RMS_NAME, true);
			if (rs.getNumRecords() > 0) {
				RecordEnumeration e = rs.enumerateRecords(null, null, true);
				ByteArrayInputStream bis = new ByteArrayInputStream(rs
						.getRecord(e.nextRecordId()));
				DataInputStream dis = new DataInputStream(bis);
				savedName = dis.readUTF();
				savedPhone = dis.readUTF();
				savedEmail = dis.readUTF();
				rs.closeRecordStore();
				return true;
			}
			rs.closeRecordStore();
			RecordStore.deleteRecordStore(COUNTRY_RMS_NAME);
		} catch (Throwable u) {
		}
		return false;
	}

	/**
	 * Each call replaces the record that loadSavedInfo reads, or adds the first one. A null field
	 * makes writeUTF throw, and the catch drops the whole save.
	 */
	public static final void saveInfo() {
		try {
			RecordStore rs = RecordStore.openRecordStore(
					COUNTRY_RMS_NAME, true);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeUTF(savedName);
			dos.writeUTF(savedPhone);
			dos.writeUTF(savedEmail);
			byte[] record = bos.toByteArray();
			RecordEnumeration e = rs.enumerateRecords(null, null, true);
			if (e.hasNextElement()) {
				rs.setRecord(e.nextRecordId(), record, 0, record.length);
			} else {
				rs.addRecord(record, 0, record.length);
			}
			rs.closeRecordStore();
		} catch (Throwable u) {
		}
	}
}
