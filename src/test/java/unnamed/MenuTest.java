/*
 * Drives the in-game and shop menus by emulated key presses, then reads the game's static fields.
 * All tests share one game and run in name order, each starting where the last left off. Most
 * return to play. g ends at the main menu, h re-enters play in the town beside the shop NPC, and i
 * to k start from there.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/** The in-game menu opened from play with the left soft key, then the town's shop and quest list. */
@RunWith(EmulatorRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	/**
	 * MENU and BACK are the negative soft-key codes; the number keys move and confirm.
	 */
	static final int L = Canvas.KEY_NUM4, R = Canvas.KEY_NUM6, U = Canvas.KEY_NUM2, D = Canvas.KEY_NUM8,
			OK = Canvas.KEY_NUM5, MENU = -6, BACK = -7;

	@BeforeClass
	public static void startAGame() {
		Emulator.startGame(MENU);
	}

	static void press(int... keys) {
		for (int i = 0; i < keys.length; i++) {
			Emulator.press(keys[i]);
		}
	}

	/**
	 * Paints the current menu into a new 240x320 image and returns the red byte of one pixel; test
	 * h also calls it only to force a paint.
	 */
	static int redAt(int x, int y) {
		Image shot = Image.createImage(240, 320);
		Frames.paint(shot.getGraphics());
		int[] px = new int[1];
		shot.getRGB(px, 0, 1, x, y, 1, 1);
		return px[0] >> 16 & 0xff;
	}

	@Test
	public void a_theLeftSoftKeyOpensTheStatusPageAndTheTabRowWraps() {
		press(MENU);
		assertEquals(20, GameState.gameMode);
		assertEquals(1, Frames.currentMenu);
		// A red of 0x6e, or 110, halved by the overlay is 55; the delta of 2 allows for rounding.
		assertEquals("the ground shows through the overlay at half", 0x6e / 2, redAt(200, 310), 2);
		press(R);
		assertEquals(2, Frames.currentMenu);
		// From tab 2, two lefts go through tab 1 and wrap round to the last tab, 6.
		press(L, L);
		assertEquals(6, Frames.currentMenu);
		press(BACK);
		assertEquals(4, GameState.gameMode);
	}

	@Test
	public void b_equippingNeedsTheLevelThenSwapsThePieceAndTheStats() {
		ItemStore.addItem(0, 4, 1); // a sword for level 25
		ItemStore.addItem(0, 6, 1); // leather armour for level 3: max HP +20, defence +6
		short[] a = GameState.player.attributes;
		// Level 3, as a[19]: enough for the armour, short of the sword's 25.
		a[19] = 3;
		int maxHp = a[1], defence = a[5];
		press(MENU, R, OK, R, OK); // items, equipment, the grid
		press(OK, OK);
		assertEquals("等级不足无法装备", Frames.message);
		assertEquals(0, ItemStore.equippedItems[0].itemId);
		press(BACK, R);
		assertEquals("compared with the cloth worn", 3, Frames.statDiff[5]);
		press(OK, OK);
		assertEquals(6, ItemStore.equippedItems[1].itemId);
		// The gains are the armour's values less those of the cloth taken off, hence below its
		// full +20 and +6.
		assertEquals(maxHp + 10, a[1]);
		assertEquals(defence + 3, a[5]);
		// The piece taken off, item 5, joins the end of the inventory.
		assertEquals(5, ((InventoryStack) ItemStore.inventory.lastElement()).itemId);
		press(BACK, BACK, BACK);
	}

	@Test
	public void c_aPotionHealsOnceAndIsRefusedAtFullHealth() {
		short[] a = GameState.player.attributes;
		ItemStore.addItem(1, 0, 2); // heals 50
		a[0] = 10;
		press(MENU, R, OK, OK, OK, OK); // items, potions, the grid, use, yes
		// One potion heals 50, from 10 to 60, leaving one of the two.
		assertEquals(60, a[0]);
		assertEquals(1, Emulator.bagCount(0));
		// With health at its maximum a[1], a second use is refused and the count stays at 1.
		a[0] = a[1];
		press(OK, OK);
		assertEquals("血量已满", Frames.message);
		assertEquals(1, Emulator.bagCount(0));
		press(BACK, BACK, BACK, BACK);
	}

	@Test
	public void d_aTierCostsTenPointsPerTierFromFivePerLevel() {
		// Level 1 gives 5 points, short of tier 1's 10; level 2 gives the 10 it needs.
		GameState.player.attributes[19] = 1;
		press(MENU, R, R, OK, OK, OK, OK); // skills, first skill, learn tier 1, confirm
		assertEquals("技能点不足", Frames.message);
		assertFalse(Frames.learned[0][1]);
		GameState.player.attributes[19] = 2;
		press(BACK, OK, OK, OK);
		assertTrue(Frames.learned[0][1]);
		press(BACK, BACK, BACK);
	}

	@Test
	public void e_anUpgradeCostsTenMaterialsPerLevelUpToLevelTen() {
		ItemStore.addItem(1, 8, 15);
		InventoryStack weapon = ItemStore.equippedItems[0];
		int attack = GameState.player.attributes[4];
		press(MENU, R, R, R, OK, OK, OK, OK, OK); // upgrade, material, yes, preview, yes
		// One upgrade takes 10 of the 15 stones and adds 5 attack.
		assertEquals(2, weapon.level);
		assertEquals(attack + 5, GameState.player.attributes[4]);
		assertEquals(5, Emulator.bagCount(8));
		// The 5 stones left fall short of the next upgrade's 10.
		press(BACK, OK, OK, OK, OK);
		assertEquals("玄铁石不足", Frames.message);
		// At the top level, 10, the upgrade is refused even with 205 stones, and the level stays.
		weapon.level = 10;
		ItemStore.addItem(1, 8, 200);
		press(BACK, OK, OK, OK, OK);
		assertEquals("已强化至满级", Frames.message);
		assertEquals(10, weapon.level);
		press(BACK, BACK, BACK);
		ItemStore.addItem(0, 0, 1); // two plain wooden swords
		ItemStore.addItem(0, 0, 1);
		press(MENU, R, OK, R, OK, R, R, OK, OK); // wear the first: the upgraded one goes last
		press(R, OK, OK);
		// The same stack object comes back, so its level 10 travels with it.
		assertTrue("the highlighted, upgraded sword", weapon == ItemStore.equippedItems[0]);
		press(BACK, BACK, BACK);
	}

	@Test
	public void f_aTicketIsSpentOnAPieceOfItsGrade() {
		ItemStore.addItem(1, 13, 1);
		int pieces = ItemStore.inventory.size();
		press(MENU, R, R, R, R, OK, OK, OK, OK, OK); // draw, ticket, yes, tier, yes
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Frames.state == 4;
			}
		}, 20000);
		Emulator.frames(1); // the paint that stops the spin adds the prize after setting state 4
		assertEquals(0, Emulator.bagCount(13));
		assertEquals(pieces + 1, ItemStore.inventory.size());
		assertEquals("1", ((InventoryStack) ItemStore.inventory.lastElement()).text(2));
		press(OK, BACK, BACK);
	}

	@Test
	public void g_optionsTurnTheMusicOffAndGoBackToTheMainMenu() {
		assertTrue(MusicPlayer.musicEnabled);
		// L from the status tab wraps to tab 6, the options; the third row down toggles the music.
		press(MENU, L, OK, D, D, D, OK);
		assertFalse(MusicPlayer.musicEnabled);
		// The next row leads back to the main menu once confirmed: gameMode 2 with no scene, mode
		// -1.
		press(D, OK, OK);
		assertEquals(2, GameState.gameMode);
		assertEquals(-1, GameState.mode);
	}

	@Test
	public void h_theTownNpcOpensTheShopThatBuysWithinTheMoneyAndSellsForHalf() {
		// The hero at the choice NPC's feet, in the town.
		GameState.enterScene(3, 200, 320, 1, false);
		ItemStore.ownedItems.removeAllElements();
		ItemStore.inventory.removeAllElements();
		// slot holds the money in these tests: 100 to start.
		GameState.player.slot = 100;
		GameState.switchState(4);
		Emulator.frames(3);
		Emulator.holdFire();
		assertEquals(4, GameState.gameMode);
		assertEquals(2, ScriptedEntity.menuCount);
		press(U, OK);
		assertEquals(10, Frames.currentMenu);
		press(OK, OK, OK); // buy, potions, the first (20 each)
		redAt(0, 0); // the icons draw after the scene change
		// Raising the count past the five that 100 buys at 20 each is refused; the purchase after
		// spends it all on five.
		press(R, R, R, R, R);
		assertEquals("金钱不足", Frames.message);
		press(BACK, OK);
		assertEquals(0, GameState.player.slot);
		assertEquals(5, Emulator.bagCount(0));
		GameState.player.slot = 300;
		press(BACK, BACK, R, OK, OK, R, R, OK); // three wooden swords (100 each)
		assertEquals(3, ItemStore.inventory.size());
		press(BACK, BACK, BACK, OK, U, OK, D, OK); // back in play, the NPC's menu again: sell
		press(OK, OK, R, R, R, R, R, R, OK);
		// Five potions sold at half of 20 bring 50.
		assertEquals(50, GameState.player.slot);
		assertEquals(0, Emulator.bagCount(0));
		press(BACK, BACK, R, OK, OK, OK); // one sword
		// One sword at half of 100 brings 50 more.
		assertEquals(100, GameState.player.slot);
		assertEquals(2, ItemStore.inventory.size());
		press(BACK, BACK, BACK);
		assertEquals(4, GameState.gameMode);
	}

	@Test
	public void i_theLastRowOpensTheQuestListAndBackReturnsToPlay() {
		Counters.progress[3] = 5;
		press(OK, OK);
		assertEquals(-4, Frames.currentMenu);
		assertEquals("quest 3 and the elder's 15", 2, Frames.saveEntries.length);
		assertEquals("任务3(未完成)", Frames.saveEntries[0][0]);
		press(BACK);
		assertEquals(4, GameState.gameMode);
	}

	@Test
	public void j_fifteenPiecesOnSaleFillTwoPages() {
		press(OK, U, OK, OK, R, OK); // buy, equipment: ids 0 to 14
		// Page indices start at 0, so two pages give a maximum of 1.
		assertEquals(1, Frames.maxPageIndex);
		press(D, D, D);
		assertEquals(1, Frames.pageIndex);
		press(BACK, BACK);
		assertEquals(4, GameState.gameMode);
	}

	@Test
	public void k_theNpcMenuTakesItsKeysAloneAndClosesAfterAChoice() {
		Sprite2 npc = ScriptedTest.find(109);
		assertEquals("closed after the shop", 0, npc.camp);
		press(OK);
		int y = GameState.player.posY;
		press(U);
		Emulator.frames(5);
		assertEquals(0, ScriptedEntity.menuCursor);
		assertEquals("the hero stays put", y, GameState.player.posY);
		press(BACK);
		assertEquals(0, npc.camp);
		assertEquals("the map view stays shut", 4, GameState.gameMode);
		press(U);
		assertTrue("free again, the hero jumps", GameState.player.posY < y);
	}
}
