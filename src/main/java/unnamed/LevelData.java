/*
 * Holds one level's tables parsed from a binary resource, plus static helpers that load and unload
 * levels and the Animation records they use. loadLevels reads the chosen level blocks and skips
 * the others by offset. It then sets a bit for every record id and alternate link of those levels
 * and reads only the marked records. unloadObjects uses the same marking to reset them.
 * collectUsedIds and getUsedIndices turn GameData.dialogRefs for one index into a sorted list of
 * distinct ids.
 */
package unnamed;

import java.io.DataInputStream;

public final class LevelData {
    public short itemCount;
    /**
     * Record ids this level uses; markUsed and findById read this array.
     */
    public short[] ids;
    public short[][] itemLinks;
    /**
     * Extra record ids per item that markUsed also marks for loading; itemLinks are not marked.
     */
    public short[][] altLinks;
    public short valueCount;
    public int[] values;
    public short tileCount;
    public byte[] tileData;
    public byte[] tileFlags;
    public short[] tileOffsets;
    public short pathCount;
    public int[] pathValues;
    public short nameCount;
    public byte[] names;
    public byte[] nameFlags;
    public short[] nameOffsets;
    public short cellCount;
    public short[] cells;
    public short spriteCount;
    public short effectCount;
    public short[] spriteData;
    public short[] effectData;
    public short scriptCount;
    public byte[] scriptData;
    public short[] indexMap;
    public short[] state;
    /**
     * Shared Animation table that findById indexes, set through setFrames.
     */
    public static Animation[] frames;

    public static final void setFrames(Animation[] records) {
        frames = records;
    }

    /**
     * Drops the large arrays; counts, ids, link tables and offset tables stay.
     */
    public final void reset() {
        values = null;
        tileData = null;
        tileFlags = null;
        pathValues = null;
        names = null;
        nameFlags = null;
        cells = null;
        spriteData = null;
        effectData = null;
        scriptData = null;
    }

    /**
     * Reads the fields in a fixed order, each array preceded by its count; nothing marks field
     * boundaries, so this order must match the resource byte for byte.
     */
    public final void readFrom(DataInputStream in) throws Exception{
        itemCount = in.readShort();
        ids = new short[itemCount];
        indexMap = new short[itemCount];
        itemLinks = new short[itemCount][];
        altLinks = new short[itemCount][];


        for(int i = 0; i < itemCount; i++) {
            ids[i] = in.readShort();
            indexMap[i] = ids[i];
        }

        for(int i=0; i<itemCount; i++) {
            short len = in.readShort();
            itemLinks[i] = new short[len];
            for(int j=0; j<len; j++) {
                itemLinks[i][j]=in.readShort();
            }
        }

        for(int i=0; i<itemCount; i++) {
            // The alternate-link count is one signed byte, unlike the short item-link count.
            byte len = in.readByte();
            altLinks[i] = new short[len];
            for(int j=0; j<len; j++) {
                altLinks[i][j]=in.readShort();
            }
        }

        valueCount = in.readShort();
        values = new int[valueCount];

        for(int i=0; i<valueCount; i++) {
            values[i]=in.readInt();
        }
        tileCount = in.readShort();
        // Two bytes per tile.
        tileData = new byte[tileCount<<1];
        in.readFully(tileData);

        tileFlags = new byte[tileCount];
        in.readFully(tileFlags);
        tileOffsets = new short[tileCount+1];

        for(int i=0; i<tileOffsets.length; i++) {
            tileOffsets[i]=in.readShort();
        }
        pathCount = in.readShort();
        pathValues = new int[pathCount];

        for(int i=0; i<pathCount; i++) {
            pathValues[i]=in.readInt();
        }
        nameCount = in.readShort();

        names = new byte[nameCount];
        in.readFully(names);

        nameFlags = new byte[nameCount];
        in.readFully(nameFlags);
        nameOffsets = new short[nameCount+1];

        for(int i=0; i<nameOffsets.length; i++) {
            nameOffsets[i]=in.readShort();
        }
        cellCount = in.readShort();

        // Two shorts per cell.
        cells = new short[cellCount<<1];
        for(int i=0; i<cells.length; i++) {
            cells[i]=in.readShort();
        }
        spriteCount = in.readShort();
        effectCount = in.readShort();

        // Four shorts per sprite and per effect; all sprite entries come before all effect entries
        // in the stream.
        spriteData = new short[spriteCount<<2];
        effectData = new short[effectCount<<2];

        for(int i=0; i<spriteData.length; i++) {
            spriteData[i]=in.readShort();
        }

        for(int i=0; i<effectData.length; i++) {
            effectData[i]=in.readShort();
        }
        scriptCount = in.readShort();

        // Five bytes per script entry.
        scriptData = new byte[scriptCount*5];
        in.readFully(scriptData);

        // Allocates the zeroed state array; the copy it returns is discarded.
        copyState();
    }

