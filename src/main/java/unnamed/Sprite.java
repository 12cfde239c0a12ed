package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 轻量精灵（{@link Actor} 子类）。
 * 在 {@link Actor} 的基础上增加了 (posX, posY) 位置与两个便捷绘制方法
 * {@link #draw(Graphics)} / {@link #drawWithOffset(Graphics, short[])}。
 */
public final class Sprite extends Actor {
    public int posX;
    public int posY;

    public Sprite(LevelData module) {
        super(module);
    }

    public Sprite(LevelData module, int x, int y) {
        super(module);
        this.posX = x;
        this.posY = y;
    }

    public Sprite(LevelData module, int x, int y, int defaultAnim) {
        super(module);
        this.posX = x;
        this.posY = y;
        setAnim(defaultAnim);
    }

    /**
     * 更新当前 (posX, posY)。
     *
     * @param x X 坐标
     * @param y Y 坐标
     */
    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * 减去镜头偏移后绘制
     */
    public final void drawWithOffset(Graphics g, short[] palette) {
        // A direction of -1 is passed as the hasNoFrame flag; the same rule is used in draw.
        boolean hasNoFrame = dir == -1;
        // Subtracts the camera offset, so posX/posY are world coordinates here; draw uses them as
        // screen coordinates unchanged.
        drawFrame(g, data, frameIndex, posX - Camera.cameraX, posY - Camera.cameraY, hasNoFrame, palette);
    }

    /**
     * 按 (posX, posY) 直接绘制
     */
    public final void draw(Graphics g) {
        boolean hasNoFrame = dir == -1;
        drawFrame(g, data, frameIndex, posX, posY, hasNoFrame, null);
    }
}
