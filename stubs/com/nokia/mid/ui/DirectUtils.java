/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves.
 * getDirectGraphics wraps a MIDP Graphics: 4444 pixels and translucent polygons are
 * turned into ARGB images and drawn with Graphics.drawImage, which blends them.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            // The manipulation and format arguments are ignored here: pixels are always read as
            // 4444 ARGB and drawn unflipped and unrotated, whereas the Nokia API flips or rotates
            // them by manipulation and decodes them by format.
            public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                                   int x, int y, int width, int height, int manipulation, int format) {
                int[] rgb = new int[width * height];
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        int p = pixels[offset + row * scanlength + col] & 0xFFFF;
                        int a = transparency ? (p >> 12) * 17 : 255;
                        rgb[row * width + col] = a << 24 | ((p >> 8) & 15) * 17 << 16
                                | ((p >> 4) & 15) * 17 << 8 | (p & 15) * 17;
                    }
                }
                g.drawImage(Image.createRGBImage(rgb, width, height, true), x, y, Graphics.TOP | Graphics.LEFT);
            }

            public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
                int left = Integer.MAX_VALUE, right = Integer.MIN_VALUE;
                int top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
                for (int i = 0; i < nPoints; i++) {
                    left = Math.min(left, xPoints[xOffset + i]);
                    right = Math.max(right, xPoints[xOffset + i]);
                    top = Math.min(top, yPoints[yOffset + i]);
                    bottom = Math.max(bottom, yPoints[yOffset + i]);
                }
                if (right <= left || bottom <= top) {
                    return;
                }
                // Even-odd scan fill into one ARGB image of the bounding box.
                int w = right - left;
                int[] rgb = new int[w * (bottom - top)];
                int[] cross = new int[nPoints];
                for (int y = top; y < bottom; y++) {
                    int n = 0;
                    for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
                        int x1 = xPoints[xOffset + j], y1 = yPoints[yOffset + j];
                        int x2 = xPoints[xOffset + i], y2 = yPoints[yOffset + i];
                        if ((y1 <= y) != (y2 <= y)) {
                            cross[n++] = x1 + (y - y1) * (x2 - x1) / (y2 - y1);
                        }
                    }
                    java.util.Arrays.sort(cross, 0, n);
                    for (int k = 0; k + 1 < n; k += 2) {
                        java.util.Arrays.fill(rgb, (y - top) * w + cross[k] - left, (y - top) * w + cross[k + 1] - left, argbColor);
                    }
                }
                g.drawImage(Image.createRGBImage(rgb, w, bottom - top, true), left, top, Graphics.TOP | Graphics.LEFT);
            }
        };
    }
}
