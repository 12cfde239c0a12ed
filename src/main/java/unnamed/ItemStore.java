/*
 * Holds the player's items in static vectors. Type 0 items sit in inventory and can be equipped
 * into five slots. Type 1 items sit in ownedItems and are stacked by id and used up. Equipping
 * moves a stack between inventory and a slot and keeps statBonuses equal to the summed stats of
 * the gear equipped there, framed by drainStats and regenStats on the player. The collect and
 * filter methods all clear and refill shared result vectors and share filteredCount, so each call
 * replaces the previous result. clearAll empties everything without touching player attributes.
 */
package unnamed;

import java.util.Vector;

public final class ItemStore {

	public static Vector ownedItems = new Vector();
	public static Vector inventory = new Vector();
	/**
	 * The slot index comes from itemCategory, which always returns 0..4.
	 */
	public static InventoryStack[] equippedItems = { null, null, null, null, null };
	public static int[] statBonuses = new int[14];
	public static Vector filteredItems = new Vector();
	public static Vector filteredByLevel = new Vector();
	public static int filteredCount = 0;
	public static Vector pendingItems = new Vector();

	public static final void addItem(int itemType, int itemId, int amount) {
		InventoryStack newItem = InventoryStack.create(itemType, itemId, amount);
		// Type 0 stacks are always appended, so equal ids can appear more than once. Types other
		// than 0 and 1 are ignored.
		if (itemType == 0) {
			inventory.addElement(newItem);
		}
		else if (itemType == 1) {
			InventoryStack existing;
			for (int i = 0; i < ownedItems.size(); i++) {
				existing = (InventoryStack) ownedItems.elementAt(i);
				if (existing.itemId == newItem.itemId) {
					existing.count += amount; // If the item is equal to a current one, just increase that's counter
					ownedItems.setElementAt(existing, i);
					return;
				}
			}
			ownedItems.addElement(newItem);
		}
	}

	public static final InventoryStack getItem(int itemType, int itemIndex) {
		return ((itemType == 0) ? (InventoryStack) inventory.elementAt(itemIndex) : (InventoryStack) ownedItems.elementAt(itemIndex));
	}

	public static final void addStatBonus(byte statId, int bonusValue) {
		// The loop acts only when statId lies in 0..13, and it updates both the bonus total and
		// the player's attribute.
		for (int i = 0; i < 14; i++) {
			if (statId == i) {
				statBonuses[i] += bonusValue;
				GameState.player.attributes[i] += bonusValue;
				break;
			}
		}  
	}

	public static final int itemCategory(int itemId) {
		// Column 3 of itemStats maps 0→0, 1→1, 2→3 and 3→4, and every other value maps to slot 2.
		switch (ItemTable.itemStats[itemId][3]) {
			case 0: return 0;
			case 1: return 1;
			case 2: return 3;
			case 3: return 4;
		}
		return 2;
	}

	public static final int filterInventory(int category, boolean limited) {
		filteredItems.removeAllElements();
		filteredCount = 0;
		InventoryStack item;
		for (int i = 0; i < inventory.size(); i++) {
			item = (InventoryStack) inventory.elementAt(i);
			// With limited false this keeps items of the given category; with limited true it
			// keeps all the others.
			if (itemCategory(item.itemId) == category && !limited) {
				filteredItems.addElement(item);
				filteredCount++;
			}
			else if (itemCategory(item.itemId) != category && limited) {
				filteredItems.addElement(item);
				filteredCount++;
			}
		}
		return filteredCount;
	}

	public static final boolean equipItem(int itemIndex) {
		InventoryStack inventoryItem = ItemStore.getItem(0, itemIndex);
		// The item is refused when its column-2 requirement exceeds attribute 19 while
		// Counters.limitEnabled is on.
		if (ItemTable.itemStats[inventoryItem.itemId][2] > GameState.player.attributes[19] && Counters.limitEnabled) {
			return false;
		} 
		else {
			// Slot 3 swaps items without touching statBonuses or the player's stats.
			if (itemCategory(inventoryItem.itemId) == 3) {
				if (equippedItems[itemCategory(inventoryItem.itemId)] != null) {
					inventory.addElement(equippedItems[itemCategory(inventoryItem.itemId)]);
					equippedItems[itemCategory(inventoryItem.itemId)] = null;
				}
				equippedItems[itemCategory(inventoryItem.itemId)] = inventoryItem;
				inventory.removeElementAt(itemIndex);
			} 
			else {
				// The stats are drained before the bonuses change and regenerated after, so the
				// player's attributes are rebuilt from the new totals.
				GameState.player.drainStats();
				if (ItemStore.equippedItems[itemCategory(inventoryItem.itemId)] != null) {
					for (int i = 0; i < 14; i++) {
						ItemStore.statBonuses[i] -= ItemStore.equippedItems[itemCategory(inventoryItem.itemId)].stats[i];
					}
					// The old item is appended at the end of the vector, so itemIndex still points
					// at the new item when it is removed next.
					inventory.addElement(ItemStore.equippedItems[itemCategory(inventoryItem.itemId)]);
					ItemStore.equippedItems[itemCategory(inventoryItem.itemId)] = null;
				}
				ItemStore.equippedItems[itemCategory(inventoryItem.itemId)] = inventoryItem;
				inventory.removeElementAt(itemIndex);
				for (int i = 0; i < 14; i++) {
					ItemStore.statBonuses[i] += inventoryItem.stats[i];
				}
				GameState.player.regenStats();
			}
			return true;
		}
	}

