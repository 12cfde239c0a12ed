package unnamed;

import game.GameMIDlet;

import javax.microedition.lcdui.Display;

/** Phone vibration through the MIDP Display. */
public final class Vibrator {
	private static long endTime;

	public static final boolean isVibrating() {
		return System.currentTimeMillis() < endTime;
	}

	/** Vibrates for ms milliseconds; the level is not offered by MIDP. */
	public static final void vibrate(int level, int ms) {
		endTime = System.currentTimeMillis() + ms;
		Display.getDisplay(GameMIDlet.midlet).vibrate(ms);
	}
}
