package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/** Shared UI resources. */
public final class Assets {
	/** Added to y for text anchored at BASELINE | HCENTER. */
	public static int baselineOffset = 0;
	/** The text font of the menus; BitmapFont measures with it while the bitmap font is off. */
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/** Line spacing of stacked texts: the font height plus 1, as in GraphicsState.drawWrappedText. */
	public static int rowHeight = font.getHeight() + 1;
	/** Soft-key images, [0] confirm and [1] back; Frames loads them with its options page. */
	public static Image[] buttonImages = new Image[2];
	/** Soft-key labels, [0] confirm and [1] back. */
	public static String[] texts = { "确定", "返回" };
}
