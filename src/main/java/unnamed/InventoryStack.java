package unnamed;

/**
 * One item: an equipment piece (kind 0) or a stack of a bag item (kind 1), filled from the
 * ItemTable row of its kind and id. Pieces start at upgrade level 1.
 */
public final class InventoryStack {
	public int kind;
	public int itemId;
	public int count;
	/** Indexed like the hero's attributes; accessories keep their effect values here. */
	public int[] stats = new int[14];
	public int level;
	/** Animation of the icon object (GameData.cursorObjectIndex). */
	public int iconIndex;

	public static final InventoryStack create(int kind, int itemId, int count) {
		int[] row = kind == 0 ? ItemTable.itemStats[itemId] : ItemTable.bagStats[itemId];
		InventoryStack item = new InventoryStack();
		item.kind = kind;
		item.itemId = itemId;
		item.count = count;
		item.level = 1;
		item.iconIndex = row[0];
		System.arraycopy(row, 4, item.stats, 0, item.stats.length);
		return item;
	}

	/** Text n: 0 the name, 1 the description, 2 the grade (equipment only, an integer). */
	public final String text(int n) {
		return kind == 0 ? ItemTable.itemRows[itemId][n] : ItemTable.bagRows[itemId][n];
	}
}
