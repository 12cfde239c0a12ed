/*
 * Loads the game's packed binary resources into static arrays that other classes read directly,
 * through one lazily created instance. loadHeader must run first: it fills offsets, which
 * loadRegion uses to seek its map, and it allocates arrays sized from header counts. loadRegion
 * reads one map's attribute cells and groups, then calls loadScripts for that region.
 * loadTextTables and loadRepeats each read their own resource on their own. Every reader consumes
 * fields in a fixed order, so each array layout must match the byte layout of its file exactly.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class GameData {
	private static GameData instance;

	public static int bankCount;
	public static int[] offsets;
	public static int objectCount;
	public static short mapWidth;
	public static short paletteCount;
	public static int tileCount;

	public static short[] tileIds;
	public static short[] tileFlags;
	public static byte[] typeFlags;
	public static byte[] tileExtra;
	public static short headerA;
	public static short headerB;
	public static short headerC;
	public static short headerD;
	public static LevelData[] objects;
	public static Animation[] records;
	public static LevelData[] objectCache = new LevelData[100];
	public static Animation[] recordCache = new Animation[100];
	public static short[][] dialogRefs;
	public static byte[] tileFlagsExtra;
	/** Sprite definitions of the hero's effect sprites and of the item icons. */
	public static int effectAnimIndex = 5;
	public static int cursorObjectIndex = 4;

	// Map data =================================================================

	public static int regionCount;
	public static int regionFlags;
	public static int regionTotal;
	public static short[] attrData;
	public static short[] attrOffsets;
	// Groups
	public static int groupCount;
	public static short[] groupIds;
	public static byte[] groupFlags;
	public static short[][] groupRefs;
	public static byte[][][] groupData;

	public static int[][] scriptData;

	// TEXT TABLES =============================================================================================

	public static String[][] textTable;
	public static short[][][] stringRefs;
	public static String[] names;
	public static short[][] nameRefs;
	public static int[] lookupTable;
	public static short[][] repeatTable;

	private GameData() {}

	/**
	 * Created on first call and reused after that, so all loaders share one instance.
	 */
	public static final GameData instanceOf() {
		if(instance == null) {
			instance = new GameData();
		}
		return instance;
	}

	// Load basic object data
	public final void loadHeader() {
		DataInputStream dataInput = null;
		try {
			dataInput = new DataInputStream (this.getClass().getResourceAsStream("/bin/az.bin"));

			int v;
			bankCount = dataInput.readByte();
			// The table holds bankCount+1 ints; with 3 banks, four offsets are read.
			offsets = new int[bankCount+1];
			for (v=0; v<offsets.length; v++) {
				offsets[v] = dataInput.readInt();
			}

			headerA = dataInput.readShort();
			headerB = dataInput.readShort();
			headerC = dataInput.readShort();
			headerD = dataInput.readShort();
			objectCount = dataInput.readShort();
			mapWidth = dataInput.readShort();
			paletteCount = dataInput.readShort();
			// records and objects are allocated only when still null, so a second loadHeader keeps
			// cached entries. TileMap.sprites is replaced on every call.
			TileMap.sprites = new Animation[mapWidth];
			if (records == null) {
				records = new Animation[paletteCount];
			}
			if (objects == null) {
				objects = new LevelData[objectCount];
			}
			// Each bank's list is length-prefixed: one short count, then that many shorts.
			dialogRefs = new short[bankCount][];
			for (v=0; v<bankCount; v++) {
				dialogRefs[v] = new short[dataInput.readShort()];
				for (int d=0; d<dialogRefs[v].length; d++) {
					dialogRefs[v][d] = dataInput.readShort();
				}
			}

			// Load the tile data
			tileCount = dataInput.readByte();

			tileIds = new short[tileCount];
			tileFlags = new short[tileCount];
			typeFlags = new byte[tileCount];
			tileFlagsExtra = new byte[tileCount];
			tileExtra = new byte[tileCount];
			for (v=0; v<tileCount; v++) {
				tileIds[v] = dataInput.readShort();
				tileFlags[v] = dataInput.readShort();
				typeFlags[v] = dataInput.readByte();
				tileFlagsExtra[v] = dataInput.readByte();
				tileExtra[v] = dataInput.readByte();
			}
			dataInput.close();
		} 
		catch (Exception e) {
			if (DebugLog.printErrors) {
				e.printStackTrace();
			}
		}
		StageLoader.loadAll();
	}

	// Load map
	public final void loadRegion (int offset) {

		DataInputStream dataInput = null;
		try {
			dataInput = new DataInputStream("".getClass().getResourceAsStream("/bin/lgd.bin"));

			// Seek the location
			dataInput.skipBytes(offsets[offset]);

			// This short and the one read after regionFlags are read only to move past them, which
			// keeps the later fields aligned.
			dataInput.readShort();

			regionCount = dataInput.readShort();

			regionFlags = dataInput.readInt();

			dataInput.readShort();

			regionTotal = dataInput.readShort();
			// cellTypes and cellMask hold one entry per cell and are replaced on every region
			// load.
			GameState.cellTypes = new short[regionTotal];

			// Offset of each map
			int[] regionOffsetsLong = new int[regionTotal+1];
			attrOffsets = new short[regionTotal+1];
			GameState.cellMask = new long[regionTotal];
			for (int v=0; v < regionOffsetsLong.length; v++) {
				regionOffsetsLong[v] = dataInput.readInt();
				// The file stores byte offsets, and halving them gives indexes into the short
				// array attrData; for example, byte offset 40 becomes index 20.
				attrOffsets[v] = (short) (regionOffsetsLong[v] >> 1);
			}

			// Map data
			attrData = new short[(int)(regionOffsetsLong[regionTotal] >> 1)];
			for (int v=0; v < attrData.length; v++) {
				attrData[v] = dataInput.readShort();
			}
			readGroups(dataInput);
			dataInput.close();

			// A negative region number means the map has no script bank to load.
			if (regionCount >= 0) {
				loadScripts(regionCount);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Read the groups data
	public final void readGroups(DataInputStream aStream) throws IOException {
		DataInputStream dataInput = aStream;
		groupCount = dataInput.readByte();
		groupIds = new short[groupCount];
		groupFlags = new byte[groupCount];
		groupRefs = new short[groupCount][];
		groupData = new byte[groupCount][][];
		for (int i = 0; i < groupCount; i++) {
			groupIds[i] = dataInput.readShort();
			byte groupRefCount = dataInput.readByte();
			// groupFlags receives the same value as the reference count, not a separate field from
			// the file.
			groupFlags[i] = groupRefCount;
			groupRefs[i] = new short[groupRefCount];
			groupData[i] = new byte[groupRefCount][];
			for (int j = 0; j < groupRefCount; j++) {
				groupRefs[i][j] = dataInput.readShort();
				byte entryCount = dataInput.readByte();
				// Each entry takes 9 bytes, so an entry count of 3 reads 27 bytes. Counts are
				// signed bytes and must stay within 0..127.
				groupData[i][j] = new byte[entryCount*9];
				dataInput.readFully(groupData[i][j]);
			}
		}
	}

	// Scripts data loader
	public static final void loadScripts(int region) {
		try {
			DataInputStream dataInput = null;
			dataInput = new DataInputStream("".getClass().getResourceAsStream("/bin/st.bin"));

			// The file begins with a short bank count and then count+1 int offsets.
			int[] offsetsArr = new int[dataInput.readShort()+1]; // Script bank count
			for (int i=0; i<offsetsArr.length; i++) {
				offsetsArr[i] = dataInput.readInt();
			}
			// skipBytes counts from the current position, so here the offset is measured from just
			// past the offset table, not from the start of the file.
			dataInput.skipBytes(offsetsArr[region]);
			scriptData = new int[dataInput.readShort()][];
			for (int i=0; i<scriptData.length; i++) {
				// Each entry's short length is multiplied by 4 to get the number of ints; a length
				// of 2 reads 8 ints.
				short entrySize = (short)(dataInput.readShort()*4);
				scriptData[i] = new int[entrySize];
				for (int j=0; j<entrySize; j++) {
					scriptData[i][j] = dataInput.readInt();
				}
			}
			dataInput.close();
		}
		catch(IOException x) {
			x.printStackTrace();
		}
	}

	/**
	 * Fills every slot with -1. lookupTable must already be allocated, which loadTextTables does
	 * before calling this.
	 */
	public static final void resetLookup() {
		for (int i=0; i<lookupTable.length; i++) {
			lookupTable[i] = -1;
		}
	}

	public final void loadTextTables() {
		try {
			DataInputStream dataInput = null;
			dataInput = new DataInputStream("".getClass().getResourceAsStream("/bin/ab.bin"));
			// The leading short sets the number of banks, and every per-bank array below is sized
			// to match it.
			lookupTable = new int[dataInput.readShort()];
			resetLookup();
			int[] bankLengths = new int[lookupTable.length+1];
			names = new String[lookupTable.length];
			nameRefs = new short[lookupTable.length][];
			textTable = new String[lookupTable.length][];
			stringRefs = new short[lookupTable.length][][];
			// These count+1 bank lengths are read only to advance past them; the loop below reads
			// the banks in order.
			for (int i=0; i < lookupTable.length+1; i++) {
				bankLengths[i] = dataInput.readInt();
			}
			short stringCount;
			short referenceCount;
			for (int i=0; i  < lookupTable.length; i++) {
				// Each bank holds a list of name references, its name, and then its strings, each
				// string preceded by its own list of references.
				referenceCount = dataInput.readShort();
				nameRefs[i] = new short[referenceCount];
				for (int j = 0; j < referenceCount; j++) {
					nameRefs[i][j] = dataInput.readShort();
				}
				String bankName = dataInput.readUTF();
				names[i] = bankName;
				stringCount = dataInput.readShort();
				textTable[i] = new String[stringCount];
				stringRefs[i] = new short[stringCount][];
				for (int k=0; k  <  stringCount; k++) {
					referenceCount = dataInput.readShort();
					stringRefs[i][k] = new short[referenceCount];
					for (int j = 0; j  <  referenceCount; j++) {
						stringRefs[i][k][j] = dataInput.readShort();
					}
					String str1 = dataInput.readUTF();
					textTable[i][k] = str1;
				}
			}
			dataInput.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void loadRepeats() {
		try {
			DataInputStream dataInput = null;
			dataInput = new DataInputStream("".getClass().getResourceAsStream("/bin/rep.bin"));
			// Each row holds exactly three shorts, and the row count comes from the leading short.
			repeatTable = new short[dataInput.readShort()][3];
			for (int i=0; i<repeatTable.length; i++) {
				for (int j=0; j<3; j++) {
					repeatTable[i][j] = dataInput.readShort();
				}
			}
			dataInput.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
}