    /**
     * Searches ids in order and returns the shared frame at the matching indexMap entry, which
     * readFrom fills with the id itself. An id that is not listed leaves i at itemCount, past the
     * end of both arrays, so callers must pass a listed id.
     */
    public final Animation findById(int id) {
        int i = 0;

        while(i < itemCount && ids[i] != id)
            i++;

        return frames[indexMap[i]];
    }

    /**
     * Allocates state as itemCount zeros on first use and returns a new array holding its values,
     * so callers can change the copy without touching state.
     */
    public final short[] copyState() {
        if(state == null) {
                state = new short[itemCount];
        }
        short[] copy = new short[itemCount];
        System.arraycopy(state, 0, copy, 0, itemCount);
        return copy;
    }

    /**
     * Sets bit id in the caller's bitset for each id and each alternate link; id 130 sets bit 2 of
     * word 2. The array needs at least maxId/64+1 words, and ids must not be negative.
     */
    public final void markUsed(long[] used) {
        for(int i = 0; i < ids.length; i++) {
            used[ids[i] / 64] |= 1L << (ids[i] % 64);
            for(int j = 0; j < altLinks[i].length; j++)
                used[altLinks[i][j] / 64] |= 1L << (altLinks[i][j] % 64);
        }
    }

    /**
     * Marks each GameData.dialogRefs entry of the level in a bitset, counts the set bits, then
     * lists them; duplicates collapse and the result is ascending, so refs {5,3,5} give [3,5].
     */
    public static final int[] collectUsedIds(int levelIdx) {
        Object usedIds = null;
        Object used = null;
        long[] bits = new long[GameData.objectCount / 64 + 1];
        for(int i = 0; i < bits.length; i++) {
            bits[i] = 0L;
        }

        for(int i = GameData.dialogRefs[levelIdx].length - 1; i >= 0; i--) {
            short idx = GameData.dialogRefs[levelIdx][i];
            bits[idx / 64] |= 1L << (idx % 64);
        }

        int ucount = 0;
        for(int i = 0; i < GameData.objectCount; i++) {
            if((bits[i / 64] & 1L << (i % 64)) != 0L)
                ucount++;
        }

        int[] tempIds = new int[ucount];
        int idx = 0;
        for(int i = 0; i < GameData.objectCount; i++) {
            if((bits[i / 64] & 1L << (i % 64)) != 0L)
                tempIds[idx++] = i;
        }

        return tempIds;
    }

    /**
     * Gives the same result as collectUsedIds for a valid index, built in one pass into an
     * objectCount-sized buffer and then trimmed; -1 yields null instead of an empty array.
     */
    public static final int[] getUsedIndices(int id) {
        if(id == -1) {
            return null;
        }
        long[] bits = new long[GameData.objectCount / 64 + 1];

        for(int i = GameData.dialogRefs[id].length - 1; i >= 0; i--) {
            short idx = GameData.dialogRefs[id][i];
            bits[idx / 64] |= 1L << (idx % 64);
        }

        int[] tempIds = new int[GameData.objectCount];
        int idx = 0;
        for(int i = 0; i < GameData.objectCount; i++) {
            if((bits[i / 64] & 1L << (i % 64)) != 0L)
                tempIds[idx++] = i;
        }

        int[] ids = new int[idx];
        System.arraycopy(tempIds, 0, ids, 0, idx);

        return ids;
    }

