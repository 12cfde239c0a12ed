package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Drawing and number helpers shared by the actors and screens. */
public final class DrawUtil {

	/** Loads /bin/<name>.png; null when it cannot be read. */
	public static final Image loadImage(String name) {
		try {
			return Image.createImage("/bin/" + name + ".png");
		} catch (IOException e) {
			return null;
		}
	}

	/** Fills a rectangle with an 0xAARRGGBB colour, blending by its alpha. */
	public static final void fillRect(Graphics g, int x, int y, int w, int h, int argb) {
		if (w <= 0 || h <= 0)
			return;
		int[] row = new int[w];
		for (int i = 0; i < w; i++)
			row[i] = argb;
		for (int j = 0; j < h; j++)
			g.drawRGB(row, 0, w, x, y + j, w, 1, true);
	}
}
