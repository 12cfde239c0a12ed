package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One image record: a PNG and its table of rectangles ("frames"). Sprite parts and map tiles are
 * drawn as one rectangle of it, with a RegionDrawer transform. Record layout: s16 frame count,
 * that many (s16 x, y, w, h), s32 PNG length, the PNG bytes.
 */
public final class Animation {
	public short[] rects;
	private byte[] png;
	private Image image;
	public boolean looped;

	/** Reads one record, consuming exactly its bytes. */
	public static final Animation readFrom(DataInputStream in) throws IOException {
		Animation a = new Animation();
		a.rects = new short[in.readShort() * 4];
		for (int i = 0; i < a.rects.length; i++) {
			a.rects[i] = in.readShort();
		}
		a.png = new byte[in.readInt()];
		in.readFully(a.png);
		return a;
	}

	public static final Animation fromStream(DataInputStream in) throws IOException {
		return readFrom(in);
	}

	/** Decodes the image now; it is otherwise decoded on first draw. */
	public final void load(boolean now) {
		if (image == null && now) {
			image = Image.createImage(png, 0, png.length);
		}
	}

	/** Frees the decoded image; a later draw decodes it again. */
	public final void release() {
		image = null;
	}

	public final void reset() {
		release();
	}

	public final void setLooped(boolean looped) {
		this.looped = looped;
	}

	public final int frameWidth(int frame) {
		return rects[frame * 4 + 2];
	}

	public final int frameHeight(int frame) {
		return rects[frame * 4 + 3];
	}

	/** Draws rectangle frame at (x, y) by anchor, turned by transform (a RegionDrawer index 0..7). */
	public final void drawFrame(Graphics g, int frame, int x, int y, int anchor, int transform) {
		load(true);
		int r = frame * 4;
		RegionDrawer.getInstance().drawRotatedRegion(g, image, rects[r], rects[r + 1], rects[r + 2], rects[r + 3], x, y,
				anchor, transform);
	}
}