    /**
     * Resets each listed level that is loaded and every record any of them marks. Other
     * still-loaded levels are not checked, so a record they share is reset as well. records must
     * be non-null at every marked index.
     */
    public static final void unloadObjects(int[] ids, LevelData[] data, Animation[] records) {
        long[] vis = new long[records.length / 64 + 1];

        for(int i = 0; i < ids.length; i++) {
            if(data[ids[i]] != null) {
                data[ids[i]].markUsed(vis);
                data[ids[i]].reset();
            }
        }
        for(int i = 0; i < records.length; i++) {
            if((vis[i / 64] & 1L << (i % 64)) != 0L) {
                    records[i].reset();
            }
        }
    }

    /**
     * Fills data in place and returns it. The resource holds a level count, a record count, level
     * offsets, level blocks, record offsets, then record blocks. Each offset table has one extra
     * entry, so entry i+1 minus entry i is block i's length. ids is sorted in place, so the
     * caller's array changes order. Exceptions are printed and the stream is closed either way,
     * leaving whatever was read so far.
     */
    public static final LevelData[] loadLevels(String path, int[] ids, LevelData[] data, Animation[] records){

        DataInputStream dis=new DataInputStream("".getClass().getResourceAsStream(path));

        try{
            long[] visRecords = new long[records.length/64+1];
            int totalData=dis.readShort();
            int totalRecord=dis.readShort();
            int offset[]=new int[totalData+1];

            for(int i=0;i<offset.length;i++)
            {
                offset[i]=dis.readInt();
            }

            sortAscending(ids);

            // Load the selected levels' data
            for(int i=0,currId=0; i<data.length; i++) {
                // Walks the levels in order with currId on the next wanted id; the clamp keeps
                // currId a valid index, and since i only grows, the last id cannot match twice.
                // With ids {1,4}, blocks 1 and 4 are read and blocks 0, 2 and 3 are skipped.
                if(ids.length>0 && i==ids[currId]) {
                    data[i]=new LevelData();
                    data[i].readFrom(dis);
                    currId++;
                    if(currId>=ids.length-1) currId=ids.length-1;
                } else {
                    // The record offset table is read right after this loop, so data.length must
                    // reach totalData for the stream to line up.
                    if(i < totalData) {
                        dis.skipBytes(offset[(i+1)]-offset[i]);
                    }
                }
            }

            offset=new int[(totalRecord+1)];
            for(int i=0; i<offset.length; i++)
            {
                offset[i]=dis.readInt();
            }

            //mark used records
            for(int i=0; i<ids.length; i++)
            {
              // Every id must name a level read above, since its entry is used without a null
              // check.
              data[ids[i]].markUsed(visRecords);
            }

            // Load the used records, skipping the rest
            for(int i=0; i<records.length && i<offset.length-1; i++)
            {
                if((visRecords[i/64] & (1L << (i%64))) !=0L)
                {
                    records[i]=Animation.readFrom(dis);
                    // In fast mode, every loaded record is set to loop.
                    if(GameState.fastMode){
                        records[i].setLooped(true);
                    }
                }
                else
                {
                    dis.skipBytes(offset[(i+1)] - offset[i]);
                }
            }
        } catch (Exception e)
        {
                e.printStackTrace();
        } finally {
            try {
                dis.close();
            } catch (Exception e) {
            }
        }
        return data;
    }

    /**
     * Bubble sort in place: each pass carries the smallest remaining value down to slot i-1, so
     * {3,1,2} becomes {1,3,2} after the first pass and {1,2,3} after the second.
     */
    public static final void sortAscending(int array[])
    {
        for(int i=1; i<array.length; i++)
        {
           for(int j=array.length-1; j>=i; j--)
           {
              if (array[j]<array[j-1])
              {
                int tmp=array[j-1];
                array[j-1]=array[j];
                array[j]=tmp;
              }
           }
        }
    }
}
