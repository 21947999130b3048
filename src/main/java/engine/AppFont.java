package engine;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws with one of the phone's own fonts.
 */
public final class AppFont {

	public Font font;

	public int lineHeight;

	public AppFont(Font font) {
		this.font = font;
		lineHeight = font.getHeight();
	}

	public final void drawString(Graphics g, int x, int y, String text) {
		g.setFont(font);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Breaks a text into lines no wider than width, at spaces where it can.
	 */
	public final Vector wrap(String text, int width) {
		Vector lines = new Vector();
		int start = 0, l = text.length();
		while (start < l) {
			int end = start + 1, space = -1;
			while (end < l && text.charAt(end) != '\n'
					&& font.substringWidth(text, start, end + 1 - start) <= width) {
				if (text.charAt(end) == ' ') {
					space = end;
				}
				end++;
			}
			if (end < l && text.charAt(end) != '\n' && space > start) {
				end = space;
			}
			lines.addElement(text.substring(start, end));
			start = end;
			while (start < l && (text.charAt(start) == ' ' || text.charAt(start) == '\n')) {
				start++;
			}
		}
		return lines;
	}
}
