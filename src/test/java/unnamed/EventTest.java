package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.GameMIDlet;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/** The town's events: the lantern's timed animation, the crate's impact, the elder's quest. */
@RunWith(EmulatorRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventTest {

	@BeforeClass
	public static void startAGame() {
		Emulator.startGame(-7);
	}

	/** Enters the town with the hero at x; play is held meanwhile. */
	static void enterTown(int x) {
		GameState.switchState(2);
		Emulator.frames(2);
		GameState.enterScene(3, x, 320, 1, false);
		GameState.switchState(4);
		Emulator.frames(3);
	}

	static Sprite2 find(int typeId) {
		for (int i = GameState.firstActive; i != -1; i = GameState.nextIndex[i]) {
			if (GameState.actors[i].typeId == typeId) {
				return GameState.actors[i];
			}
		}
		return null;
	}

	@Test
	public void a_theLanternBlinksThenTheCrateThatWaitedIsPushedEachOnce() {
		enterTown(430);
		final Sprite2 lantern = find(38), crate = find(39);
		assertTrue(lantern.timedActive);
		assertEquals(1, lantern.actionId);
		assertFalse("the crate waits while the lantern blinks", crate.finished);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return crate.finished;
			}
		}, 8000);
		assertEquals(0, lantern.actionId);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return !crate.impactActive;
			}
		}, 3000);
		// 2 pixels a tick for 32: the step that uses the distance up ends the push.
		assertEquals(410 - 30, crate.posX >> 8);
		Emulator.frames(5);
		assertFalse(lantern.timedActive || crate.impactActive);
		assertEquals(0, Progress.timedAnimCount + Progress.impactCount);
	}

	/** Opens the quest list from the town NPC's last row, with the hero at its feet. */
	static String[][] questList() {
		GameState.player.posX = 200 << 8;
		Emulator.frames(2);
		Emulator.holdFire();
		Emulator.press(Canvas.KEY_NUM5);
		String[][] list = Frames.saveEntries;
		Emulator.press(-7);
		return list;
	}

	@Test
	public void b_theElderGivesQuest15WhichTenOfBagItem1Fulfil() {
		enterTown(200);
		assertEquals("任务15(未完成)", questList()[0][0]);
		GameMIDlet.gameState.keyPressed(Canvas.KEY_NUM6);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.bagCount(1) == 10;
			}
		}, 8000);
		GameMIDlet.gameState.keyReleased(Canvas.KEY_NUM6);
		assertEquals("任务15(未提交)", questList()[0][0]);
	}
}
