/*
 * Keeps the menu tree and the cursor that walks it as static state. parseMenu builds rootMenu as
 * nested Vectors: element 0 is a title, element 1 is the parent Vector (null at the root), and
 * later elements are children, which are submenus, text strings or MenuItems. moveForward and
 * moveBack change depth and currentList, and positions holds the selected child at each depth.
 * loadImage and showItemPicture get item pictures from HTTP, from bundled resources or from the
 * ImageStore cache indexed by imageIds and imageRefs.
 */
package box;

import engine.Resources;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

final class Menu {

	/**
	 * Child k of currentList sits at index k + 2, after the title and the parent, and positions at
	 * the current depth holds k; the nine slots limit depth to 0 through 8.
	 */
	private static int[] positions = new int[9];

	private static int depth = 0, savedDepth;

	private static int[] savedPositions;

	static {
		positions[depth] = defaultPosition();
	}

	public static Vector rootMenu;

	public static Vector imageIds, imageRefs;

	public static boolean pendingText, pendingItem, comp, inGroup,
			loaded, cancelLoad;

	public static Vector currentList, savedList;

	public static int index;

	public static MenuItem currentItem;

	public static MenuFile mainList;

	public static Image pictureImage;

	public static boolean started, restored, resetFlag, optionEnabled;

	public static void reset() {

		restored = false;
		resetFlag = false;
		pendingItem = false;

		pendingText = false;
		positions = new int[9];
		depth = 0;
		positions[depth] = defaultPosition();
	}

	/**
	 * Keeps the positions array itself rather than a copy; reset then gives positions a new array,
	 * so later moves cannot alter the saved one until restoreState puts it back.
	 */
	public static void saveState() {
		savedPositions = positions;
		savedDepth = depth;
		savedList = currentList;
		pendingText = false;
		reset();
	}

	public static void restoreState() {
		restored = true;
		resetFlag = false;
		positions = savedPositions;
		depth = savedDepth;
		currentList = savedList;
		pendingItem = false;
		pendingText = false;
		savedPositions = null;
		savedDepth = 0;
		savedList = null;
	}

	public static void loadMainList() {
		mainList = new MenuFile("/data/main.lst");
	}

	public final static boolean isRoot() {
		return (depth == 0);
	}

	public static int defaultPosition() {
		return 0;
	}

	public final static int currentPosition() {
		return positions[depth];
	}

	public final static void setPosition(int newPos) {
		positions[depth] = newPos;
	}

	public static String getTitle() {
		return (String) currentList.elementAt(0);
	}

	public static String getCurrentTitle() {
		return (String) currentList.elementAt(currentPosition() + 2);
	}

	public static MenuItem getCurrentItem() {
		return (MenuItem) currentList.elementAt(currentPosition() + 2);
	}

	public static int getChildCount() {
		return currentList.size() - 2;
	}

	public static void moveBack() {
		setPosition(0);
		// When the children are texts or items and the matching flag is clear, the call only sets
		// the flag and returns; when the flag is already set, it climbs to element 1 and then
		// clears the flag.
		if (currentList.elementAt(2) instanceof String) {
			if (!pendingText) {
				pendingText = true;
				return;
			}
		} else if (currentList.elementAt(2) instanceof MenuItem) {
			if (!pendingItem) {
				pendingItem = true;
				return;
			}
		}
		depth--;
		if (!isRoot()) {
			currentList = (Vector) currentList.elementAt(1);
		} else if (inGroup) {
			MainScreen.instance.showingGroup = false;
			currentList = rootMenu;
		}
		if (pendingText) {
			pendingText = false;
			return;
		} else if (pendingItem) {
			pendingItem = false;
			return;
		}
	}

