/*
 * Runs the game MIDlet inside the emulator and drives it with simulated key presses, checking
 * static game fields after each step. Startup happens once, in startMidlet, before any test. Tests
 * run in name order, so a_ inspects the key mapping while the game is live, and b_ runs last
 * because it ends the MIDlet. Each step in b_ polls a condition with a timeout instead of
 * sleeping.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.GameMIDlet;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.runner.RunWith;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@RunWith(EmulatorRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	@BeforeClass
	public static void startMidlet() {
		Emulator.start();
	}

	@Test
	public void a_keyCodesMapToMasksNumberKeysFirst() {
		GameState canvas = GameMIDlet.gameState;
		// -6 is the left soft key (see the sound prompt below) and -7 the right one; each maps to
		// its own high bit.
		assertEquals(4096, canvas.keyMask(-6));
		assertEquals(8192, canvas.keyMask(-7));
		// MicroEmulator gives 2/4/6/8 no game action, and 1/3/7/9 game actions A-D.
		assertEquals(1, canvas.keyMask(Canvas.KEY_NUM2));
		assertEquals(8, canvas.keyMask(Canvas.KEY_NUM6));
		// Key 5 sets two bits, 16384 (the same mask as FIRE) and 128, so one press counts as both.
		assertEquals(16384 | 128, canvas.keyMask(Canvas.KEY_NUM5));
		assertEquals(32, canvas.keyMask(Canvas.KEY_NUM1));
		assertEquals(512, canvas.keyMask(Canvas.KEY_NUM9));
		assertEquals(2048, canvas.keyMask(Canvas.KEY_POUND));
		// Arrows and select come through their game actions.
		assertEquals(2, canvas.keyMask(canvas.getKeyCode(Canvas.DOWN)));
		assertEquals(16384, canvas.keyMask(canvas.getKeyCode(Canvas.FIRE)));
	}

	@Test
	public void b_splashSoundPromptLogoMenuAndExit() {
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return SplashScreen.screenState == 1;
			}
		}, 10000);
		// The sound prompt takes keys only once the splash reaches screenState 1, hence the wait
		// first.
		Emulator.press(-6);
		assertTrue("left soft key turns sound on", MusicPlayer.musicEnabled);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return GameState.gameMode == 2;
			}
		}, 20000);

		// "More games", then back.
		Emulator.press(Canvas.KEY_NUM8);
		// After the 8 and 5 presses the "More games" dialog must be up with its image loaded; the
		// right soft key closes it and the menu stays in mode 2.
		Emulator.press(Canvas.KEY_NUM5);
		Emulator.waitFor(dialogShown(true), 3000);
		assertTrue(SplashScreen.moreGameImage != null);
		Emulator.press(-7);
		Emulator.waitFor(dialogShown(false), 3000);
		assertEquals(2, GameState.gameMode);

		// Exit, answered "no".
		Emulator.press(Canvas.KEY_NUM8);
		Emulator.press(-6);
		Emulator.waitFor(dialogShown(true), 3000);
		Emulator.press(-6);
		Emulator.waitFor(dialogShown(false), 3000);
		assertEquals(2, GameState.gameMode);
		assertTrue(GameMIDlet.midlet != null);

		// Exit, answered "yes", then the prompt's "exit": the MIDlet ends.
		Emulator.press(-5);
		Emulator.waitFor(dialogShown(true), 3000);
		Emulator.press(-7);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return SplashScreen.showingUrlPrompt;
			}
		}, 3000);
		Emulator.press(-7);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return GameMIDlet.midlet == null;
			}
		}, 3000);
	}

	/**
	 * Polls GameState.dialogVisible, so a wait passes as soon as the dialog reaches the wanted
	 * state, up to the given timeout.
	 */
	private static Emulator.Condition dialogShown(final boolean shown) {
		return new Emulator.Condition() {
			public boolean holds() {
				return GameState.dialogVisible == shown;
			}
		};
	}
}
