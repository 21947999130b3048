/*
 * Drives the catalogue on the one canvas: update turns newly pressed keys into moves through
 * Menu's lists, and paint draws the view that view() picks from Menu's state. Picking an item
 * whose picture Menu cannot show starts run on a new thread. That thread swaps the canvas screen
 * to a progress bar while Menu.loadImage downloads, then swaps it back. The root's entries after
 * the sections open MIDP forms, lists and alerts whose commands come back to commandAction. The
 * menu command saves Menu's place, and LEFT at the root restores it.
 */
package box;

import engine.AppCanvas;
import engine.AppFont;
import engine.Resources;
import engine.Screen;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The catalogue: the root list, the lists of a section, a text, and an item with its picture. The
 * root's entries after the sections open plain MIDP screens.
 */
public final class MainScreen implements Screen, CommandListener, Runnable {

	// Indexes of the interface texts. The root's other entries are known by their label's index.
	private static final int EXIT = 0, MY_DATA = 1, PLACES = 2, RELEASES = 3, WAP = 4, MENU = 5,
			BACK = 6, SAVE = 7, NAME = 8, DEMO = 11, LOADING = 12, FAILED = 13, NO_NETWORK = 14;

	/**
	 * Set by the constructor, so static callers reach the MainScreen made last.
	 */
	public static MainScreen instance;

	/**
	 * The static bar that Menu.loadImage drives.
	 */
	public static ProgressBar progressBar;

	/**
	 * Its lineHeight is the row step in paint and sets the loading message's offset in run.
	 */
	public AppFont font;

	public boolean showingGroup;

	/**
	 * The canvas whose screen field run and onBack swap between this screen and a progress bar.
	 */
	private AppCanvas canvas;

	/**
	 * rootLabels holds the section titles, then the labels of the shown extras; extras holds those
	 * extras' text indexes in the same order, so a root position minus the section count indexes
	 * extras.
	 */
	private Vector rootLabels = new Vector(), extras = new Vector();

	/**
	 * The key states seen by the last update, against which new presses are found.
	 */
	private int lastKeys;

	/**
	 * Drawn over the lower half of the screen until the next key press clears it.
	 */
	private String notice;

	private Command menuCommand, backCommand, saveCommand;

	private Form dataForm;

	private List placesList;

	// the labels of the list that was last drawn
	private Vector listLabels, labelledList;

	/**
	 * Menu.loadMainList must run before the loop reads Menu.mainList.titles. The commands are
	 * compared by identity in commandAction, so each is made once here.
	 */
	public MainScreen(AppCanvas canvas) {
		this.canvas = canvas;
		instance = this;
		font = new AppFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		// run places its wait bar at this same x 20, y 150.
		progressBar = new ProgressBar(200, 12, 3, true, true, 0);
		progressBar.x = 20;
		progressBar.y = 150;
		Menu.loadMainList();
		SmsBox.loadSavedInfo();
		for (int i = 0; i < Menu.mainList.titles.size(); i++) {
			rootLabels.addElement(Menu.mainList.titles.elementAt(i));
		}
		addExtra(MY_DATA, true);
		addExtra(PLACES, true);
		// An entry left out skips both its index and its label, so extras and the tail of
		// rootLabels stay aligned.
		addExtra(RELEASES, AppConfig.getReleaseCount() > 0);
		addExtra(WAP, AppConfig.wapLink != null);
		addExtra(EXIT, true);
		menuCommand = new Command(Resources.text(MENU), Command.SCREEN, 1);
		backCommand = new Command(Resources.text(BACK), Command.BACK, 1);
		saveCommand = new Command(Resources.text(SAVE), Command.OK, 1);
		canvas.addCommand(menuCommand);
		canvas.setCommandListener(this);
	}

	/**
	 * Adds the label's index to extras and its text to rootLabels, or nothing when not shown.
	 */
	private void addExtra(int label, boolean shown) {
		if (shown) {
			extras.addElement(new Integer(label));
			rootLabels.addElement(Resources.text(label));
		}
	}

