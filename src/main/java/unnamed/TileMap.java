/*
 * Loads one map record from a packed resource into three byte layers, two animation tables and a
 * shared cache of sprite sheets, then answers tile queries. load walks nested offset tables in a
 * fixed order: table A, table B and the map record, section C with the first animation set,
 * section D with the second, then one block per sheet. The static dirtyMask records which entries
 * of sprites are resident, so a new load releases only sheets no longer used and reads only new
 * ones. reset clears the map and, on request, every sheet; getTile and setAttr index the layers as
 * y*cols+x.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * 瓦片地图管理器（单例）。
 * 支持 3 层图层（主层 / 子层 / 碰撞层）与两套动画表，从资源文件读取地图配置。
 */
public final class TileMap {
    /** 地图宽度（瓦片列数） */
    public int cols;
    /** 地图高度（瓦片行数） */
    public int rows;
    /** 主层 tile id，每格 1 字节 */
    public byte[] mainLayer;
    /** 子层 tile id，每格 1 字节 */
    public byte[] subLayer;
    /** 碰撞/属性层，每格 1 字节 */
    public byte[] tileTypes;
    /** 图层数量，固定 3（main/sub/type） */
    public int layerCount;
    /** 地图像素尺寸 */
    public int width;
    public int height;

    private static TileMap instance;
    /**
     * Sheet cache indexed by sheet id 0..GameData.mapWidth-1, filled by load and released by load
     * and reset.
     */
    public static Animation[] sprites;
    /**
     * One bit per sheet id, 64 per long: bit id%64 of word id/64 is set while sprites[id] is
     * loaded. It is null before the first load and again after reset(true).
     */
    public static long[] dirtyMask;

    /** 第一套动画 */
    public byte animCount;
    public short[] animIds;
    public short[][] animFrames;
    /**
     * Byte pairs: load reads an unsigned count and allocates twice as many bytes, e.g. count 5
     * gives 10.
     */
    public byte[] frameIdsA;
    public byte[] frameIdsB;

    /** 第二套动画 */
    public byte animCount2;
    public short[] animIds2;
    public short[][] animFrames2;
    public byte[] frameIdsC;
    public byte[] frameIdsD;

    /**
     * Pixel size of one tile, used to derive width and height.
     */
    public static byte scaleX;
    public static byte scaleY;
    /**
     * High nibble of the cell read by the last in-range getTile call.
     */
    public static int lastAttr;

    private TileMap() {
        this.layerCount = 3;
    }

    public static final TileMap getInstance() {
        if (instance == null) {
            instance = new TileMap();
        }
        return instance;
    }

