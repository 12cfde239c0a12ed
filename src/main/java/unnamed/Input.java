package unnamed;

/**
 * Key state as bit masks (1 up, 2 down, 4 left, 8 right, 4096 left soft key, 8192 right soft key,
 * 16384 fire, the number keys on the bits between). A mask with several bits asks for any of them.
 * Key events arrive on the event thread and frames start on the game loop's, hence the locks.
 */
public final class Input {

	/** Keys down now. */
	private static int held;
	/** Keys that went down before this logic frame began; a tap inside one frame still counts. */
	private static int pressed;
	/** Keys that went down since this logic frame began. */
	private static int pending;

	public static final boolean isPressed(int mask) {
		return (pressed & mask) != 0;
	}

	public static final boolean isHeld(int mask) {
		return (held & mask) != 0;
	}

	/**
	 * Consumes the keys: drops the presses and the held keys, so later checks do not see them again
	 * until they are pressed anew (a fire tap that opens a menu does not also confirm it).
	 */
	public static final void reset() {
		pressed = 0;
		held = 0;
	}

	public static final synchronized void keyDown(int mask) {
		held |= mask;
		pending |= mask;
	}

	public static final synchronized void keyUp(int mask) {
		held &= ~mask;
	}

	/** Starts a logic frame: the presses since the last one become the pressed keys. */
	public static final synchronized void nextFrame() {
		pressed = pending;
		pending = 0;
	}
}
