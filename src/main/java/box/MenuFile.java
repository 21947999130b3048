package box;

import engine.Resources;

import java.io.IOException;
import java.util.Vector;

/**
 * The catalogue's sections. Each line of the file is a section: its title, '*', and the path of
 * its menu file.
 */
final class MenuFile {

	public Vector titles = new Vector(), paths = new Vector();

	public MenuFile(String path) {
		try {
			Vector lines = Resources.split(Resources.readText(path), '\n');
			for (int i = 0; i < lines.size(); i++) {
				String line = ((String) lines.elementAt(i)).trim();
				int star = line.indexOf('*');
				if (star > 0) {
					titles.addElement(line.substring(0, star));
					paths.addElement(line.substring(star + 1));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