    /**
     * 从 resource 加载地图。
     *
     * @param bgIndex 地图索引
     * @param resPath 地图资源路径
     */
    public final void load(int bgIndex, String resPath) {
        DataInputStream dis = null;
        try {
            if (dirtyMask == null) {
                // E.g. 100 sheet ids need 100/64+1 = 2 longs.
                dirtyMask = new long[GameData.mapWidth / 64 + 1];
            }
            long[] newMask = new long[dirtyMask.length];
            long[] removeMask = new long[dirtyMask.length];
            long[] addMask = new long[dirtyMask.length];

            // 打开资源流
            InputStream in = "".getClass().getResourceAsStream(resPath);
            dis = new DataInputStream(in);

            // === 两个段落的偏移表 ===
            int countA = dis.readByte();
            int[] headerA = new int[countA + 1];
            for (int i = 0; i < headerA.length; i++) headerA[i] = dis.readInt();

            int countB = dis.readByte();
            int[] headerB = new int[countB + 1];
            for (int i = 0; i < headerB.length; i++) headerB[i] = dis.readInt();

            // Table B offsets count from the end of the table, so skipping entry bgIndex lands on
            // this map's record.
            dis.skipBytes(headerB[bgIndex]);

            // === 主层 ===
            cols = dis.readShort() & 0xFF;
            rows = dis.readShort() & 0xFF;
            scaleX = dis.readByte();
            scaleY = dis.readByte();
            width = (short) (cols * scaleX);
            height = (short) (rows * scaleY);

            byte animSet1 = dis.readByte();
            byte animSet2 = dis.readByte();

            mainLayer = new byte[cols * rows];
            dis.readFully(mainLayer);
            subLayer = new byte[cols * rows];
            dis.readFully(subLayer);
            tileTypes = new byte[cols * rows];
            dis.readFully(tileTypes);
            // Called once per load, right after reading; see remapTileTypes for why it must not
            // run twice on the same data.
            remapTileTypes();

            // === 动画表 ===
            dis.skipBytes(headerB[countB] - headerB[bgIndex + 1]);
            int countC = dis.readByte() & 0xFF;
            int[] headerC = new int[countC + 1];
            for (int i = 0; i < headerC.length; i++) headerC[i] = dis.readInt();

            // === 第一套（animSet1）===
            dis.skipBytes(headerC[animSet1]);
            animCount = dis.readByte();
            animIds = new short[animCount];
            animFrames = new short[animCount][];
            for (int i = 0; i < animCount; i++) {
                animIds[i] = dis.readShort();
                // Every id used by either set is marked in newMask; e.g. id 70 sets bit 6 of word
                // 1.
                newMask[animIds[i] / 64] |= 1L << (animIds[i] % 64);
            }
            for (int i = 0; i < animCount; i++) {
                int frameCount = dis.readShort();
                animFrames[i] = new short[frameCount];
                for (int j = 0; j < frameCount; j++) {
                    animFrames[i][j] = dis.readShort();
                }
            }
            frameIdsA = new byte[(dis.readByte() & 0xFF) << 1];
            dis.readFully(frameIdsA);
            frameIdsB = new byte[(dis.readByte() & 0xFF) << 1];
            dis.readFully(frameIdsB);

            // === 第二套（animSet2）偏移表 ===
            dis.skipBytes(headerC[countC] - headerC[animSet1 + 1]);
            int countD = dis.readByte() & 0xFF;
            int[] headerD = new int[countD + 1];
            for (int i = 0; i < headerD.length; i++) headerD[i] = dis.readInt();

            // === 第二套动画 ===
            dis.skipBytes(headerD[animSet2]);
            animCount2 = dis.readByte();
            animIds2 = new short[animCount2];
            animFrames2 = new short[animCount2][];
            for (int i = 0; i < animCount2; i++) {
                animIds2[i] = dis.readShort();
                newMask[animIds2[i] / 64] |= 1L << (animIds2[i] % 64);
            }
            for (int i = 0; i < animCount2; i++) {
                int frameCount = dis.readShort();
                animFrames2[i] = new short[frameCount];
                for (int j = 0; j < frameCount; j++) {
                    animFrames2[i][j] = dis.readShort();
                }
            }
            frameIdsC = new byte[(dis.readByte() & 0xFF) << 1];
            dis.readFully(frameIdsC);
            frameIdsD = new byte[(dis.readByte() & 0xFF) << 1];
            dis.readFully(frameIdsD);

            // === 精灵数据 ===
            dis.skipBytes(headerD[countD] - headerD[animSet2 + 1]);
            // Table E has one offset per sheet id plus an end entry, so headerE[i+1]-headerE[i] is
            // the size of sheet i's block.
            int[] headerE = new int[GameData.mapWidth + 1];
            for (int i = 0; i < headerE.length; i++) headerE[i] = dis.readInt();

            // 差分：哪些精灵需要卸载/新建/保留
            for (int i = 0; i < dirtyMask.length; i++) {
                // remove holds old bits no longer wanted and add holds wanted bits not yet
                // resident; e.g. old 0110 and new 0011 give remove 0100, add 0001, and leave 0011.
                // Sheets set in both are kept and not read again.
                removeMask[i] = (dirtyMask[i] ^ newMask[i]) & dirtyMask[i];
                addMask[i] = (dirtyMask[i] ^ newMask[i]) & newMask[i];
                dirtyMask[i] |= addMask[i];
                dirtyMask[i] &= (removeMask[i] ^ 0xFFFFFFFFFFFFFFFFL);
            }
            for (int i = 0; i < GameData.mapWidth; i++) {
                if ((removeMask[i / 64] & 1L << (i % 64)) != 0L) {
                    sprites[i].release();
                }
            }
            // Sheet blocks are stored in id order, so each id either reads its block or skips
            // exactly its size; this keeps the stream aligned and relies on fromStream consuming
            // exactly that many bytes.
            for (int i = 0; i < GameData.mapWidth; i++) {
                if ((addMask[i / 64] & 1L << (i % 64)) != 0L) {
                    sprites[i] = Animation.fromStream(dis);
                    if (GameState.eagerLoad) {
                        sprites[i].load(true);
                    }
                } else {
                    dis.skipBytes(headerE[i + 1] - headerE[i]);
                }
            }
        } catch (Exception e) {
            // A failed load leaves no map and no sheet marked resident, so the next load starts clean.
            e.printStackTrace();
            reset(true);
        } finally {
            try {
                dis.close();
            } catch (Exception e) {
            }
        }
    }

