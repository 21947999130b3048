/*
 * Opens each root entry past the two sections by pressing DOWN from the top after a new start, and
 * checks what it shows. The tests cover the data form kept across starts in one record, and the
 * places and releases lists with the alert each selection brings. They also cover the WAP link and
 * a text's SMS handed to the phone, read from the emulator's messages.
 */
package box;

import static box.Phone.DOWN;
import static box.Phone.FIRE;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RootEntriesTest {

	// the root's entries after the two sections: my data, places, releases, WAP, exit
	private static void openEntry(int index) throws Exception {
		Phone.start();
		// Two DOWNs pass the sections, so index 0 is my data.
		for (int i = 0; i < 2 + index; i++) {
			Phone.key(DOWN);
		}
		Phone.key(FIRE);
	}

	@Test
	public void myDataIsSavedForTheNextStart() throws Exception {
		openEntry(0);
		Form form = (Form) Phone.display().getCurrent();
		((TextField) form.get(0)).setString("Ivan");
		((TextField) form.get(1)).setString("+79990001122");
		((TextField) form.get(2)).setString("ivan@example.org");
		// The save command goes straight to the listener with the form as its displayable.
		Phone.display().commandAction((Command) Phone.get("MainScreen", "instance", "saveCommand"), form);

		openEntry(0);
		form = (Form) Phone.display().getCurrent();
		assertEquals("Ivan", ((TextField) form.get(0)).getString());
		assertEquals("+79990001122", ((TextField) form.get(1)).getString());
		assertEquals("ivan@example.org", ((TextField) form.get(2)).getString());

		// a second save takes the place of the first
		((TextField) form.get(0)).setString("Pyotr");
		Phone.display().commandAction((Command) Phone.get("MainScreen", "instance", "saveCommand"), form);
		openEntry(0);
		assertEquals("Pyotr", ((TextField) ((Form) Phone.display().getCurrent()).get(0)).getString());
		// Opened without creating it, so this fails if no save made the store.
		RecordStore store = RecordStore.openRecordStore("CountryLove2", false);
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();
	}

	@Test
	public void placesAndReleasesListsShowTheirEntries() throws Exception {
		openEntry(1);
		List places = (List) Phone.display().getCurrent();
		assertEquals(3, places.size());
		assertEquals("Россия, Ленинградская обл., Санкт-Петербург", places.getString(1));
		// Selecting the second place makes the alert show that place's entry.
		places.setSelectedIndex(1, true);
		Phone.display().commandAction(List.SELECT_COMMAND, places);
		assertEquals("+7 812 200-00-00", ((Alert) Phone.display().getCurrent()).getString());

		openEntry(2);
		List releases = (List) Phone.display().getCurrent();
		assertEquals(2, releases.size());
		assertEquals("SmsBox Love", releases.getString(0));
		// The first release is still selected, so the alert shows its code.
		Phone.display().commandAction(List.SELECT_COMMAND, releases);
		assertEquals("LOVE 4444", ((Alert) Phone.display().getCurrent()).getString());
	}

	@Test
	public void theWapLinkAndATextGoToThePhone() throws Exception {
		openEntry(3);
		// The phone's handling of a request appears as a message ending with the URL.
		Phone.waitFor(() -> Phone.handled.stream().anyMatch(url -> url.endsWith(": http://localhost:8765/wap")));

		Phone.start();
		// The second section's first text opens with the second FIRE; the third FIRE sends it as
		// an SMS to the friend number.
		Phone.key(DOWN, FIRE, FIRE, FIRE);
		assertEquals(2, Phone.view());
		Phone.waitFor(() -> Phone.handled.stream().anyMatch(url -> url.endsWith(
				": sms:+79001234567?body=С Новым годом! Счастья и тепла!")));
	}
}
