package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import game.GameMIDlet;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * The scripted objects as a player meets them: from the first field through the entrance to the
 * valley (pickups, the key door, the stronghold) and on to the town's cut-scene; then a new game.
 */
@RunWith(EmulatorRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptedTest {

	@BeforeClass
	public static void startAGame() {
		Emulator.startGame(-7);
	}

	/** Puts the hero at x on the ground, facing right, with the view on it. */
	static void standAt(int x) {
		GameState.player.posX = x << 8;
		GameState.player.setFacing(1);
		Camera.setCenter(x, 160);
		Camera.updateCamera(false);
		Emulator.frames(3);
	}

	/** The first active actor of the type kind, null if there is none. */
	static Sprite2 find(int kind) {
		for (int i = GameState.firstActive; i != -1; i = GameState.nextIndex[i]) {
			if (GameData.tileFlags[GameState.actors[i].typeId] == kind) {
				return GameState.actors[i];
			}
		}
		return null;
	}

	/** Fire at an entrance, yes to its prompt, then the fade and the other scene. */
	static void enterThrough(int x, int scene) {
		standAt(x);
		Emulator.press(Canvas.KEY_NUM5);
		assertEquals(15, GameState.gameMode);
		Emulator.press(Canvas.KEY_NUM5);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return GameState.mode == GameState.currentMap;
			}
		}, 3000);
		Emulator.frames(2);
		assertEquals(scene, GameState.mode);
		assertEquals(4, GameState.gameMode);
		assertEquals("at the hero row", 40, GameState.player.posX >> 8, 8);
	}

	@Test
	public void a_theEntranceAsksThenLeadsToTheValley() {
		standAt(880);
		Emulator.press(Canvas.KEY_NUM5);
		assertEquals(15, GameState.gameMode);
		Emulator.press(-7);
		assertEquals("no keeps the hero here", 0, GameState.mode);
		enterThrough(900, 6);
	}

	@Test
	public void b_pickupsFillTheBagAndThePurse() {
		int gold = GameState.player.slot;
		standAt(120);
		assertEquals(1, Emulator.bagCount(0));
		assertEquals("小还丹", ((String[]) GameState.player.messages.elementAt(0))[0]);
		standAt(150);
		assertTrue(GameState.player.slot > gold);
	}

	@Test
	public void c_theKeyDoorStopsTheHeroOpensWithTheKeyAndLetsHimThrough() {
		standAt(290);
		assertEquals(1, Emulator.bagCount(10));
		GameMIDlet.gameState.keyPressed(Canvas.KEY_NUM6);
		Emulator.frames(30);
		GameMIDlet.gameState.keyReleased(Canvas.KEY_NUM6);
		assertEquals("held at the shut door at 360", 343, GameState.player.posX >> 8);
		// A jump toward it lands on the near side.
		GameMIDlet.gameState.keyPressed(Canvas.KEY_NUM6);
		Emulator.press(Canvas.KEY_NUM2);
		Emulator.frames(40);
		GameMIDlet.gameState.keyReleased(Canvas.KEY_NUM6);
		assertEquals("the jump leaves him at the shut door", 343, GameState.player.posX >> 8);
		Sprite2 door = find(107);
		Emulator.press(Canvas.KEY_NUM5);
		assertEquals(1, door.camp);
		assertEquals(0, Emulator.bagCount(10));
		assertTrue(ScriptedEntity.levelCleared[1]);
		// On through the doorway, short of the orb at 470 that test d wants still waiting.
		GameMIDlet.gameState.keyPressed(Canvas.KEY_NUM6);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return GameState.player.posX >> 8 > 350;
			}
		}, 3000);
		GameMIDlet.gameState.keyReleased(Canvas.KEY_NUM6);
	}

	@Test
	public void d_shotsAimAtTheHeroAndTheOrbWaitsForItToComeNear() {
		standAt(680);
		Sprite2 orb = find(211);
		assertEquals("210 pixels from the hero the orb waits", 0, orb.camp);
		// The turret fires 30 ticks after it appears; its spark aims down at the hero below.
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return find(4) != null && find(4).velY != 0;
			}
		}, 3000);
		Sprite2 shot = find(4);
		assertTrue(shot instanceof ScriptedEntity);
		assertTrue(shot.velX > 0 && shot.velY > 4 * shot.velX);
		standAt(520);
		assertEquals(1, orb.camp);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return find(211) == null;
			}
		}, 2000);
	}

	@Test
	public void e_theStrongholdFallsAfterFiveHits() {
		standAt(760);
		Sprite2 hold = find(503);
		assertTrue(ScriptedEntity.locked);
		assertEquals(1, ScreenEffects.activeEffects[14]);
		for (int hit = 1; hit <= 5; hit++) {
			assertFalse(ScriptedEntity.levelCleared[2]);
			// What a hero's attack frame does to a stronghold it reaches.
			hold.setFlag(1074790400);
			Emulator.frames(2);
			assertEquals(5 - hit, ScreenEffects.progressValue);
		}
		assertTrue(ScriptedEntity.levelCleared[2]);
		assertEquals(0, ScreenEffects.activeEffects[14]);
		assertTrue((MapView.rowBuffers[0][3] & 0x20) != 0);
		Emulator.frames(12);
		assertFalse("the camera zones are free again", ScriptedEntity.locked);
		assertNull(find(503));
		enterThrough(920, 3);
	}

	@Test
	public void f_theCutSceneRunsToItsEndOnce() {
		Sprite2 elder = null;
		for (int i = GameState.firstActive; i != -1; i = GameState.nextIndex[i]) {
			if (GameState.actors[i].classIndex >= 0 && GameState.groupFor(GameState.actors[i].classIndex) >= 0) {
				elder = GameState.actors[i];
			}
		}
		standAt(100);
		assertTrue(GameState.scriptGroup >= 0);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return GameState.scriptTime == 4;
			}
		}, 2000);
		// Keyframes at times 0 (x 420) and 8 (x 160): halfway at time 4.
		assertEquals(290, elder.posX >> 8, 25);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return GameState.scriptTime == 10;
			}
		}, 2000);
		assertEquals("勇士，你终于来了！", ((String[]) elder.messages.elementAt(0))[0]);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return GameState.scriptGroup < 0;
			}
		}, 8000);
		assertEquals(160, elder.posX >> 8);
		assertEquals(-1, elder.keyframeIndex);
		Emulator.frames(5);
		assertTrue("the hero is still in the box, the scene does not start again", GameState.scriptGroup < 0);
	}

	/** On the way: a piece he may wear in the town, ten 玄铁石 (one upgrade) in the valley, a ticket in the field. */
	@Test
	public void g_theWayHoldsAPieceToWearStonesForAnUpgradeAndAPrizeTicket() {
		standAt(300);
		InventoryStack piece = (InventoryStack) ItemStore.inventory.lastElement();
		assertTrue(ItemTable.itemStats[piece.itemId][2] <= GameState.player.attributes[19]);
		for (int scene = 6; scene >= 0; scene -= 6) {
			GameState.switchState(2);
			Emulator.frames(2);
			GameState.enterScene(scene, 40, 320, 1, true);
			GameState.switchState(4);
			standAt(scene == 6 ? 618 : 400);
		}
		assertEquals(10, Emulator.bagCount(8));
		assertEquals(1, Emulator.bagCount(12));
	}

	@Test
	public void h_aNewGameAfterTheOptionsReturnToTheMainMenuStartsAfresh() {
		int[] toMainMenu = { -6, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8,
				Canvas.KEY_NUM8, Canvas.KEY_NUM5, Canvas.KEY_NUM5 };
		for (int i = 0; i < toMainMenu.length; i++) {
			Emulator.press(toMainMenu[i]);
		}
		assertEquals(2, GameState.gameMode);
		Emulator.press(Canvas.KEY_NUM5);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return GameState.mode == 0 && GameState.gameMode == 4;
			}
		}, 10000);
		assertNull("the stronghold's mark is gone from the map", MapView.rowBuffers[0]);
		enterThrough(900, 6);
		assertFalse(ScriptedEntity.levelCleared[2]);
	}
}
