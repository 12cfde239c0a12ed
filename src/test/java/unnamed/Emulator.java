package unnamed;

import game.GameMIDlet;

/** Waits on and presses the keys of the game that EmulatorRunner started. */
final class Emulator {

	interface Condition {
		boolean holds();
	}

	static void start() {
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
