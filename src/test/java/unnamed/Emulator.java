package unnamed;

import game.GameMIDlet;

import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator as the README's start command does, and presses its keys. */
final class Emulator {

	interface Condition {
		boolean holds();
	}

	static void start() {
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--propertiesjad", "game.jad",
				"--appclassloader", "system", "game.GameMIDlet" });
		waitFor(new Condition() {
			public boolean holds() {
				return GameMIDlet.gameState != null;
			}
		}, 10000);
	}

	/** Waits until the condition holds, failing after the given milliseconds. */
	static void waitFor(Condition c, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out in game mode " + GameState.gameMode);
			}
			sleep(10);
		}
	}

	/** A tap: down and up inside one frame, then two frames for the game to act on it. */
	static void press(int keyCode) {
		GameMIDlet.gameState.keyPressed(keyCode);
		GameMIDlet.gameState.keyReleased(keyCode);
		frames(2);
	}

	static void frames(int n) {
		sleep(n * GameState.FRAME_MS + 20);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