	public static byte moveForward() { // 0: menu, 1: text, 2: item
		if (pendingText) {
			pendingText = false;
			return 1;
		} else if (pendingItem) {
			pendingItem = false;
			return 2;
		}
		// From the root outside a group, the new list is rootMenu itself; otherwise the selected
		// child is entered at position + 2, or at position + 1 when comp is set.
		if (isRoot() && !inGroup) {
			currentList = rootMenu;
		} else if (comp) {
			currentList = (Vector) currentList
					.elementAt(currentPosition() + 1);
		} else {
			currentList = (Vector) currentList
					.elementAt(currentPosition() + 2);
		}
		depth++;
		// Entering a level whose first child is a String or a MenuItem raises the pending flag, so
		// the next call returns 1 or 2 and clears the flag without moving.
		if (currentList.elementAt(2) instanceof String) {
			pendingText = true;
		} else if (currentList.elementAt(2) instanceof MenuItem) {
			pendingItem = true;
		}
		return 0;
	}

	public static Image loadImage(String url, int size) {
		try {
			HttpConnection c = (HttpConnection) Connector.open(url);
			int code = c.getResponseCode();
			if (code != HttpConnection.HTTP_OK) {
				c.close();
				return null;
			}
			DataInputStream in = c.openDataInputStream();
			byte[] buf = new byte[size];
			// One step per started kilobyte, plus three: size 5000 gives 5000 / 1024 + 1 + 2 = 7
			// steps, with advances at bytes 0, 1024, 2048, 3072 and 4096 and one more after
			// decoding.
			MainScreen.progressBar.setSteps(size / 1024 + 1 + 2, 1);
			for (int i = 0; i < size; i++) {
				if (!cancelLoad) {
					if (i % 1024 == 0)
						MainScreen.progressBar.advance();
					buf[i] = (byte) in.read();
				}
			}
			if (cancelLoad) {
				in.close();
				c.close();
				return null;
			}
			Image img = Image.createImage(buf, 0, buf.length);
			if (in != null) {
				in.close();
			}
			if (c != null) {
				c.close();
			}
			MainScreen.progressBar.advance();
			// keep at most seven downloaded pictures cached
			if (imageIds.size() == 7) {
				imageIds.removeElementAt(0);
				ImageStore
						.deleteRecord(((Integer) imageRefs.elementAt(0)).intValue());
				imageRefs.removeElementAt(0);
			}
			int ref;
			// The cache entry uses currentItem.id, so currentItem must be the item being loaded; a
			// failed save (-1) leaves the vectors unchanged, but the picture is still returned.
			if ((ref = ImageStore.saveImage(buf, currentItem.id, size)) > -1) {
				imageIds.addElement(new Integer(currentItem.id));
				imageRefs.addElement(new Integer(ref));
			}
			return img;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns whether a picture exists, and loads it into pictureImage only when immediate is set.
	 * Items with hasImage use a bundled resource with a two-digit id, so id 7 gives /07_3.png;
	 * other items are looked up in the cache vectors.
	 */
	public static boolean showItemPicture(MenuItem item, boolean immediate) {
		boolean r = false;
		if (item.hasImage) {
			if (immediate) {
				try {

					if (item.id <= 9) {
						pictureImage = Image
								.createImage("/0" + item.id + "_3.png");
					} else {
						pictureImage = Image
								.createImage("/" + item.id + "_3.png");
					}
				} catch (IOException f) {
					f.printStackTrace();
				}
			}
			return true;
		}
		int j = imageIds.size();
		for (int i = 0; i < j; i++) {
			if (item.id == ((Integer) imageIds.elementAt(i)).intValue()) {
				if (immediate) {
					pictureImage = ImageStore
							.readImage(((Integer) imageRefs.elementAt(i))
									.intValue());
				}
				r = true;
			}
		}
		return r;
	}

	/**
	 * Returns true only when AccessToHttp has no records. A store that has records is deleted, so
	 * the call after that finds it empty again; markHttpStore adds the record.
	 */
	public static final boolean checkHttpStore() {
		boolean empty = false;
		try {
			RecordStore rs = RecordStore.openRecordStore("AccessToHttp", true);
			empty = (rs.getNumRecords() < 1);
			rs.closeRecordStore();
			if (!empty) {
				RecordStore.deleteRecordStore("AccessToHttp");
			}
		} catch (Throwable t) {
		}
		return (empty);
	}

	public static final void markHttpStore() {
		try {
			RecordStore rs = RecordStore
					.openRecordStore("AccessToHttp", true);
			rs.addRecord(new byte[1], 0, 1);
			rs.closeRecordStore();
		} catch (Throwable t) {
		}
	}

	// Parses the menu tree: 0x01 opens a submenu, 0x02 adds a text entry,
	// 0x03..0x07 build an item (title, id, image flag, subtitle, order).
	public static void parseMenu(String aPath, String aTitle) {

		String text = "";

		rootMenu = null;

		MenuItem item = null;

		System.gc();
		rootMenu = new Vector();
		rootMenu.addElement(aTitle);
		rootMenu.addElement(null);

		try {
			text = Resources.readText(aPath);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// takeLevel is the depth of the submenu being filled, start is where the current field
		// text begins, and nextByteMark tells the next 0x01 that the char after it is a level
		// digit.
		int i = 0, takeLevel = 0, start = 0, l = text.length();
		boolean nextByteMark = false;
		while (i < l) {
			if (text.charAt(i) == 0x01) {
				i++;
				if (nextByteMark) {
					nextByteMark = false;
					takeLevel = Integer.parseInt(text.substring(i, i + 1));
				} else {
					takeLevel++;
				}
				Vector rightParent;
				// The parent is reached by following the last element down from rootMenu: level 1
				// uses rootMenu, level 2 uses rootMenu's last child, and level 3 uses that child's
				// last child.
				if (takeLevel > 1) {
					rightParent = (Vector) rootMenu
							.elementAt((rootMenu.size() - 1));
					for (int j = 0; j < (takeLevel - 2); j++) {
						rightParent = (Vector) rightParent
								.elementAt((rightParent.size() - 1));
					}
				} else {
					rightParent = rootMenu;

				}
				Vector submenu = new Vector();
				submenu.addElement((text.substring(start, i - 1)));
				submenu.addElement(rightParent);
				rightParent.addElement(submenu);
				i++;
				start = i;
			} else if (text.charAt(i) == 0x02) {
				nextByteMark = true;
				Vector rightParent;
				// Texts and items go into the submenu at takeLevel itself, one step deeper than
				// where a submenu opened at the same takeLevel would be added; at level 0 they go
				// into rootMenu.
				if (takeLevel > 0) {
					rightParent = (Vector) rootMenu
							.elementAt((rootMenu.size() - 1));
					int j = 0;
					while (j < takeLevel - 1) {

						rightParent = (Vector) rightParent
								.elementAt(rightParent.size() - 1);

						j++;
					}
				} else {
					rightParent = rootMenu;
				}
				rightParent.addElement((text.substring(start, i)));
				i++;
				start = i;
			}

			else if (text.charAt(i) == 0x03) {
				item = new MenuItem();
				item.title = (text.substring(start, i));
				i++;
				start = i;
			} else if (text.charAt(i) == 0x04) {
				item.id = Integer.parseInt(text.substring(start, i));
				i++;
				start = i;
			} else if (text.charAt(i) == 0x05) {
				item.hasImage = (Integer.parseInt(text.substring(start, i)) != 0);
				i++;
				start = i;
			} else if (text.charAt(i) == 0x06) {
				item.subtitle = (text.substring(start, i));
				i++;
				start = i;
			} else if (text.charAt(i) == 0x07) {
				nextByteMark = true;
				Vector rightParent;
				if (takeLevel > 0) {
					rightParent = (Vector) rootMenu
							.elementAt((rootMenu.size() - 1));
					int j = 0;
					while (j < takeLevel - 1) {

						rightParent = (Vector) rightParent
								.elementAt(rightParent.size() - 1);

						j++;
					}
				} else {
					rightParent = rootMenu;

				}

				item.order = Integer.parseInt(text.substring(start, i));
				rightParent.addElement(item);
				i++;
				i++;
				start = i;
			} else {
				i++;
			}
		}
	}
}
