/*
 * Drawing helpers for Graphics: saving and restoring the color and clip, word-wrapped text,
 * outlined text, and horizontal marquees. Saved state lives in one static slot, so a save must be
 * matched by its restore before the next save, or the first saved values are lost. Shadows are
 * four copies of the text, one pixel off in each direction, drawn before the main color, and a
 * negative shadowColor turns them off where checked. The marquee methods keep their offset and
 * text between frames, so each call draws one frame and then advances the scroll.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GraphicsState {

	/**
	 * A single save slot for color and clip; nested saves overwrite each other.
	 */
	private static int savedColor;

	private static int clipX;
	private static int clipY;
	private static int clipWidth;
	private static int clipHeight;

	public static final void save(Graphics g) {
		saveColor(g);
		saveClip(g);
	}

	public static final void restore(Graphics g) {
		restoreColor(g);
		restoreClip(g);
	}

	public static final void saveColor(Graphics g) {
		savedColor = g.getColor();
	}

	public static final void restoreColor(Graphics g) {
		g.setColor(savedColor);
	}

	public static final void saveClip(Graphics g) {
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipWidth = g.getClipWidth();
		clipHeight = g.getClipHeight();
	}

	public static final void restoreClip(Graphics g) {
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	// Lines break at '&' or when the width is exceeded; returns the height drawn
	public static final int drawWrappedText(Graphics g, String text, int margin, int x, int y, int width, int height, int align, int color, int shadowColor) {
		// Pixel widths of characters add up until a line breaks at '&', at overflow, or at the
		// last character. Each line is then drawn inside a clip of x,y,width,height.
		int startPos = 0;
		String string = null;
		int currentWidth = 0;
		int xOffset = x;
		int yOffset = y;
		int endY = 0;
		int i = 0;
		for (i=0; i < text.length(); i++) {
			currentWidth += g.getFont().charWidth(text.charAt(i));
			// The '&' itself is left out of the line, and the next line starts just after it.
			if (text.charAt(i) == '&') {
				string = text.substring(startPos, i-1+1);
				startPos = i + 1;
				currentWidth = 0;
			}
			else if (currentWidth > width){
				// Stepping i back makes the loop visit the overflowing character again as the
				// first character of the next line. For example, with width 20 and 8-pixel
				// characters, "abcd" overflows at c, so "ab" is drawn and then "cd".
				--i;
				string = text.substring(startPos, i+1);
				currentWidth = 0;
				startPos = i + 1;
			}
			else if (i == text.length()-1) {
				string = text.substring(startPos, i+1);
				currentWidth = 0;
			}
			if (string != null) {
				saveClip(g);
				g.setClip(x, y, width, height);
				switch (align) {
					// 17 and 20 are the MIDP anchors TOP|HCENTER and TOP|LEFT. Any other value
					// draws nothing but still moves down one line.
					case 17: // Aligned with the horizontal center
						xOffset = x + (width >> 1);
						if (shadowColor >= 0) {
							Config.drawText(g, string, xOffset+1, yOffset+margin, align, shadowColor);
							Config.drawText(g, string, xOffset-1, yOffset+margin, align, shadowColor);
							Config.drawText(g, string, xOffset, (yOffset+1)+margin, align, shadowColor);
							Config.drawText(g, string, xOffset, (yOffset-1)+margin, align, shadowColor);
						}
						Config.drawText(g, string, xOffset, yOffset+margin, align, color);
						break;
					case 20: // Aligned with the left side
						if (shadowColor >= 0) {
							Config.drawText(g, string, xOffset+1, yOffset+margin, align, shadowColor);
							Config.drawText(g, string, xOffset-1, yOffset+margin, align, shadowColor);
							Config.drawText(g, string, xOffset, (yOffset+1)+margin, align, shadowColor);
							Config.drawText(g, string, xOffset, (yOffset-1)+margin, align, shadowColor);
						}
						Config.drawText(g, string, xOffset, yOffset+margin, align, color);
						break;
				}
				// Each line moves down by the font height plus one pixel. Lines below the clip are
				// hidden but still counted in the height.
				endY = yOffset += g.getFont().getHeight() + 1;
				string = null;
				restoreClip(g);
			}
		}
		// The result is the total height of the lines drawn. If no line is drawn, endY stays 0 and
		// the result is -y.
		return endY - y;
	}

	/**
	 * Unlike the other helpers, this one always draws the shadow, even for a negative shadowColor,
	 * and restores both color and clip afterwards.
	 */
	public static final void drawOutlinedText(Graphics g, String text, int xOffset, int yOffset, int anchor, int color, int shadowColor) {
		save(g);
		// Anchor 65 is shifted down by Assets.baselineOffset.
		if (anchor == 65) {
			yOffset += Assets.baselineOffset;
		}
		//Draw the shade
		g.setColor(shadowColor);
		g.drawString(text, xOffset-1, yOffset, anchor);
		g.drawString(text, xOffset+1, yOffset, anchor);
		g.drawString(text, xOffset, yOffset-1, anchor);
		g.drawString(text, xOffset, yOffset+1, anchor);
		//Draw the main text
		g.setColor(color);
		g.drawString(text, xOffset, yOffset, anchor);
		restore(g);
	}

	/**
	 * Marquee state for drawScrollingText and drawScrollingPlain, which share this slot. The alt
	 * pair below lets a second marquee run at the same time.
	 */
	private static short scrollOffset = 0;
	private static String scrollText = "";

	private static short altScrollOffset = 0;
	private static String altScrollText = "";

	public static final void resetScroll() {
		scrollOffset = 0;
		scrollText = "";
	}

	public static final void drawScrollingText(Graphics g, String text, Rect rect, int mainColor, int shadowColor) {
		if (text == null || text == "") {
			return;
		}
		if (!scrollText.equals(text)) {
			// A negative offset of -width places the text at the right edge of the box (x +
			// width), so new text scrolls in from the right.
			scrollOffset = (short)  - (rect.width);
			scrollText = text;
		}
		saveClip(g);
		// Three pixels are trimmed from the right of the clip.
		g.setClip(rect.x, rect.y, rect.width-3, rect.height);
		if (shadowColor >= 0) {
			Config.drawText(g, text, rect.x - scrollOffset + 1, rect.y,    20, shadowColor);
			Config.drawText(g, text, rect.x - scrollOffset - 1, rect.y,    20, shadowColor);
			Config.drawText(g, text, rect.x - scrollOffset, rect.y + 1,     20, shadowColor);
			Config.drawText(g, text, rect.x - scrollOffset, rect.y - 1,     20, shadowColor);
		}
		g.setColor(mainColor);
		Config.drawText(g, text, rect.x - scrollOffset, rect.y , 20, mainColor);
		// The text moves 5 pixels left per call. Once the offset passes the string's width, it
		// restarts from the right edge.
		if ((scrollOffset += 5) > g.getFont().stringWidth(text)) {
			scrollOffset = (short)  - (rect.width);
		}
		restoreClip(g);
	  }

	 
	public static final void resetScrollAlt() {
		altScrollOffset = 0;
		altScrollText = "";
	}

	public static final void drawScrollingTextAlt(Graphics g, String text, Rect rect, int mainColor, int shadowColor) {
		if (text == null || text == "") {
			return;
		}
		if (!altScrollText.equals(text)) {
			altScrollOffset = (short)  - (rect.width);
			altScrollText = text;
		}
		saveClip(g);
		g.setClip(rect.x, rect.y, rect.width-3, rect.height);
		if (shadowColor >= 0) {
			Config.drawText(g, text, rect.x - altScrollOffset + 1, rect.y,    20, shadowColor);
			Config.drawText(g, text, rect.x - altScrollOffset - 1, rect.y,    20, shadowColor);
			Config.drawText(g, text, rect.x - altScrollOffset, rect.y + 1,     20, shadowColor);
			Config.drawText(g, text, rect.x - altScrollOffset, rect.y - 1,     20, shadowColor);
		}
		g.setColor(mainColor);
		Config.drawText(g, text, rect.x - altScrollOffset, rect.y , 20, mainColor);
		if ((altScrollOffset += 5) > g.getFont().stringWidth(text)) {
			altScrollOffset = (short)  - (rect.width);
		}
		restoreClip(g);
	  }
	
	 
	/**
	 * Same marquee as drawScrollingText, sharing its offset and text, but it draws with Graphics
	 * directly instead of Config.drawText.
	 */
	public static final void drawScrollingPlain(Graphics g, String plainText, Rect rect, int mainColor, int shadowColor, boolean dynamicAlt) {
		if (plainText == null || plainText == "") {
			return;
		}
		if (!scrollText.equals(plainText)) {
			scrollOffset = (short)  - (rect.width);
			scrollText = plainText;
		}
		saveClip(g);
		g.setClip(rect.x, rect.y, rect.width-3, rect.height);
		if (shadowColor >= 0) {
			g.setColor(shadowColor);
			g.drawString(plainText, rect.x - scrollOffset + 1, rect.y,    20);
			g.drawString(plainText, rect.x - scrollOffset - 1, rect.y,    20);
			g.drawString(plainText, rect.x - scrollOffset, rect.y + 1,     20);
			g.drawString(plainText, rect.x - scrollOffset, rect.y - 1,     20);
		}
		g.setColor(mainColor);
		g.drawString(plainText, rect.x - scrollOffset, rect.y , 20);
		if ((scrollOffset += 5) > g.getFont().stringWidth(plainText)) {
			scrollOffset = (short)  - (rect.width);
		}
		restoreClip(g);
	}

}
