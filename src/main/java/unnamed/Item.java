package unnamed;

/**
 * One entry of BattleHero's own inventory: data holds the category, the item id, the count and
 * the serial. Category 1 items stack and are keyed by category << 12 | id; equipment (the other
 * categories) is keyed by its serial, so two pieces of one id are kept apart.
 */
public final class Item {
	public short[] data = new short[4];

	/** Null when the category's table has no row id. */
	public static final Item create(short category, short id) {
		if (id < 0 || id >= (category == 1 ? ItemTable.bagRows.length : ItemTable.equipNames.length)) {
			return null;
		}
		Item item = new Item();
		item.data[0] = category;
		item.data[1] = id;
		return item;
	}

	public final short getKey() {
		if (data[0] == 1) {
			return (short) (data[0] << 12 | data[1]);
		}
		return data[3];
	}

	public final void setSerial(int serial) {
		data[3] = (short) serial;
	}

	public final String getName() {
		if (data[0] == 1) {
			return ItemTable.bagRows[data[1]][0];
		}
		return ItemTable.equipNames[data[1]];
	}

	public final short getCount() {
		return data[2];
	}

	/** The same kind of item: same category and id. */
	public static final boolean matches(Item a, Item b) {
		return a.data[0] == b.data[0] && a.data[1] == b.data[1];
	}
}
