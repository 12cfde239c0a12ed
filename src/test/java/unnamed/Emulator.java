package unnamed;

import game.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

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

	/** Through the splash, answering its sound prompt with promptKey, to the main menu. */
	static void toMainMenu(int promptKey) {
		start();
		waitFor(new Condition() {
			public boolean holds() {
				return SplashScreen.screenState == 1;
			}
		}, 10000);
		press(promptKey);
		waitFor(inMode(2), 20000);
		// The logo's last frame holds the paint for a second.
		sleep(1200);
	}

	/** To the main menu, then a new game, whose opening leads into the first field at its end. */
	static void startGame(int promptKey) {
		toMainMenu(promptKey);
		press(Canvas.KEY_NUM5);
		waitFor(inScene(0), 15000);
		// mode is set while the scene still loads.
		frames(2);
	}

	static Condition inScene(final int scene) {
		return new Condition() {
			public boolean holds() {
				return GameState.gameMode == 4 && GameState.mode == scene;
			}
		};
	}

	static Condition inMode(final int mode) {
		return new Condition() {
			public boolean holds() {
				return GameState.gameMode == mode;
			}
		};
	}

	/** How many of bag item itemId the hero has. */
	static int bagCount(int itemId) {
		for (int i = 0; i < ItemStore.ownedItems.size(); i++) {
			InventoryStack stack = (InventoryStack) ItemStore.ownedItems.elementAt(i);
			if (stack.itemId == itemId) {
				return stack.count;
			}
		}
		return 0;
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

	/** Fire held over two frames: an NPC's menu opens and chooses nothing yet. */
	static void holdFire() {
		int fire = GameMIDlet.gameState.getKeyCode(Canvas.FIRE);
		GameMIDlet.gameState.keyPressed(fire);
		frames(2);
		GameMIDlet.gameState.keyReleased(fire);
		frames(2);
	}

	/** How many pixels of line y of image match rgb under mask. */
	static int countPixels(Image image, int y, int mask, int rgb) {
		int[] line = new int[image.getWidth()];
		image.getRGB(line, 0, line.length, 0, y, line.length, 1);
		int n = 0;
		for (int x = 0; x < line.length; x++) {
			n += (line[x] & mask) == rgb ? 1 : 0;
		}
		return n;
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
