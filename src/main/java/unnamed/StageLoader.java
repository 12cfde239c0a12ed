/*
 * Reads one binary resource in a single pass into nested short arrays. The readers must run in
 * this order because each consumes its own section of the same stream, and every section begins
 * with a big-endian short count. Only the first two sections are stored in static fields.
 */
package unnamed;

import java.io.DataInputStream;

public final class StageLoader {
	 public static short[][][] statCoefficients;
	 public static short[][][] menuLayouts;
	
	public static final void loadAll() {
		DataInputStream is = null;
		// Any failure, including a missing resource or a negative count, is printed and ends
		// loading; fields already assigned keep their values.
		try {
			is = new DataInputStream("".getClass().getResourceAsStream(
					"/bin/kk.bin"));
			statCoefficients = readLayerA(is);
			menuLayouts = readLayerB(is);
			readLayerC(is);
			readSmallTable(is);
			readLayerE(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Layout: group count, then for each group a record count followed by that many records of
	 * four shorts.
	 */
	private static short[][][] readLayerA(DataInputStream is) throws Exception {
		int len = is.readShort();
		short[][][] data = new short[len][][];
		for (int i = 0; i < len; i++) {
			short len2 = is.readShort();
			short[][] data2 = new short[len2][];
			for (int j = 0; j < len2; j++) {
				short[] data3 = new short[4];
				for (int k = 0; k < 4; k++)
					data3[k] = is.readShort();
				data2[j] = data3;
			}
			data[i] = data2;
		}
		return data;
	}

	/**
	 * Same layout as readLayerA, but with 14 shorts per record.
	 */
	private static short[][][] readLayerB(DataInputStream is) throws Exception {
		int len = is.readShort();
		short[][][] data = new short[len][][];
		for (int i = 0; i < len; i++) {
			short len2 = is.readShort();
			short[][] data2 = new short[len2][];
			for (int j = 0; j < len2; j++) {
				short[] data3 = new short[14];
				// For example, an angle of -90 is stored as 270; a value below -360 stays negative
				// after the single addition.
				for (int k = 0; k < 14; k++){
					data3[k] = is.readShort();
					// 第5个值为角度，负数转为正角度
					if (k == 4 && data3[k] < 0) data3[k] += 360;
				}
				
				data2[j] = data3;
			}
			data[i] = data2;
		}
		return data;
	}

	/**
	 * Same layout, with five shorts per record.
	 */
	private static short[][][] readLayerC(DataInputStream is) throws Exception {
		int len = is.readShort();
		short[][][] data = new short[len][][];
		for (int i = 0; i < len; i++) {
			short len2 = is.readShort();
			short[][] data2 = new short[len2][];
			for (int j = 0; j < len2; j++) {
				short[] data3 = new short[5];
				for (int k = 0; k < 5; k++)
					data3[k] = is.readShort();
				data2[j] = data3;
			}
			data[i] = data2;
		}
		return data;
	}

	/**
	 * Each entry holds a short n followed by 2n signed bytes, widened to shorts in the range
	 * -128..127.
	 */
	private static short[][] readSmallTable(DataInputStream is) throws Exception {
		int len = is.readShort();
		short[][] data = new short[len][];
		for (int i = 0; i < len; i++) {
			short[] data2 = new short[is.readShort() << 1];
			for (int j = 0; j < data2.length; j++) {

				data2[j] = is.readByte();

				data[i] = data2;
			}
		}
		return data;
	}

	/**
	 * Same layout, with three shorts per record.
	 */
	private static short[][][] readLayerE(DataInputStream is) throws Exception {
		int len = is.readShort();
		short[][][] data = new short[len][][];
		for (int i = 0; i < len; i++) {
			short len2 = is.readShort();
			short[][] data2 = new short[len2][];
			for (int j = 0; j < len2; j++) {
				System.out.println("");
				short[] data3 = new short[3];
				for (int k = 0; k < 3; k++)
					data3[k] = is.readShort();
				data2[j] = data3;
			}
			data[i] = data2;
		}
		return data;
	}

}
