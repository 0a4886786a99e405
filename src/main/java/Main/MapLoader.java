package Main;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads a stage map: one "spacing,type" line an entry, parsed into the schedule Track scrolls.
 */
public final class MapLoader {

	/**
	 * Returns the resource's whole text, or null when it cannot be read.
	 */
	public static String readText(String path) {
		String text = null;
		try {
			// The path resolves against java.lang.Object's class, so it needs a leading slash, as
			// in "/map/1.txt".
			InputStream is = new Object().getClass().getResourceAsStream(path);
			text = new String(Utils.readAll(is));
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return text;
	}

	/**
	 * Column 0 of each row is the spacing before the entry scrolls in, column 1 its object type;
	 * blank lines are skipped.
	 */
	public static int[][] parseMap(String text) {
		Vector rows = new Vector();
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end == -1) {
				end = text.length();
			}
			// trim drops the '\r' of CRLF line ends, so "120,1\r\n" gives 120 and 1.
			String line = text.substring(start, end).trim();
			int comma = line.indexOf(',');
			// Lines with no comma, or a comma first, are skipped; a non-number throws
			// NumberFormatException.
			if (comma > 0) {
				rows.addElement(new int[] { Integer.parseInt(line.substring(0, comma).trim()),
						Integer.parseInt(line.substring(comma + 1).trim()) });
			}
			start = end + 1;
		}
		int[][] map = new int[rows.size()][];
		rows.copyInto(map);
		return map;
	}
}
