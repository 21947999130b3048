/*
 * Checks picture downloads against Phone's local server: the length and picture requests, the
 * static bar's ticks, and the store that later starts read from. It also checks the cap at seven
 * pictures, a cancel by LEFT, and the refusal after a run that left the download mark. Before each
 * test the record store is deleted and the request log cleared. openItems starts once to mark the
 * store for access, then starts again to enter the items list.
 */
package box;

import static box.Phone.DOWN;
import static box.Phone.FIRE;
import static box.Phone.LEFT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class PictureTest {

	@Before
	public void emptyTheStore() {
		Phone.requests.clear();
		try {
			// Deleting the store makes each test download afresh.
			RecordStore.deleteRecordStore("NewYear2008RMS");
		} catch (Exception e) {
			// not started yet, or nothing stored
		}
	}

	// with access: a new start, then the items
	private static void openItems() throws Exception {
		Phone.start();
		Phone.call("SmsBox", "markStore", null);
		Phone.start();
		showItems();
	}

	// the first section, its third submenu
	private static void showItems() throws Exception {
		Phone.key(FIRE, DOWN, DOWN, FIRE);
		assertEquals(1, Phone.view());
	}

	private static void waitForTheItemView() throws Exception {
		Phone.waitFor(() -> Phone.get("MainScreen", "instance") == Phone.get("platform.Shell", "canvas", "screen"));
	}

	@Test
	public void downloadsAPictureThroughTheProgressBarThenShowsItFromTheStore() throws Exception {
		openItems();
		Phone.key(DOWN, FIRE);
		// Two requests come in, the length and the picture, both for the path /12.
		Phone.waitFor(() -> Phone.requests.size() == 2);
		waitForTheItemView();
		assertEquals(3, Phone.view());
		assertEquals(2, Phone.get("MainScreen", "progressBar", "ticks"));
		assertNotNull(Phone.get("Menu", "pictureImage"));
		assertEquals(Arrays.asList("/12", "/12"), Phone.requests);

		// A new start finds the picture in the store, so the server sees no new request.
		openItems();
		Phone.key(DOWN, FIRE);
		assertEquals(3, Phone.view());
		assertNotNull(Phone.get("Menu", "pictureImage"));
		assertEquals(2, Phone.requests.size());
	}

	@Test
	public void aBundledPictureIsNamedWithTwoDigits() throws Exception {
		openItems();
		// The first item's picture comes with the app, so FIRE shows it without a download.
		Phone.key(FIRE);
		assertEquals(3, Phone.view());
		assertNotNull(Phone.get("Menu", "pictureImage"));
	}

	@Test
	public void theStoreKeepsTheSevenNewestPictures() throws Exception {
		openItems();
		Object item = Phone.call("Menu", "getCurrentItem", null);
		Phone.set("Menu", "currentItem", item);
		Field id = item.getClass().getDeclaredField("id");
		id.setAccessible(true);
		String url = Phone.get("AppConfig", "trUrl") + "12";
		int size = (int) Files.size(Paths.get("stubs/pictures/12"));
		// Eight pictures stored under ids 1 to 8, all fetched from the same stub, leave ids 2 to
		// 8, so the oldest is dropped.
		for (int i = 1; i <= 8; i++) {
			id.setInt(item, i);
			Phone.call("ProgressBar", "reset", Phone.get("MainScreen", "progressBar"));
			assertNotNull(Phone.call("Menu", "loadImage", null, url, size));
		}
		Vector ids = new Vector(), refs = new Vector();
		Phone.call("ImageStore", "loadIds", null, ids, refs);
		assertEquals(Arrays.asList(2, 3, 4, 5, 6, 7, 8), ids);
		assertEquals(Phone.get("Menu", "imageIds"), ids);
		assertEquals(Phone.get("Menu", "imageRefs"), refs);

		// a request that is not answered with 200 gives no picture
		assertNull(Phone.call("Menu", "loadImage", null, Phone.get("AppConfig", "trUrl") + "99", size));
	}

	@Test
	public void leftDuringTheDownloadCancelsIt() throws Exception {
		openItems();
		// The server now waits 100 ms before each 16 bytes, so the bar stays up long enough for
		// LEFT.
		Phone.delay = 100;
		Phone.key(DOWN, FIRE);
		Phone.waitFor(() -> Phone.get("MainScreen", "progressBar") == Phone.get("platform.Shell", "canvas", "screen"));
		Phone.key(LEFT);
		waitForTheItemView();
		Phone.waitFor(() -> Phone.get("MainScreen", "instance", "notice") != null);
		Phone.delay = 0;
		assertEquals(1, Phone.view());
		assertNull(Phone.get("Menu", "pictureImage"));
		// A cancelled download stores nothing.
		assertTrue(((Vector) Phone.get("Menu", "imageIds")).isEmpty());
	}

	@Test
	public void aStartAfterARunThatDiedDuringADownloadRefusesOnce() throws Exception {
		openItems();
		// the mark as a download leaves it
		Phone.call("Menu", "markHttpStore", null);
		// The mark from the last run makes this start refuse the download with no request; the
		// start after it downloads again.
		Phone.start();
		showItems();
		Phone.key(DOWN, FIRE);
		assertEquals(1, Phone.view());
		assertTrue(Phone.requests.isEmpty());

		Phone.start();
		showItems();
		Phone.key(DOWN, FIRE);
		Phone.waitFor(() -> Phone.requests.size() == 2);
	}
}