    /** 把旧 tile id 映射到新规范值 */
    public final void remapTileTypes() {
        // Two else-if chains run per cell. The first maps 20, 21 and 22 to bytes with bit 7 set,
        // and its outputs match no key of the second chain, so a cell changes at most once. The
        // second swaps 10 and 12, maps 15 to 1, 14 to 17, and 17, 18, 19 to high-bit values; as
        // one chain it stops a 14 at 17. Running it again would turn those 17s into -119 and swap
        // 10 and 12 back.
        for (int i = 0; i < tileTypes.length; i++) {
            if (tileTypes[i] == 6) {
                tileTypes[i] = 6;
            } else if (tileTypes[i] == 5) {
                tileTypes[i] = 5;
            } else if (tileTypes[i] == 4) {
                tileTypes[i] = 4;
            } else if (tileTypes[i] == 20) {
                // As unsigned bytes -122 is 0x86, which getTile splits into type 6 and attribute
                // 0x80; likewise -123 gives 5 and -124 gives 4.
                tileTypes[i] = -122;
            } else if (tileTypes[i] == 21) {
                tileTypes[i] = -123;
            } else if (tileTypes[i] == 22) {
                tileTypes[i] = -124;
            }
            if (tileTypes[i] == 9) {
                tileTypes[i] = 9;
            } else if (tileTypes[i] == 8) {
                tileTypes[i] = 8;
            } else if (tileTypes[i] == 17) {
                // -119 is 0x89 (type 9), -120 is 0x88 (type 8) and -116 is 0x8C (type 12), each
                // with attribute 0x80.
                tileTypes[i] = -119;
            } else if (tileTypes[i] == 18) {
                tileTypes[i] = -120;
            } else if (tileTypes[i] == 10) {
                tileTypes[i] = 12;
            } else if (tileTypes[i] == 19) {
                tileTypes[i] = -116;
            } else if (tileTypes[i] == 0) {
                tileTypes[i] = 0;
            } else if (tileTypes[i] == 12) {
                tileTypes[i] = 10;
            } else if (tileTypes[i] == 15) {
                tileTypes[i] = 1;
            } else if (tileTypes[i] == 7) {
                tileTypes[i] = 7;
            } else if (tileTypes[i] == 14) {
                tileTypes[i] = 17;
            } else if (tileTypes[i] == 13) {
                tileTypes[i] = 13;
            }
        }
    }

    /** 重置, 清空数组; 若 rd=true 则同时卸载所有动画精灵 */
    public final void reset(boolean rd) {
        // Without rd the sheet cache and dirtyMask stay as they are, so the next load can still
        // reuse resident sheets.
        cols = 0;
        rows = 0;
        mainLayer = null;
        subLayer = null;
        tileTypes = null;
        animIds = null;
        frameIdsA = null;
        frameIdsB = null;
        animCount = 0;
        animIds2 = null;
        frameIdsC = null;
        frameIdsD = null;
        animCount2 = 0;
        if (rd) {
            // sprites must already be allocated when rd is true.
            for (int i = 0; i < sprites.length; i++) {
                if (sprites[i] != null) {
                    sprites[i].release();
                    sprites[i] = null;
                }
            }
            // Nothing is resident any more, so the next load reads every sheet it uses.
            dirtyMask = null;
        }
        System.gc();
    }

    /** 取指定坐标的类型码。同时写到 {@link #lastAttr}，外部可读取属性 */
    public final int getTile(int x, int y) {
        // Coordinates outside the map read as 15 once a map is loaded and as 0 when none is;
        // lastAttr is not updated then.
        if (x < 0 || x >= cols || y < 0 || y >= rows) {
            return tileTypes == null ? 0 : 15;
        }
        byte v = tileTypes[cols * y + x];
        // lastAttr keeps bits 4-7 while the result drops only bit 7; e.g. 0x86 gives 6 with
        // lastAttr 0x80, and 0x35 gives 0x35 with lastAttr 0x30.
        lastAttr = v & 0xF0;
        return v & 0x7F;
    }

    /** 设置指定层的值，相同则返回 false */
    public final boolean setAttr(int layer, int x, int y, int value) {
        // There is no bounds check, so x and y must lie inside the map. Layer 2 is tileTypes, 0
        // mainLayer and 1 subLayer; any other layer compares against 0 and stores nothing.
        int idx = y * cols + x;
        byte oldValue = 0;
        if (layer == 2) {
            oldValue = tileTypes[idx];
        } else if (layer == 0) {
            oldValue = mainLayer[idx];
        } else if (layer == 1) {
            oldValue = subLayer[idx];
        }
        // Compared as the byte it would be stored as, so an unchanged value above 127 is no change.
        if (oldValue == (byte) value) {
            return false;
        }
        if (layer == 2) {
            tileTypes[idx] = (byte) value;
        } else if (layer == 0) {
            mainLayer[idx] = (byte) value;
        } else if (layer == 1) {
            subLayer[idx] = (byte) value;
        }
        if (!DebugLog.checkState) {
            return true;
        }
        return true;
    }
}
