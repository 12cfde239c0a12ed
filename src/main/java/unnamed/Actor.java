package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays the animations of one sprite definition (a LevelData): frames are drawn from image-record
 * parts, each animation entry shows one frame for a number of ticks, and the body (box 0..3) and
 * attack (box 4..7) boxes of the current frame, mirrored by dir, are kept in box. Status bit 4 is
 * set when an animation ends or completes a loop; bit 8 holds the last frame instead of looping.
 */
public class Actor {
	public LevelData data;
	public int animId = -1;
	/** Position within the current animation. */
	public int frame;
	/** The sprite frame (LevelData frame id) now shown. */
	public int frameIndex;
	/** Ticks already spent on the current frame; 0 on the first tick of a frame. */
	public int tick;
	public int dir = 1;
	/** Extra loops to play; -1 loops for ever. */
	public int repeatCount;
	public int targetFrame;
	public short[] box = new short[10];
	private int status;
	private int pendingFrame;

	/** Global slow motion: everything moves and animates at a third of the speed. */
	public static boolean slowMotion;

	public Actor(LevelData module) {
		data = module;
	}

	public static final int frameScale() {
		return slowMotion ? 3 : 1;
	}

	/** Starts animation anim at the frame set by setFrame (0 if none); -1 is ignored. */
	public final void setAnim(int anim) {
		if (anim < 0 || data == null || anim >= data.nameCount) {
			return;
		}
		animId = anim;
		frame = pendingFrame < frameCount(anim) ? pendingFrame : 0;
		pendingFrame = 0;
		tick = 0;
		status &= ~4;
		loadFrame();
	}

	public final void setFrame(int f) {
		pendingFrame = f;
		if (animId >= 0 && f < frameCount(animId)) {
			frame = f;
			tick = 0;
			loadFrame();
		}
	}

	/** Shows frame f of anim and holds it there. */
	public final void setFrameAt(int anim, int f, int hold) {
		pendingFrame = f;
		setAnim(anim);
		if (hold != 0) {
			status |= 8;
		}
	}

	/** One game tick of the animation. */
	public final void advance() {
		if (animId < 0 || data == null) {
			return;
		}
		if (++tick < data.cells[entry(animId, frame) * 2 + 1] * frameScale()) {
			return;
		}
		tick = 0;
		if (frame + 1 < frameCount(animId)) {
			frame++;
		} else {
			status |= 4;
			if ((status & 8) != 0) {
				return;
			}
			if (repeatCount == 0 && data.names[animId] == 0) {
				return;
			}
			if (repeatCount > 0) {
				repeatCount--;
			}
			frame = 0;
		}
		loadFrame();
	}

	public final boolean hasStatus(int bits) {
		return (status & bits) != 0;
	}

	public final void setFlag(int bits) {
		status |= bits;
	}

	public final void clearFlag(int bits) {
		status &= ~bits;
	}

	public void release() {
		data = null;
		animId = -1;
	}

	public final void setBox(int i, int v) {
		box[i] = (short) v;
	}

	/** Motion of the current frame: vx, vy, ax, ay in pixels. */
	public final byte[] getOffsets() {
		byte[] out = new byte[4];
		if (animId >= 0 && data != null) {
			System.arraycopy(data.scriptData, entry(animId, frame) * 5, out, 0, 4);
		}
		return out;
	}

	/** The animation a target hit on this frame plays. */
	public final int lookupAnim(int anim, int f) {
		return value(anim, f) >>> 24;
	}

	public final int lookupFrame(int anim, int f) {
		return value(anim, f) & 0xff;
	}

	/** The effect (projectile template) this frame spawns, 0 for none. */
	public final int lookupEffect(int anim, int f) {
		return value(anim, f) >> 8 & 0xff;
	}

	/** Root motion of this frame in pixels, facing right. */
	public final int getDeltaX(int anim, int f) {
		return (byte) (value(anim, f) >> 16);
	}

	public final int eventAt(int anim, int f) {
		if (anim < 0 || data == null) {
			return 0;
		}
		return data.scriptData[entry(anim, f) * 5 + 4] & 0xff;
	}

	public final boolean isAttackFrame(int anim, int f) {
		if (anim < 0 || data == null) {
			return false;
		}
		return data.tileData[data.cells[entry(anim, f) * 2] * 2 + 1] >= 0;
	}

	public final int lastFrame(int anim) {
		return frameCount(anim) - 1;
	}

	private int frameCount(int anim) {
		return data.nameOffsets[anim + 1] - data.nameOffsets[anim];
	}

	private int entry(int anim, int f) {
		return data.nameOffsets[anim] + f;
	}

	private int value(int anim, int f) {
		if (anim < 0 || data == null) {
			return 0;
		}
		return data.values[entry(anim, f)];
	}

	/** Shows the current entry's frame and takes its boxes, mirrored when facing left. */
	private void loadFrame() {
		frameIndex = data.cells[entry(animId, frame) * 2];
		for (int kind = 0; kind < 2; kind++) {
			int index = data.tileData[frameIndex * 2 + kind];
			short[] pool = kind == 0 ? data.spriteData : data.effectData;
			int o = kind * 4;
			for (int i = 0; i < 4; i++) {
				box[o + i] = index < 0 ? 0 : pool[index * 4 + i];
			}
			if (dir == -1) {
				short left = box[o];
				box[o] = (short) -box[o + 2];
				box[o + 2] = (short) -left;
			}
		}
	}

	/**
	 * Draws frame of data at (x, y), the sprite's origin; flip mirrors it. A palette entry above 0
	 * picks that alternative image for the part's image slot.
	 */
	public final void drawFrame(Graphics g, LevelData data, int frame, int x, int y, boolean flip, short[] palette) {
		if (data == null || animId < 0) {
			return;
		}
		for (int p = data.tileOffsets[frame]; p < data.tileOffsets[frame + 1]; p++) {
			int part = data.pathValues[p];
			int slot = part >>> 28;
			int transform = part >> 24 & 15;
			int rect = part >> 16 & 0xff;
			int dx = (byte) (part >> 8);
			Animation image = palette != null && palette[slot] > 0
					? LevelData.frames[data.altLinks[slot][palette[slot] - 1]]
					: data.findById(data.ids[slot]);
			if (flip) {
				dx = -dx - image.frameWidth(rect);
				transform ^= 4;
			}
			image.drawFrame(g, rect, x + dx, y + (byte) part, Graphics.TOP | Graphics.LEFT, transform);
		}
	}
}
