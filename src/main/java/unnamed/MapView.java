/*
 * Shows a paged overview map of a level, built from per-level cell flags. loadLevel copies a
 * level's flags from levelData into a buffer that persists between visits, and markCell sets bit
 * 0x20 in it. update reads keys to leave the view or to scroll it in 4-pixel steps. paint lazily
 * loads the images, draws the frame and animated arrows, and derives offsetX from scrollPos,
 * jumping once to the player's page when scrollRequested is set. It then draws every flagged 21x26
 * cell and the blinking player marker, assuming a 240x320 screen with the map image centred.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 关卡地图浏览界面：绘制各关格子、当前位置标记及左右翻页箭头。
 * 图片素材在第一次 paint() 时懒加载。
 */
public final class MapView {
    /** 各关卡的格子状态缓存 */
    public static int[][] rowBuffers = new int[20][];

    /**
     * Size of the level last passed to loadLevel; paint's grid loop and markCell's
     * row*levelCols+col index both rely on them matching the buffer being indexed.
     */
    private static int levelRows;
    private static int levelCols;
    /**
     * Which rowBuffers entry paint draws; it is set only by loadLevel.
     */
    private static int currentLevel = 0;

    /** 视图素材（懒加载） */
    public static Image tileSheet = null;
    /**
     * cursorSheet holds two 7x15 marker frames side by side; decoImage1 and decoImage2 hold
     * 11-pixel-wide frames picked by frameTick/3; decoImage3 is the arrow drawn on both sides.
     */
    public static Image cursorSheet = null;
    public static Image decoImage1 = null;
    public static Image decoImage2 = null;
    public static Image decoImage3 = null;

