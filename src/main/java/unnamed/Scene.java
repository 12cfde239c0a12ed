package unnamed;

/** The menus' scrolling text. */
public final class Scene {
	/** Restarts the scrolling texts, so the next text drawn starts from its beginning. */
	public static final void resetCursor() {
		GraphicsState.resetScroll();
		GraphicsState.resetScrollAlt();
	}
}
