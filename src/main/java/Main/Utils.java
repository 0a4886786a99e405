package Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Collection of utility methods.
 */
public final class Utils {

	private static int seedCounter = 0;

	/**
	 * Returns a value in [min, max] inclusive, or 0 when min > max.
	 */
	public static int randomRange(int min, int max) {
		seedCounter += 2;
		// Each call reseeds from the clock plus a counter, so calls in the same millisecond still
		// get different seeds.
		Random r = new Random(System.currentTimeMillis() + (seedCounter << 1));
		int range = max + 1 - min;
		int nextInt = 0;

		if (min <= max) {
			// nextInt() can be negative; the remainder is folded to non-negative below, e.g. min
			// 3, max 6 gives range 4 and results 3..6.
			nextInt = r.nextInt() % range;
			if (nextInt < 0)
				nextInt = -nextInt;
			nextInt += min;
		}

		seedCounter++;
		return nextInt;
	}

	/**
	 * Sleeps in LayoutConstants.sleepStep slices until the time has passed; an interrupt ends the
	 * wait early.
	 */
	public static void sleepFor(long milliseconds) {
		try {
			long start = System.currentTimeMillis();
			while (System.currentTimeMillis() - start < milliseconds) {
				Thread.sleep(LayoutConstants.sleepStep);
			}
		} catch (InterruptedException ie) {
		}
	}

	/**
	 * Reads the stream to its end, since available() and one read may give only a part.
	 */
	public static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int b;
		while ((b = is.read()) != -1) {
			out.write(b);
		}
		return out.toByteArray();
	}

	public static Image loadImage(String resourceName) {
		Image img = null;
		// drop the file extension
		char[] name = new char[resourceName.length() - 4];
		resourceName.getChars(0, resourceName.length() - 4, name, 0);
		resourceName = new String(name);

		try {
			InputStream is = new Object().getClass().getResourceAsStream(
					resourceName);
			InputStream isX = new DataInputStream(is);
			byte[] array = readAll(isX);

			// the resource bytes are stored in reverse order
			byte[] array2 = new byte[array.length];
			// Reverses the bytes back into image order before decoding.
			for (int i = 0; i < array.length; i++) {
				array2[i] = array[array.length - 1 - i];
			}

			InputStream inputStream = new ByteArrayInputStream(array2);
			img = Image.createImage(inputStream);

			// Only the wrapping stream is closed; on an IOException it stays open and null is
			// returned.
			isX.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return img;
	}

	/**
	 * Generate a vector of strings chunked to the given width
	 * 
	 * @param desc -
	 *            the text to wrap
	 * @param font -
	 *            font used for measuring the text substrings
	 * @param width -
	 *            the maximum line width
	 * @param breakLetters -
	 *            characters after which a line may be broken, or an empty string
	 * @return a Vector object storing wrapped message entries
	 */
	public static Vector wrapText(String desc, Font font, int width,
			String breakLetters) {
		Vector v = new Vector();
		int start, end, i, sign;
		String block;
		start = 1;
		block = desc;

		try {
			while (!block.equals("")) {
				end = block.indexOf("\n");
				// A newline is honoured only if the text before it fits; otherwise the line is
				// wrapped by width.
				if ((end > 0) && (font.stringWidth(block.substring(0, end)) > width))
					end = -1; // the text before the "\n" is too wide
				if (end == -1) {
					// start holds the previous line's length and is the first guess for this line.
					// The rest of the text is one line only if it fits; otherwise the search starts
					// at most at its end.
					if (start > block.length() && font.stringWidth(block) <= width)
						end = block.length();
					else {
						end = Math.min(start, block.length());
						sign = 1;
						// locate the text string offset (chars count) so
						// that the chunked length of substring doesn't exceed
						// the given width
						if (font.stringWidth(block.substring(0, end)) > width)
							sign = -1;
						if (end < block.length() || sign == -1) {
							// Walks end up or down one char until substring(0, end) fits and one
							// more char would not.
							while (font.stringWidth(block.substring(0, end)) > width || font.stringWidth(block.substring(0, end + 1)) <= width) {
								end += sign;
								if (end == block.length()) break;
							}
						}
					}
					if (!breakLetters.equals("")) {
						i = end;
						if (end < block.length()) {
							// step back to the last break letter, if any
							while (breakLetters.indexOf(block.substring(end - 1, end)) == -1) {
								end--;
								if (end == 0) {
									end = i;
									break;
								}
							};
						}
					}
				}
				// The next line starts its search from this line's length.
				start = end;
				v.addElement(block.substring(0, end));
				if (end == block.length()) {
					block = "";   //terminate the sub-section
					continue;
				}
				block = block.substring(end);
				// Drops the newline that ended this line so it does not start the next one.
				if (block.substring(0, 1).equals("\n"))
					block = block.substring(1);
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer("wrapText:").append(e).toString());
		}
		return v;
	}

	public static void drawText(String text, int x, int y, int anchor, Graphics g) {
		g.setColor(0);
		g.drawString(text, x, y, anchor);
	}
}