    /**
     * 每关数据：行数、列数，随后为各格标志位。
     */
    public static int[][] levelData = new int[][]{new int[]{3, 11, 0, 0, 0, 0, 0, 8328, 4616, 776, 8456, 4099, 0, 520, 8456, 4616, 8456, 12293, 12488, 4616, 776, 4616, 8456, 4099, 0, 0, 0, 0, 0, 8264, 4616, 776, 8456, 4099, 0}, new int[]{3, 17, 0, 0, 0, 8328, 4616, 776, 8456, 4232, 0, 8328, 4616, 776, 8456, 4232, 0, 0, 0, 8195, 4616, 8456, 4168, 8328, 4616, 8456, 12360, 12293, 12360, 4616, 8456, 4232, 8264, 4616, 8456, 4099, 0, 0, 0, 0, 8264, 4616, 776, 8456, 12296, 4616, 776, 8456, 4168, 0, 0, 0, 0}, new int[]{3, 17, 0, 8328, 4616, 776, 776, 8456, 4616, 776, 776, 8456, 4616, 776, 776, 8456, 12291, 4232, 0, 0, 8392, 4616, 776, 776, 8456, 12293, 4616, 776, 8456, 4616, 776, 776, 8456, 12291, 4168, 0, 8200, 12360, 4616, 776, 776, 8456, 4616, 776, 776, 8456, 4616, 776, 776, 8456, 4099, 0, 0}, new int[]{3, 17, 8328, 4616, 8456, 4616, 776, 8456, 4616, 776, 8456, 12424, 4616, 776, 8456, 4616, 776, 8456, 4104, 200, 0, 8328, 4616, 776, 8456, 4616, 8456, 12293, 12360, 4616, 776, 776, 8456, 4616, 8456, 4232, 8264, 4099, 8264, 4616, 776, 8456, 4616, 776, 8456, 4099, 8195, 4616, 776, 8456, 4616, 8456, 4168}, new int[]{3, 17, 8328, 4616, 776, 8456, 4099, 0, 0, 0, 8200, 4616, 776, 8456, 4616, 776, 8456, 4232, 0, 200, 8195, 4616, 8456, 4616, 776, 8456, 4232, 520, 776, 776, 904, 904, 392, 8328, 12360, 4099, 8264, 4616, 776, 8456, 4616, 776, 8456, 12360, 4616, 776, 8456, 4616, 776, 776, 8520, 4101, 0}, new int[]{3, 17, 8195, 12424, 4616, 776, 8456, 4616, 776, 8456, 12296, 4616, 776, 8456, 4616, 776, 8456, 12424, 4099, 8197, 12360, 4616, 776, 8456, 4616, 776, 8456, 12424, 4616, 776, 8456, 4616, 776, 8456, 12360, 4101, 0, 8195, 4616, 776, 8456, 4616, 776, 8456, 4168, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{3, 17, 0, 8328, 4616, 776, 8456, 4616, 776, 8456, 4099, 8200, 4616, 776, 8456, 4616, 776, 8456, 4232, 0, 8264, 4616, 776, 8456, 4616, 776, 8456, 12424, 4616, 776, 8456, 4616, 776, 776, 8456, 4168, 8195, 4616, 776, 8456, 4616, 776, 8456, 12293, 12360, 4616, 776, 8456, 4616, 776, 8456, 4099, 0}, new int[]{3, 17, 8328, 12424, 4616, 776, 8456, 4616, 776, 8456, 4232, 0, 0, 0, 0, 0, 0, 0, 0, 200, 8264, 4616, 776, 8456, 4616, 8456, 4232, 8392, 12293, 4616, 776, 8456, 4616, 776, 8456, 4232, 8264, 4099, 0, 8195, 4616, 776, 8456, 4168, 72, 8195, 4616, 776, 8456, 4616, 776, 8456, 4168}, new int[]{3, 17, 8328, 4616, 776, 8456, 4616, 776, 8456, 12293, 12424, 12424, 4616, 776, 8456, 4616, 776, 8456, 4104, 8264, 4616, 776, 8456, 4616, 8456, 4232, 0, 200, 8264, 4616, 776, 8456, 4616, 776, 8456, 4232, 8195, 4616, 776, 8456, 4616, 8456, 4168, 0, 8264, 4616, 8456, 4099, 8195, 4616, 776, 8456, 4168}, new int[]{3, 17, 0, 0, 0, 8328, 4616, 776, 8456, 4616, 776, 8456, 4616, 776, 8456, 4616, 8456, 12291, 4232, 8200, 4616, 8456, 4296, 0, 8195, 4616, 776, 8456, 4616, 776, 8456, 4616, 776, 8456, 12293, 4296, 0, 0, 0, 8264, 4616, 776, 8456, 4616, 776, 8456, 4616, 776, 8456, 4616, 8456, 12291, 4168}, new int[]{1, 3, 520, 776, 264}};

    /**
     * Screen x of column 0's cell, recomputed in every paint from scrollPos, so each scroll step
     * moves the grid 4 pixels left.
     */
    public static int offsetX = 0;
    public static int offsetY = 0;
    /** 短边线长度 */
    public static int markWidth = 10;

    /** 请求在下次绘制时滚动到当前位置所在页 */
    public static boolean scrollRequested = false;

    /** 闪烁计数（0..3 循环） */
    private static int blinkTick = 0;
    /** 当前水平滚动偏移（像素/4） */
    private static int scrollPos = 0;
    /**
     * Counts paint calls for the arrow animation and wraps to 0 once it passes 5.
     */
    private static int frameTick = 0;

    private static Image mapImage = null;

    /**
     * Cached from mapImage on first load and used for centring, the clip and the scroll limit.
     */
    private static int mapHeight = 0;
    private static int mapWidth = 0;

    /**
     * 选中 level 的数据驱动加载。每 level 只 init 一次。
     */
    public static final void loadLevel(int level) {
        // A buffer that already exists keeps its cells, including 0x20 marks from markCell, so
        // revisiting a level only restores the size and the current index.
        if (rowBuffers[level] != null) {
            levelRows = levelData[level][0];
            levelCols = levelData[level][1];
            currentLevel = level;
            return;
        }
        currentLevel = level;
        levelRows = levelData[level][0];
        levelCols = levelData[level][1];
        // Cells are stored row by row after the two header values, so an entry must hold exactly
        // rows*cols values after them, e.g. 3*11 = 33 for the first level.
        rowBuffers[level] = new int[levelRows * levelCols];
        for (int i = 2; i < levelData[level].length; i++) {
            rowBuffers[level][i - 2] = levelData[level][i];
        }
    }

    /** 标记一格为"已探索"（curMode & 0x20） */
    public static final void markCell(int col, int row) {
        // Builds the buffer on demand so a cell can be marked before the map was ever opened; this
        // also makes that level the current one.
        if (rowBuffers[GameState.levelIndex] == null) {
            loadLevel(GameState.levelIndex);
        }
        // Example: col 3, row 1 in an 11-column level gives index 1*11+3 = 14. The OR keeps the
        // other flag bits, and paint then draws a type-2 cell with the second tile frame or
        // colours a plain cell magenta.
        rowBuffers[GameState.levelIndex][row * levelCols + col] |= 0x20;
    }

    /**
     * 浏览模式按键：8192/16 键退出界面，4/8 键水平滚动。
     */
    public static final void update() {
        if (Input.isPressed(8192) || Input.isPressed(16)) {
            // Leaving returns to state 20 with menu 1 and cursor row 4 when the view was opened
            // from there, otherwise to state 4; the return skips scrolling on that frame.
            if (GameState.lastState == 20) {
                GameState.switchState(20);
                Frames.pushMenu(1);
                Frames.cursorRow = 4;
            } else {
                GameState.switchState(4);
            }
            return;
        }
        if (Input.isHeld(4)) {
            // Scrolling right stops once scrollPos*4 reaches levelCols*20 - mapWidth + 40; e.g. 17
            // columns and a 200-pixel map give 180, so scrollPos stops at 45. The return lets
            // right win when both keys are held.
            if (scrollPos * 4 < levelCols * 20 - mapWidth + 16 + 24) {
                scrollPos++;
            }
            return;
        }
        // Scrolling left stops at 0, so update never makes scrollPos negative.
        if (Input.isHeld(8) && scrollPos * 4 > 0) {
            scrollPos--;
        }
    }

    /** 闪烁的当前位置标记 */
    private static void drawBlink(Graphics g) {
        // Positions carry 8 fraction bits. Dividing the pixel position by 240 and 320 gives the
        // screen-sized room, and each room maps to one 21x26 cell; e.g. pixel x 500 is room column
        // 2, giving offsetX + 42 + 8.
        int scrX = GameState.player.posX >> 8;
        int scrY = GameState.player.posY >> 8;
        int midX = offsetX + ((scrX / 240) * 21) + 8;
        int midY = offsetY + ((scrY / 320) * 26) + 2;
        // blinkTick runs 0..3: two paints show the left 7x15 frame and two the right one.
        blinkTick++;
        if (blinkTick >= 4) {
            blinkTick = 0;
        }
        if (blinkTick < 2) {
            g.drawRegion(cursorSheet, 0, 0, 7, 15, 0, midX, midY, 0);
        } else if (blinkTick < 4) {
            g.drawRegion(cursorSheet, 7, 0, 7, 15, 0, midX, midY, 0);
        }
    }

    /**
     * 绘制地图背景、翻页箭头、当前关卡格子与位置标记。
     */
    public static final void paint(Graphics g) {
        GameState.fillScreen(g, 0);
        // Each image is loaded only while its field is null, so the first paint does all the
        // loading and later paints reuse the fields.
        if (mapImage == null) {
            mapImage = DrawUtil.loadImage("ditu");
            mapHeight = mapImage.getHeight();
            mapWidth = mapImage.getWidth();
        }
        if (tileSheet == null) {
            tileSheet = DrawUtil.loadImage("ditu1");
        }
        if (cursorSheet == null) {
            cursorSheet = DrawUtil.loadImage("ditu2");
        }
        if (decoImage1 == null) {
            decoImage1 = DrawUtil.loadImage("ditu3");
        }
        if (decoImage2 == null) {
            decoImage2 = DrawUtil.loadImage("ditu4");
        }
        if (decoImage3 == null) {
            decoImage3 = DrawUtil.loadImage("ditu5");
        }
        // The map is centred with anchor 20 (TOP|LEFT); the caption uses 40 (BOTTOM|RIGHT) to sit
        // 2 pixels inside its lower right corner.
        g.drawImage(mapImage, (240 - mapWidth) >> 1, (320 - mapHeight) >> 1, 20);
        SplashScreen.drawOutlinedText(g, Assets.texts[1], ((240 - mapWidth) >> 1) + mapWidth - 2, ((320 - mapHeight) >> 1) + mapHeight - 2, 40, 240895, -1);
        int drawOff = 0;
        // drawOff is 3 while frameTick is 0-2 and 0 for 3-6, and at 6 the counter resets before
        // drawing, so the arrows nudge back and forth; frameTick/3 also selects frame 0 or 1 of
        // the 11-pixel animation.
        if (frameTick < 3) {
            drawOff = 3;
        } else if (frameTick > 5) {
            frameTick = 0;
        }
        int spriteY = ((320 - mapHeight) >> 1) + 120 - 12;
        int tmp = 0;
        // The right arrow, decoImage3 mirrored (transform 2) and anchored TOP|RIGHT, shows only
        // while the same limit update uses is not reached.
        if (scrollPos * 4 < levelCols * 20 - mapWidth + 16 + 24) {
            g.drawRegion(decoImage3, 0, 0, decoImage3.getWidth(), decoImage3.getHeight(), 2, 50 + drawOff + 0, spriteY, 24);
            g.drawRegion(decoImage1, 11 * (frameTick / 3), 0, 11, decoImage1.getHeight(), 0, 40 + decoImage3.getWidth() + 0, spriteY, 24);
        }
        offsetX = ((240 - mapImage.getWidth()) >> 1) + 12 - scrollPos * 4;

        // 跳转到当前位置所在页
        int scrCol = (GameState.player.posX >> 8) / 240;
        // perPage counts the 21-pixel cells that fit inside the 8-pixel margins. If a jump is
        // requested and the player's room lies past the first page, scrollPos becomes levelCols
        // minus that page's first column, converted from 20-pixel columns to 4-pixel steps; e.g.
        // 17 columns, perPage 8, room 10 give (17-8)*20/4 = 45. Both branches clear the request,
        // so the jump happens on one paint.
        int perPage = (mapWidth - 16) / 21;
        if (scrCol >= perPage && scrollRequested) {
            scrollRequested = false;
            scrollPos = levelCols - scrCol / perPage * perPage;
            scrollPos = scrollPos * 20 / 4;
            offsetX = ((240 - mapImage.getWidth()) >> 1) + 12 - scrollPos * 4;
        } else if (scrollRequested) {
            scrollRequested = false;
            scrollPos = 0;
            offsetX = ((240 - mapImage.getWidth()) >> 1) + 12;
        }
        // The left arrow shows whenever the view is scrolled at all.
        if (scrollPos != 0) {
            g.drawImage(decoImage3, 190 - drawOff - 0, spriteY, 20);
            g.drawRegion(decoImage2, 11 * (frameTick / 3), 0, 11, decoImage1.getHeight(), 0, 200 - decoImage3.getWidth() - 0, spriteY, 20);
        }
        frameTick++;

        // 画网格
        g.setClip(((240 - mapWidth) >> 1) + 8, 320 - mapHeight >> 1, mapWidth - 16, mapHeight);
        // The clip set just above confines the cells and the player marker to the map's inner
        // area, and it remains set after paint returns.
        offsetY = ((320 - mapImage.getHeight()) >> 1) + 20;
        for (int i = 0; i < levelRows; i++) {
            for (int j = 0; j < levelCols; j++) {
                int tx = offsetX + j * 21;
                int ty = offsetY + i * 26;
                int curMode = 0;
                // Bits are tested in the order 8, 4, 2, 0x10, 0x20, 1, and the first hit decides
                // the look. 8, 4 and 2 fill the background, with 4 adding the tile at x 40 and 2
                // the tile at x 20 or 0 depending on 0x20. The last three only choose a colour,
                // while the first three set none, so their borders use whatever colour is current.
                if (((curMode = rowBuffers[currentLevel][i * levelCols + j]) & 8) != 0) {
                    DrawUtil.fillRect(g, tx - 1, ty - 1, 22, 27, Integer.MIN_VALUE);
                } else if ((curMode & 4) != 0) {
                    DrawUtil.fillRect(g, tx - 1, ty - 1, 22, 27, Integer.MIN_VALUE);
                    g.drawRegion(tileSheet, 40, 0, 20, 25, 0, tx, ty, 0);
                } else if ((curMode & 2) != 0) {
                    DrawUtil.fillRect(g, tx - 1, ty - 1, 22, 27, Integer.MIN_VALUE);
                    if ((curMode & 0x20) != 0) {
                        g.drawRegion(tileSheet, 20, 0, 20, 25, 0, tx, ty, 0);
                    } else {
                        g.drawRegion(tileSheet, 0, 0, 20, 25, 0, tx, ty, 0);
                    }
                } else if ((curMode & 0x10) != 0) {
                    // 颜色: 黄
                    g.setColor(16776960);
                } else if ((curMode & 0x20) != 0) {
                    // 颜色: 品红
                    g.setColor(16711935);
                } else if ((curMode & 1) != 0) {
                    // 颜色: 紫
                    g.setColor(8388863);
                } else {
                    // A cell with none of these bits draws nothing, borders included.
                    continue;
                }
                // 画四边（上下左右）
                if ((curMode & 64) == 0) {
                    if ((curMode & 1024) != 0) {
                        g.fillRect(tx - 2, ty - 2, markWidth, 2);
                        g.fillRect(tx + 20 - markWidth + 1, ty - 2, markWidth, 2);
                    } else {
                        g.setColor(8421504);
                        // A full top or bottom edge switches the colour to 240895, and that colour
                        // stays for the rest of this cell's edges.
                        g.setColor(240895);
                        g.fillRect(tx - 2, ty - 2, 23, 2);
                    }
                }
                if ((curMode & 128) == 0) {
                    if ((curMode & 2048) != 0) {
                        g.fillRect(tx - 2, ty + 25 - 1, markWidth, 2);
                        g.fillRect(tx + 20 - markWidth + 1, ty + 25 - 1, markWidth, 2);
                    } else {
                        g.setColor(240895);
                        g.fillRect(tx - 2, ty + 25 - 1, 23, 2);
                    }
                }
                if ((curMode & 256) == 0) {
                    if ((curMode & 4096) != 0) {
                        g.fillRect(tx - 2, ty - 2, 2, markWidth);
                        g.fillRect(tx - 2, ty + 25 - markWidth + 1, 2, markWidth);
                    } else {
                        // Full side edges are 28 pixels tall, from ty-2 to ty+25, so they meet the
                        // top and bottom edges.
                        g.fillRect(tx - 2, ty - 2, 2, 28);
                    }
                }
                if ((curMode & 512) == 0) {
                    if ((curMode & 8192) != 0) {
                        g.fillRect(tx + 20 - 1, ty - 2, 2, markWidth);
                        g.fillRect(tx + 20 - 1, ty + 25 - markWidth + 1, 2, markWidth);
                    } else {
                        g.fillRect(tx + 20 - 1, ty - 2, 2, 28);
                    }
                }
            }
        }
        // Drawn last so the marker sits over the cells and inside the clip.
        drawBlink(g);
    }
}
