/*
 * Checks browsing in the emulator through Phone, pressing keys and reading Menu and MainScreen
 * state by reflection. The tests cover opening a section, a submenu and a text and going back, and
 * the levels that parseMenu builds. They also cover the place the menu command saves, and the demo
 * limit that marking the store lifts.
 */
package box;

import static box.Phone.DOWN;
import static box.Phone.FIRE;
import static box.Phone.LEFT;
import static box.Phone.RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

public class BrowseTest {

	@Test
	public void opensASectionASubmenuAndATextThenGoesBackTwice() throws Exception {
		Phone.start();
		// FIRE enters the first section, RIGHT selects its first child as FIRE would, and FIRE
		// enters that list's first child.
		Phone.key(FIRE, RIGHT, FIRE);
		assertEquals(1, Phone.view());
		assertEquals("Короткие", Phone.call("Menu", "getTitle", null));
		Phone.key(FIRE);
		assertEquals(2, Phone.view());
		assertEquals("Ты мой свет в окне, ты мое солнце.", Phone.call("Menu", "getCurrentTitle", null));
		Phone.key(LEFT);
		assertEquals(1, Phone.view());
		assertEquals("Короткие", Phone.call("Menu", "getTitle", null));
		Phone.key(LEFT);
		assertEquals("Стихи", Phone.call("Menu", "getTitle", null));
	}

	@Test
	public void parseMenuPutsEachEntryAtItsLevel() throws Exception {
		Phone.start();
		Phone.call("Menu", "parseMenu", null, "/data/love.mnu", "Любовь");
		Vector root = (Vector) Phone.get("Menu", "rootMenu");
		// Each list holds its title and parent first, so five elements are three children.
		assertEquals(5, root.size());
		Vector verses = (Vector) root.elementAt(2), prose = (Vector) root.elementAt(3);
		assertEquals("Стихи", verses.elementAt(0));
		assertEquals(3, verses.size());
		// texts after a submenu in a submenu go to the inner one
		Vector shortOnes = (Vector) verses.elementAt(2);
		assertEquals(5, shortOnes.size());
		assertEquals("Без тебя и день не день.", shortOnes.elementAt(4));
		// the level digit after a text puts the next submenu back at level 1
		assertEquals("Проза", prose.elementAt(0));
		assertEquals(root, prose.elementAt(1));
		assertEquals("Ты лучшее, что со мной случилось.", prose.elementAt(3));
		// The last submenu has two children after its title and parent.
		assertEquals(2, ((Vector) root.elementAt(4)).size() - 2);
	}

	@Test
	public void theMenuCommandKeepsThePlaceThatLeftAtTheRootBringsBack() throws Exception {
		Phone.start();
		Phone.key(DOWN, FIRE, FIRE);
		assertEquals(2, Phone.view());
		String text = (String) Phone.call("Menu", "getCurrentTitle", null);
		// The menu command goes straight to the listener, as the soft key would send it.
		Phone.display().commandAction((javax.microedition.lcdui.Command) Phone.get("MainScreen", "instance",
				"menuCommand"), Phone.display().getCurrent());
		// Saving the place left the root on screen, where DOWN moves the selection to the second
		// section.
		Phone.key(DOWN);
		assertEquals(0, Phone.view());
		assertEquals(1, Phone.call("Menu", "currentPosition", null));
		// LEFT at the root restores the saved text and clears savedList.
		Phone.key(LEFT);
		assertEquals(2, Phone.view());
		assertEquals(text, Phone.call("Menu", "getCurrentTitle", null));
		assertNull(Phone.get("Menu", "savedList"));
	}

	@Test
	public void theDemoOpensOnlyTheFirstTextUntilTheStoreIsMarked() throws Exception {
		Phone.start();
		// The second section lists texts directly, so without access its second text is refused,
		// leaving the list with a notice.
		Phone.key(DOWN, FIRE, DOWN, FIRE);
		assertEquals(1, Phone.view());
		assertNotNull(Phone.get("MainScreen", "instance", "notice"));

		Phone.call("SmsBox", "markStore", null);
		// After the store is marked, a new start has access and the same keys open the text.
		Phone.start();
		Phone.key(DOWN, FIRE, DOWN, FIRE);
		assertEquals(2, Phone.view());
		assertEquals("Пусть сбудутся все мечты в новом году!", Phone.call("Menu", "getCurrentTitle", null));
	}
}
