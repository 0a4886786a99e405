/*
 * Stand-in for MicroEmulator 2.0.4's Sprite, whose pixel-level collidesWith reads a frame's pixels
 * from the wrong place and throws IllegalArgumentException once a multi-frame sprite meets
 * another. It holds only the members the game calls, written from the MIDP 2.0 specification. It
 * is compiled before the emulator's jar on the class path and kept out of the MIDlet jar.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Layer {

	public static final int TRANS_NONE = 0;
	public static final int TRANS_ROT180 = 3;

	private Image image;
	private int frame;
	private int transform;

	/**
	 * Frames are cut from the image across each row, then down.
	 */
	public Sprite(Image image, int frameWidth, int frameHeight) {
		super(0, 0, frameWidth, frameHeight, true);
		this.image = image;
	}

	public void setFrame(int frame) {
		// Any frame number is kept here, while MIDP's Sprite throws IndexOutOfBoundsException for
		// one outside its frame sequence.
		this.frame = frame;
	}

	/**
	 * Turns the frame inside its box; the box keeps its position, which the game sets after.
	 */
	public void setTransform(int transform) {
		this.transform = transform;
	}

	public final void paint(Graphics g) {
		if (isVisible()) {
			g.drawRegion(image, frameX(), frameY(), getWidth(), getHeight(), transform, getX(), getY(),
					Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Boxes first; pixel-level, a hit needs a point where both shown frames are opaque.
	 */
	public final boolean collidesWith(Sprite s, boolean pixelLevel) {
		if (!isVisible() || !s.isVisible()) {
			return false;
		}
		int left = Math.max(getX(), s.getX());
		int top = Math.max(getY(), s.getY());
		int right = Math.min(getX() + getWidth(), s.getX() + s.getWidth());
		int bottom = Math.min(getY() + getHeight(), s.getY() + s.getHeight());
		if (left >= right || top >= bottom) {
			return false;
		}
		if (!pixelLevel) {
			return true;
		}
		int[] mine = framePixels();
		int[] theirs = s.framePixels();
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				if ((mine[pixelIndex(x - getX(), y - getY())] >>> 24) != 0
						&& (theirs[s.pixelIndex(x - s.getX(), y - s.getY())] >>> 24) != 0) {
					return true;
				}
			}
		}
		return false;
	}

	private int[] framePixels() {
		int[] rgb = new int[getWidth() * getHeight()];
		image.getRGB(rgb, 0, getWidth(), frameX(), frameY(), getWidth(), getHeight());
		return rgb;
	}

	/**
	 * Index into framePixels of the pixel shown at (dx, dy) inside the box.
	 */
	private int pixelIndex(int dx, int dy) {
		if (transform == TRANS_ROT180) {
			dx = getWidth() - 1 - dx;
			dy = getHeight() - 1 - dy;
		}
		return dy * getWidth() + dx;
	}

	private int frameX() {
		return frame % (image.getWidth() / getWidth()) * getWidth();
	}

	private int frameY() {
		return frame / (image.getWidth() / getWidth()) * getHeight();
	}
}