	/**
	 * 0: the root, 1: a list, 2: a text, 3: an item. A list of texts or items is up while its
	 * pending flag is set.
	 */
	private int view() {
		// A list keeps its title at index 0 and its parent at 1, so its first child sits at 2. For
		// example, if that child is a String, the list is the text view unless Menu.pendingText is
		// set; then it is drawn as a list.
		if (Menu.isRoot()) {
			return 0;
		}
		Object first = Menu.currentList.elementAt(2);
		if (first instanceof String && !Menu.pendingText) {
			return 2;
		} else if (first instanceof MenuItem && !Menu.pendingItem) {
			return 3;
		}
		return 1;
	}

	public final void onShow() {}

	public final void onHide() {}

	public final void update() {
		// a key acts once when it goes down, however many frames it is held
		int keys = canvas.getKeyStates();
		// A key counts only if it is set now and was not set last frame: with lastKeys 0110 and
		// keys 0111, pressed is 0001.
		int pressed = keys & ~lastKeys;
		lastKeys = keys;
		// With nothing newly pressed the notice stays up.
		if (pressed == 0) {
			return;
		}
		notice = null;
		int view = view(), position = Menu.currentPosition();
		// The root counts its own labels, extras included; other views count Menu's children.
		int count = view == 0 ? rootLabels.size() : Menu.getChildCount();
		// LEFT is tested first, so it goes back from every view, the text and item views included.
		if ((pressed & GameCanvas.LEFT_PRESSED) != 0) {
			onBack();
		} else if (view > 1) {
			// FIRE sends the shown text to the friend number
			if (view == 2 && (pressed & GameCanvas.FIRE_PRESSED) != 0 && AppConfig.friendNumber != null) {
				request("sms:" + AppConfig.friendNumber + "?body=" + Menu.getCurrentTitle());
			}
		} else if ((pressed & GameCanvas.UP_PRESSED) != 0 && position > 0) {
			Menu.setPosition(position - 1);
		} else if ((pressed & GameCanvas.DOWN_PRESSED) != 0 && position < count - 1) {
			Menu.setPosition(position + 1);
		} else if ((pressed & (GameCanvas.FIRE_PRESSED | GameCanvas.RIGHT_PRESSED)) != 0) {
			select(view, position);
		}
	}

	/**
	 * At the root, a position below the section count parses that section's menu file and enters
	 * it. A higher position opens an extra: with two sections, position 3 opens extras' second
	 * entry. In a list without access, only position 0 opens, unless the children are lists. When
	 * moveForward returns 2, the current item's picture is shown if showItemPicture can. Otherwise
	 * it is downloaded on a new thread when Menu.started is set, or the no-network notice appears.
	 */
	private void select(int view, int position) {
		int sections = Menu.mainList.titles.size();
		if (view == 0 && position < sections) {
			Menu.parseMenu((String) Menu.mainList.paths.elementAt(position),
					(String) Menu.mainList.titles.elementAt(position));
			Menu.moveForward();
		} else if (view == 0) {
			open(((Integer) extras.elementAt(position - sections)).intValue());
		} else if (position > 0 && !SmsBox.hasAccess
				&& !(Menu.currentList.elementAt(2) instanceof Vector)) {
			// the demo opens only the first text or item of a list
			notice = Resources.text(DEMO);
		} else if (Menu.moveForward() == 2) {
			Menu.currentItem = Menu.getCurrentItem();
			if (!Menu.showItemPicture(Menu.currentItem, true)) {
				if (Menu.started) {
					new Thread(this).start();
				} else {
					fail(NO_NETWORK);
				}
			}
		}
	}

	// back to the list of items, with a notice
	private void fail(int message) {
		// With pendingItem set, view() reports a list again, so the item view closes.
		Menu.pendingItem = true;
		notice = Resources.text(message);
	}

