package unnamed;

import javax.microedition.lcdui.Graphics;

/** Text output: the bitmap font of BitmapFont while enabled, otherwise the lcdui font of g. */
public final class Config {
	/** Use the bitmap font; BitmapFont.loadFont must have run. */
	public static boolean enabled = false;

	public static final void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
		if (enabled) {
			BitmapFont.drawAligned(g, text, x, y, anchor, color, 0, (byte) 0);
		} else {
			g.setColor(color);
			g.drawString(text, x, y, anchor);
		}
	}
}
