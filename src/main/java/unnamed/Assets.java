package unnamed;

/** Shared UI resources. */
public final class Assets {
	/** Added to y for text anchored at BASELINE | HCENTER. */
	public static int baselineOffset = 0;
}
