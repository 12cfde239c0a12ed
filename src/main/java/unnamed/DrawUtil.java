package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Drawing and number helpers shared by the actors and screens. Angles are 0..255 for a turn. */
public final class DrawUtil {

	private static final Random rng = new Random();

	/** sin of 0..64 (a quarter turn), times 1024. */
	private static final short[] SIN = { 0, 25, 50, 75, 100, 125, 150, 175, 200, 224, 249, 273, 297, 321, 345, 369, 392,
			415, 438, 460, 483, 505, 526, 548, 569, 590, 610, 630, 650, 669, 688, 706, 724, 742, 759, 775, 792, 807, 822,
			837, 851, 865, 878, 891, 903, 915, 926, 936, 946, 955, 964, 972, 980, 987, 993, 999, 1004, 1009, 1013, 1016,
			1019, 1021, 1023, 1024, 1024 };

	/** Loads /bin/<name>.png; null when it cannot be read. */
	public static final Image loadImage(String name) {
		try {
			return Image.createImage("/bin/" + name + ".png");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Fills a rectangle with an 0xAARRGGBB colour, blending by its alpha. Cut to the clip first:
	 * MicroEmulator's drawRGB writes straight into the screen image and throws outside it.
	 */
	public static final void fillRect(Graphics g, int x, int y, int w, int h, int argb) {
		if (w <= 0 || h <= 0)
			return;
		// An image, which is blended; MicroEmulator's drawRGB replaces the pixels.
		int[] px = new int[w * h];
		for (int i = 0; i < px.length; i++)
			px[i] = argb;
		g.drawImage(Image.createRGBImage(px, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Fills a full-width band of the screen. */
	public static final void clearScreen(Graphics g, int rgb, int y, int h) {
		g.setClip(0, 0, 240, 320);
		g.setColor(rgb);
		g.fillRect(0, y, 240, h);
	}

	/** A random number from lo to hi, both included. */
	public static final int random(int lo, int hi) {
		if (hi <= lo)
			return lo;
		return lo + (rng.nextInt() >>> 1) % (hi - lo + 1);
	}

	/** Boxes are (left, top, right, bottom). */
	public static final boolean intersects(short[] a, short[] b) {
		return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
	}

	public static final void offsetBox(short[] box, int dx, int dy) {
		box[0] += dx;
		box[2] += dx;
		box[1] += dy;
		box[3] += dy;
	}

	public static final short readShort(byte hi, byte lo) {
		return (short) ((hi & 0xff) << 8 | lo & 0xff);
	}

	public static final int sinScale(int amp, int angle) {
		angle &= 255;
		int quarter = angle & 63;
		int s;
		if (angle < 64)
			s = SIN[quarter];
		else if (angle < 128)
			s = SIN[64 - quarter];
		else if (angle < 192)
			s = -SIN[quarter];
		else
			s = -SIN[64 - quarter];
		return amp * s / 1024;
	}

	public static final int cosScale(int amp, int angle) {
		return sinScale(amp, angle + 64);
	}

	public static final int sinScaled(int amp, int angle) {
		return sinScale(amp, angle);
	}

	/** The angle of (dx, dy), y down: 0 is right, 64 down. */
	public static final int angle(int dx, int dy) {
		int best = 0;
		long bestDot = Long.MIN_VALUE;
		for (int a = 0; a < 256; a++) {
			long dot = (long) dx * cosScale(1024, a) + (long) dy * sinScale(1024, a);
			if (dot > bestDot) {
				bestDot = dot;
				best = a;
			}
		}
		return best;
	}

	public static final int sqrt(int n) {
		if (n <= 0)
			return 0;
		int x = n;
		int y = (x + 1) / 2;
		while (y < x) {
			x = y;
			y = (x + n / x) / 2;
		}
		return x;
	}

	public static final int distanceTo(int dx, int dy) {
		return sqrt(dx * dx + dy * dy);
	}
}