	public static final int unequipItem(int equipType) {
		// The slot must be filled, because equippedItem.stats is read without a check.
		InventoryStack equippedItem = equippedItems[equipType];
		GameState.player.drainStats();
		for (int i = 0; i < 14; i++) {
			statBonuses[i] -= equippedItem.stats[i];
		}
		inventory.addElement(equippedItem);
		equippedItems[equipType] = null;
		GameState.player.regenStats();
		// The returned item was appended, so its index is the last one.
		return inventory.size() - 1;
	}

	public static final int itemKind(int itemId) {
		// Column 3 of bagStats values 0..4 map to themselves, and anything else counts as kind 4.
		switch (ItemTable.bagStats[itemId][3]) {
			case 0: return 0;
			case 1: return 1;
			case 2: return 2;
			case 3: return 3;
			case 4: return 4;
		}
		return 4;
	}

	public static final int collectByLevel(byte itemClass, byte param2, boolean param3) {
		filteredByLevel.removeAllElements();
		filteredCount = 0;
		InventoryStack collectedItem;
		int i;
		if (itemClass == 0) {
			for (i = 0; i < ItemTable.itemRows.length; i++) {
				// Column 2 of each row is parsed as a decimal integer, and a non-numeric entry
				// throws NumberFormatException. The new stacks are fresh copies of count 1, not
				// owned items.
				if (Integer.parseInt(ItemTable.itemRows[i][2]) == param2) {
					collectedItem = InventoryStack.create(itemClass, i, 1);
					filteredByLevel.addElement(collectedItem);
					filteredCount++;
				}
			}
		} 
		else if (itemClass == 1) {
			for (i = 0; i < ItemTable.bagRows.length; i++) {
				collectedItem = InventoryStack.create(itemClass, i, 1);
				// With param3 set, only the first 12 bag rows are collected.
				if (!param3 || i < 12) {
					filteredByLevel.addElement(collectedItem);
					filteredCount++;
				}
			}
		}
		return filteredCount;
	}

	public static final int collectByType(int subclass, int itemClass, boolean param3) {
		filteredItems.removeAllElements();
		filteredCount = 0;
		InventoryStack collectedItem;
		int i;
		if (itemClass == 0) {
			// Builds one stack for each index i below the length of the subclass list, using i
			// itself as the item id, and param3 picks category 3 or everything else.
			for (i = 0; i < ItemTable.shopEquipIds[subclass].length; i++) {
				collectedItem = InventoryStack.create(itemClass, i, 1);
				if (param3) {
					if (itemCategory(collectedItem.itemId) == 3) {
						filteredItems.addElement(collectedItem);
						filteredCount++;
					}
				} 
				else if (itemCategory(collectedItem.itemId) != 3) {
					filteredItems.addElement(collectedItem);
					filteredCount++;
				}
			}
		} 
		else if (itemClass == 1) {
			for (i = 0; i < ItemTable.shopBagIds[subclass].length; i++) {
				collectedItem = InventoryStack.create(itemClass, i, 1);
				if (param3) {
					if (itemKind(collectedItem.itemId) == 4) {
						filteredItems.addElement(collectedItem);
						filteredCount++;
					}
				} 
				else if (itemKind(collectedItem.itemId) != 4) {
					filteredItems.addElement(collectedItem);
					filteredCount++;
				}
			}
		}
		return filteredCount;
	}

	public static final int collectByClass(int itemKind, short itemType, boolean limited) {
		filteredItems.removeAllElements();
		filteredCount = 0;
		for (int i = 0; i < ownedItems.size(); i++) {
			InventoryStack item = (InventoryStack) ownedItems.elementAt(i);
			// When limited is on, itemType 4 excludes ids 10 and 11 and itemType 5 excludes all
			// ids up to 11; other itemTypes exclude nothing beyond the kind match.
			if ((!limited || ((item.itemId != 10 && item.itemId != 11) || itemType != 4) && (item.itemId > 11 || itemType != 5)) && itemKind(item.itemId) == itemKind) {
				filteredItems.addElement(item);
				filteredCount++;
			}
		}
		return filteredCount;
	}

	public static final void useItem(int itemIndex) {
		InventoryStack bagItem = getItem(1, itemIndex);
		// In mode 3, item 7 returns before anything is consumed. Otherwise it starts a scene
		// change and then is used up like any other item.
		if (bagItem.itemId == 7) {
			if (GameState.mode == 3) {
				return;
			}
			Camera.hasBounds = false;
			GameState.enterScene(3, 104, 216, 1, false);
		}
		// Only stat entries 0 and 2 apply, and clampStats then bounds the results.
		GameState.player.attributes[0] += bagItem.stats[0];
		GameState.player.attributes[2] += bagItem.stats[2];
		GameState.player.clampStats();
		bagItem.count--;
		if (bagItem.count > 0) {
			ownedItems.setElementAt(bagItem, itemIndex);
		} 
		else {
			ownedItems.removeElementAt(itemIndex);
		}
	}

	public static final int itemPrice(int itemType, int itemId) {
		switch (itemType) {
			case 0: return ItemTable.itemStats[itemId][1];
			case 1: return ItemTable.bagStats[itemId][1];
		}
		// Types other than 0 and 1 give -1.
		return -1;
	}

	public static final boolean sameStats(int[] left, int[] right) {
		for (int i = 0; i < 14; i++) {
			if (left[i] != right[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Empties every list, slot and bonus. filteredCount and player attributes are left unchanged.
	 */
	public static final void clearAll() {
		ownedItems.removeAllElements();
		inventory.removeAllElements();

		filteredItems.removeAllElements();
		filteredByLevel.removeAllElements();

		pendingItems.removeAllElements();
		
		for (int i = 0; i < equippedItems.length; i++) {
			equippedItems[i] = null;
		}
		
		for (int i = 0; i < statBonuses.length; i++) {
			statBonuses[i] = 0;
		}
		
	}
}
