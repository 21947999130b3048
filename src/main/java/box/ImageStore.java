/*
 * Caches downloaded pictures in one RMS record store, where each record holds an int item id, an
 * int byte length and the image bytes. loadIds fills two parallel vectors of item ids and record
 * ids, sorted by record id. saveImage appends a record and returns its record id, readImage
 * rebuilds an Image from a record id, and deleteRecord removes one record. Each call opens the
 * store itself, and no handle is kept between calls.
 */
package box;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class ImageStore {

	public static String storeName = "NewYear2008RMS";

	// reads the item ids and record ids of all cached pictures
	public static void loadIds(Vector aIds, Vector aRefs) {
		RecordStore store = null;
		try {
			store = openStore(storeName);
			RecordEnumeration en = store.enumerateRecords(null, null, true);
			int id = -1;
			try {
				while (en.hasNextElement()) {
					id = en.nextRecordId();
					ByteArrayInputStream bis = new ByteArrayInputStream(store
							.getRecord(id));
					DataInputStream dis = new DataInputStream(bis);
					// kept in record id order, oldest first, whatever order the enumeration gives
					int at = 0;
					while (at < aRefs.size() && ((Integer) aRefs.elementAt(at)).intValue() < id) {
						at++;
					}
					// Both vectors get the insert at the same index, so aIds at k stays the item
					// id stored in record aRefs at k; for example, refs [3, 9] and id 5 give at =
					// 1 and refs [3, 5, 9].
					aIds.insertElementAt(new Integer(dis.readInt()), at);
					aRefs.insertElementAt(new Integer(id), at);
				}
			} catch (InvalidRecordIDException irie) {
			}
			closeStore(store);
		} catch (Exception e) {
		}
	}

	// reads a cached picture
	public static Image readImage(int aRef) {
		Image image = null;
		RecordStore store = null;
		try {
			store = openStore(storeName);
			store.enumerateRecords(null, null, true);
			try {
				ByteArrayInputStream bis = new ByteArrayInputStream(store
						.getRecord(aRef));
				DataInputStream dis = new DataInputStream(bis);
				// Skips the stored item id; the next int is the byte length that saveImage wrote,
				// and it sets the buffer size.
				dis.readInt();
				int size = dis.readInt();
				byte[] buf = new byte[size];
				dis.read(buf);
				image = Image.createImage(buf, 0, buf.length);
			} catch (InvalidRecordIDException irie) {
			}
			closeStore(store);
		} catch (Exception e) {
			closeStore(store);
		}
		return image;
	}

	public static void deleteRecord(int aRef) {
		RecordStore store = null;
		try {
			store = openStore(storeName);
			store.enumerateRecords(null, null, true);
			try {
				store.deleteRecord(aRef);
			} catch (InvalidRecordIDException irie) {
			}
			closeStore(store);
		} catch (Exception e) {
		}
	}

	// opens the record store, null on failure
	private static RecordStore openStore(String name) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, true);
		} catch (Exception e) {
			return null;
		}
		return store;
	}

	// closes the record store
	private static void closeStore(RecordStore store) {
		try {
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the new record id, or -1 when opening, writing or adding fails. If openStore gave
	 * null, the addRecord call throws and the catch returns -1, so that case also gives -1.
	 */
	public static int saveImage(byte[] aBuf, int aId, int size) {
		int id = 0;
		RecordStore store = null;
		try {
			store = openStore(storeName);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(aId);
			// The length is stored as passed in, not taken from aBuf.length, and readImage
			// allocates exactly that many bytes.
			dos.writeInt(size);
			dos.write(aBuf);
			byte[] record = bos.toByteArray();
			id = store.addRecord(record, 0, record.length);
			closeStore(store);
		} catch (Exception e) {
			closeStore(store);
			id = -1;
		}
		return id;
	}

}