	/**
	 * Downloads the current item's picture: its length under the moving bar, then the picture
	 * under the static bar.
	 */
	public final void run() {
		// This bar moves while only the length is fetched, at the static bar's place.
		ProgressBar waitBar = new ProgressBar(200, 12, 3, false, false, 40);
		waitBar.x = progressBar.x;
		waitBar.y = progressBar.y;
		canvas.screen = waitBar;
		// The picture's URL is the configured base with the item's id appended.
		String url = AppConfig.trUrl + Menu.currentItem.id;
		Image image = null;
		// The mark is set before the first connection and checked after both the success and the
		// exception paths, so it brackets the whole download.
		Menu.markHttpStore();
		try {
			HttpConnection c = (HttpConnection) Connector.open(url);
			// A first connection gives only the length and is closed at once; loadImage gets the
			// URL and length to fetch the picture itself.
			int length = (int) c.getLength();
			c.close();
			// cleared before the bar shows, so that no LEFT on it is lost
			Menu.cancelLoad = false;
			progressBar.reset();
			ProgressBar.pendingMessage = Resources.text(LOADING);
			// The loading message sits two line heights above the static bar.
			ProgressBar.messageY = progressBar.y - 2 * font.lineHeight;
			image = Menu.loadImage(url, length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Menu.checkHttpStore();
		Menu.pictureImage = image;
		// A null image, from a failed or cancelled download, puts back the list with the failed
		// notice.
		if (image == null) {
			fail(FAILED);
		}
		// The canvas gets this screen back only after pictureImage and the pending flag are set.
		canvas.screen = this;
	}

	/**
	 * If a progress bar is on the canvas, LEFT sets cancelLoad for Menu.loadImage and shows this
	 * screen at once. Inside a list it moves up a level. At the root it restores a place the menu
	 * command saved, reshowing the item's picture when that place is an item.
	 */
	public final void onBack() {
		if (canvas.screen != this) {
			// LEFT on the download's progress bar
			Menu.cancelLoad = true;
			canvas.screen = this;
		} else if (!Menu.isRoot()) {
			Menu.moveBack();
		} else if (Menu.savedList != null) {
			Menu.restoreState();
			if (view() == 3) {
				Menu.showItemPicture(Menu.currentItem = Menu.getCurrentItem(), true);
			}
		}
	}

	/**
	 * EXIT and WAP hand over to the platform. MY_DATA builds a form from the saved name, phone and
	 * email. PLACES and RELEASES build implicit lists whose selections commandAction answers.
	 */
	private void open(int entry) {
		if (entry == EXIT) {
			SmsBox.app.exitApp();
		} else if (entry == WAP) {
			request(AppConfig.wapLink);
		} else if (entry == MY_DATA) {
			dataForm = new Form(Resources.text(MY_DATA));
			String[] values = { SmsBox.savedName, SmsBox.savedPhone, SmsBox.savedEmail };
			for (int i = 0; i < values.length; i++) {
				// Field i is labelled by text NAME + i, and commandAction reads the fields back in
				// the same order 0, 1, 2.
				dataForm.append(new TextField(Resources.text(NAME + i), values[i], 64, TextField.ANY));
			}
			dataForm.addCommand(saveCommand);
			show(dataForm);
		} else {
			List list = new List(Resources.text(entry), List.IMPLICIT);
			if (entry == PLACES) {
				SmsBox.loadLists();
				placesList = list;
				// Entry i joins country, region and city from the same index of three parallel
				// vectors; commandAction shows SmsBox.entries at i for it.
				for (int i = 0; i < SmsBox.cities.size(); i++) {
					list.append(SmsBox.countries.elementAt(i) + ", " + SmsBox.regions.elementAt(i)
							+ ", " + SmsBox.cities.elementAt(i), null);
				}
			} else {
				for (int i = 0; i < AppConfig.getReleaseCount(); i++) {
					list.append(AppConfig.getReleaseName(i), null);
				}
			}
			show(list);
		}
	}

	/**
	 * Each MIDP screen gets the back command and this listener, so its commands reach
	 * commandAction.
	 */
	private void show(Displayable screen) {
		screen.addCommand(backCommand);
		screen.setCommandListener(this);
		Display.getDisplay(SmsBox.app).setCurrent(screen);
	}

	// MIDP asks the MIDlet to exit when the phone needs that to handle the request
	private void request(String url) {
		try {
			if (SmsBox.app.platformRequest(url)) {
				SmsBox.app.exitApp();
			}
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The menu command saves Menu's place only while this screen is on the canvas and shows a text
	 * or item. It holds this screen's lock, which the canvas thread holds around update and paint,
	 * so it never runs mid-frame. Selecting a list entry shows an alert over the list until
	 * dismissed. Any other command returns to the canvas; save first stores the form's three
	 * fields in SmsBox.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == menuCommand) {
			synchronized (this) {
				if (canvas.screen == this && view() >= 2) {
					Menu.saveState();
				}
			}
		} else if (c == List.SELECT_COMMAND) {
			int i = ((List) d).getSelectedIndex();
			// The places list shows that place's entry; the releases list shows the release code
			// at the same index.
			Alert alert = new Alert(((List) d).getString(i), (String) (d == placesList ? SmsBox.entries
					.elementAt(i) : AppConfig.getReleaseCode(i)), null, null);
			alert.setTimeout(Alert.FOREVER);
			Display.getDisplay(SmsBox.app).setCurrent(alert, d);
		} else {
			if (c == saveCommand) {
				SmsBox.savedName = ((TextField) dataForm.get(0)).getString();
				SmsBox.savedPhone = ((TextField) dataForm.get(1)).getString();
				SmsBox.savedEmail = ((TextField) dataForm.get(2)).getString();
				SmsBox.saveInfo();
			}
			Display.getDisplay(SmsBox.app).setCurrent(canvas);
		}
	}

	/**
	 * Draws the title for every view except the root, then the text, the item or the list rows,
	 * and last any notice on top.
	 */
	public final void paint(Graphics g) {
		int width = canvas.getWidth(), height = canvas.getHeight(), line = font.lineHeight;
		int view = view(), y = 2;
		g.setColor(0x5a3429);
		g.fillRect(0, 0, width, height);
		if (view != 0) {
			g.setColor(0xffe086);
			font.drawString(g, 4, y, Menu.getTitle());
			y += line + 4;
		}
		g.setColor(0xffedbb);
		if (view == 2) {
			drawText(g, Menu.getCurrentTitle(), y);
		} else if (view == 3) {
			if (Menu.pictureImage != null) {
				// The picture is centred and pushes the item's title down by its height plus 4.
				g.drawImage(Menu.pictureImage, width >> 1, y, Graphics.TOP | Graphics.HCENTER);
				y += Menu.pictureImage.getHeight() + 4;
			}
			font.drawString(g, 4, y, Menu.currentItem.title);
			font.drawString(g, 4, y + line, Menu.currentItem.subtitle);
		} else {
			Vector labels = rootLabels;
			if (view == 1) {
				// made once for each list, not in every frame
				if (labelledList != Menu.currentList) {
					labelledList = Menu.currentList;
					listLabels = new Vector();
					// A submenu shows its title, an item its title and subtitle, and a text its
					// first wrapped line.
					for (int i = 2; i < labelledList.size(); i++) {
						Object child = labelledList.elementAt(i);
						if (child instanceof Vector) {
							listLabels.addElement(((Vector) child).elementAt(0));
						} else if (child instanceof MenuItem) {
							listLabels.addElement(((MenuItem) child).title + " " + ((MenuItem) child).subtitle);
						} else {
							listLabels.addElement(font.wrap((String) child, width - 8).elementAt(0));
						}
					}
				}
				labels = listLabels;
			}
			// Scrolling keeps the selected row in the last visible row: with rows 10 and position
			// 14, drawing starts at 5, so rows 5 to 14 show.
			int position = Menu.currentPosition(), rows = (height - y) / line;
			// The test on y stops before a row that would not fit whole.
			for (int i = Math.max(0, position - rows + 1); i < labels.size() && y + line <= height; i++) {
				if (i == position) {
					g.setColor(0xc7882b);
					g.fillRect(0, y, width, line);
					g.setColor(0xffedbb);
				}
				font.drawString(g, 4, y, (String) labels.elementAt(i));
				y += line;
			}
		}
		if (notice != null) {
			g.setColor(0xc7882b);
			g.fillRect(0, height >> 1, width, height >> 1);
			g.setColor(0xffedbb);
			drawText(g, notice, (height >> 1) + 4);
		}
	}

	private void drawText(Graphics g, String text, int y) {
		// Wraps to the width less 4 pixels on each side, one line height per line.
		Vector lines = font.wrap(text, canvas.getWidth() - 8);
		for (int i = 0; i < lines.size(); i++) {
			font.drawString(g, 4, y + i * font.lineHeight, (String) lines.elementAt(i));
		}
	}
}
