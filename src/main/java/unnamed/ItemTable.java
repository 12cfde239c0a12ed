package unnamed;

/**
 * Item data. Equipment (item class 0, itemStats) and bag items (class 1, bagStats) have one row
 * per id: [0] icon (animation of the icon object), [1] price, [2] hero level needed to equip it
 * (equipment only), [3] equipment slot code (0 weapon, 1 armour, 2 accessory, 4 bracer) or bag kind
 * (0 usable, 4 material or key), [4..17] the 14 stats of its InventoryStack. Their texts are the
 * strings of text banks EQUIP_TEXTS (name, description, grade per id) and BAG_TEXTS (name,
 * description per id) of GameData.textTable, in id order.
 */
public final class ItemTable {
	public static final int EQUIP_TEXTS = 1;
	public static final int BAG_TEXTS = 2;

	public static int[][] itemStats = {
		// Weapons: attack (stats[4]) and crit (stats[6])
		{ 0, 100, 1, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 1, 300, 3, 0, 0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 2, 800, 8, 0, 0, 0, 0, 0, 20, 0, 2, 0, 0, 0, 0, 0, 0, 0 },
		{ 3, 2000, 15, 0, 0, 0, 0, 0, 35, 0, 4, 0, 0, 0, 0, 0, 0, 0 },
		{ 4, 5000, 25, 0, 0, 0, 0, 0, 60, 0, 8, 0, 0, 0, 0, 0, 0, 0 },
		// Armour: max HP (stats[1]) and defence (stats[5])
		{ 5, 100, 1, 1, 0, 10, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 6, 300, 3, 1, 0, 20, 0, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 7, 800, 8, 1, 0, 40, 0, 0, 0, 12, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 8, 2000, 15, 1, 0, 80, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 9, 5000, 25, 1, 0, 150, 0, 0, 0, 35, 0, 0, 0, 0, 0, 0, 0, 0 },
		// Bracers: max MP (stats[3]) and crit
		{ 10, 80, 1, 4, 0, 0, 0, 10, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0 },
		{ 11, 250, 3, 4, 0, 0, 0, 20, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0 },
		{ 12, 700, 8, 4, 0, 0, 0, 40, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0 },
		{ 13, 1800, 15, 4, 0, 0, 0, 70, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0 },
		{ 14, 4500, 25, 4, 0, 0, 0, 120, 0, 0, 8, 0, 0, 0, 0, 0, 0, 0 },
		// Accessories 15 to 19 keep their effect value in stats[id - 15]; 20 has none
		{ 15, 1000, 5, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 16, 1000, 5, 2, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 17, 2000, 10, 2, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 18, 2000, 10, 2, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 19, 4000, 20, 2, 0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 20, 50, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

	public static int[][] bagStats = {
		// HP potions restore stats[0], MP potions stats[2]
		{ 21, 20, 0, 0, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 22, 60, 0, 0, 150, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 23, 150, 0, 0, 400, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 24, 120, 0, 0, 100, 0, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 25, 20, 0, 0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 26, 60, 0, 0, 0, 0, 80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 27, 150, 0, 0, 0, 0, 200, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		// 7 the return scroll
		{ 28, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		// 8 and 9 upgrade the weapon and the armour, 10 is the demon key, 11 a trophy
		{ 29, 30, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 30, 30, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 31, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 32, 10, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		// Prize tickets: 12 draws a bag item, 13 to 16 equipment of grade 1 to 4
		{ 33, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 34, 300, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 35, 800, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 36, 2000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 37, 5000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

	/** [id] name, description and grade of equipment id. */
	public static String[][] itemRows = rows(EQUIP_TEXTS, itemStats.length, 3);
	/** [id] name and description of bag item id. */
	public static String[][] bagRows = rows(BAG_TEXTS, bagStats.length, 2);
	/** Equipment names, for BattleHero's item counts. */
	public static String[] equipNames = names();
	/** Per shop, the equipment ids it sells. */
	public static short[][] shopEquipIds = { { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 } };
	/** Per shop, the bag item ids it sells. */
	public static short[][] shopBagIds = { { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 } };
	/** Item ids per hero class; BattleHero.resetBattle equips entries 3 (weapon) and 5 (armour). */
	public static short[][] classItems = { { 0, 5, 10, 0, 20, 5 } };
	/** [role][stat][4] cubic factors of the hero's stats per level (kk.bin table A). */
	public static short[][][] roleStats = StageLoader.statCoefficients;

	private static String[][] rows(int bank, int count, int width) {
		String[][] rows = new String[count][width];
		for (int i = 0; i < count; i++) {
			for (int j = 0; j < width; j++) {
				rows[i][j] = GameData.textTable[bank][i * width + j];
			}
		}
		return rows;
	}

	private static String[] names() {
		String[] names = new String[itemRows.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = itemRows[i][0];
		}
		return names;
	}
}
