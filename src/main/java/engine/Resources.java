package engine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class Resources {

	/**
	 * The interface texts of the loaded language, one a line of its file.
	 */
	public static Vector texts;

	/**
	 * The UTF-8 text of a resource in the jar.
	 */
	public static String readText(String path) throws IOException {
		InputStream in = Resources.class.getResourceAsStream(path);
		if (in == null) {
			throw new IOException(path);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[512];
		int read;
		while ((read = in.read(buf)) != -1) {
			out.write(buf, 0, read);
		}
		in.close();
		return new String(out.toByteArray(), "UTF-8");
	}

	/**
	 * Cuts a text at each separator. A separator at the end gives no empty last part.
	 */
	public static Vector split(String text, char separator) {
		Vector parts = new Vector();
		int start = 0, end;
		while ((end = text.indexOf(separator, start)) != -1) {
			parts.addElement(text.substring(start, end));
			start = end + 1;
		}
		if (start < text.length()) {
			parts.addElement(text.substring(start));
		}
		return parts;
	}

	/**
	 * Reads path + lang + ".txt". Its first line is the data version, which must be version.
	 */
	public static void load(int version, String path, String lang) throws IOException {
		Vector lines = split(readText(path + lang + ".txt"), '\n');
		if (lines.isEmpty() || !String.valueOf(version).equals(((String) lines.elementAt(0)).trim())) {
			throw new IOException("data version");
		}
		lines.removeElementAt(0);
		texts = lines;
	}

	public static String text(int index) {
		return (String) texts.elementAt(index);
	}

	public static String decode(String value) {
		return value;
	}
}
