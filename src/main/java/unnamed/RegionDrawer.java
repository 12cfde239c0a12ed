package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 区域绘制器（单例），用于从图片中裁剪指定区域并以某种变换进行绘制。
 * 相当于一个通用的 {@code drawRegion} 封装。
 */
public final class RegionDrawer {
    public static RegionDrawer instance;

    /** 变换索引到 drawRegion transform 参数的映射表 */
    public static final int[] rotationMap = {0, 6, 3, 5, 2, 1, 7, 4};

    static {
        int[] transformAngles = {0, 90, 180, 270, 8192, 16384, 8282, 8462};
    }

    private RegionDrawer() {
    }

    public static final RegionDrawer getInstance() {
        if (instance == null) {
            instance = new RegionDrawer();
        }
        return instance;
    }

    /**
     * 将 {@code src} 图中的 ({@code sourceX}, {@code sourceY}, {@code srcWidth}, {@code srcHeight})
     * 矩形区域按 {@code rotation} 变换绘制到 {@code g} 的 ({@code destX}, {@code destY}) 处。
     * 裁剪区域会被限制在图片范围内。
     *
     * @param g         目标 Graphics
     * @param src       源图片
     * @param sourceX   裁剪起点 X
     * @param sourceY   裁剪起点 Y
     * @param srcWidth  裁剪宽度
     * @param srcHeight 裁剪高度
     * @param destX     目标绘制位置 X
     * @param destY     目标绘制位置 Y
     * @param anchor    锚点
     * @param rotation  变换索引 0-7，通过 {@link #rotationMap} 转换
     */
    public final void drawRotatedRegion(Graphics g, Image src, int sourceX, int sourceY,
                                        int srcWidth, int srcHeight, int destX, int destY,
                                        int anchor, int rotation) {
        // rotation must be 0..7; anything else throws ArrayIndexOutOfBoundsException before any
        // drawing happens.
        int transform = rotationMap[rotation];
        // A negative start is clamped to 0 and the part left of or above the image is cut from
        // the width or height.
        if (sourceX < 0) {
            srcWidth += sourceX;
            sourceX = 0;
        }
        if (sourceY < 0) {
            srcHeight += sourceY;
            sourceY = 0;
        }
        // Trims the overhang so drawRegion gets a region inside the image, e.g. width 100 image,
        // sourceX 90, srcWidth 20 gives srcWidth 10.
        if (sourceX + srcWidth > src.getWidth()) {
            srcWidth -= sourceX + srcWidth - src.getWidth();
        }
        if (sourceY + srcHeight > src.getHeight()) {
            srcHeight -= sourceY + srcHeight - src.getHeight();
        }
        // The clip is reset to the whole back buffer (which covers the screen) on every call, so any
        // clip the caller set before is discarded.
        g.setClip(0, 0, MapRenderer.bufferWidth, MapRenderer.bufferHeight);
        g.drawRegion(src, sourceX, sourceY, srcWidth, srcHeight, transform, destX, destY, anchor);
    }
}
