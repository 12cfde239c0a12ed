/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves.
 * Only the members the game calls; drawing goes through the MIDP Graphics.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {
    int TYPE_USHORT_4444_ARGB = 4444;

    void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                    int x, int y, int width, int height, int manipulation, int format);

    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
