package unnamed;

/** Debug switches of the map renderer. */
public final class RenderFlags {
	/** Shows tile types in place of the map. */
	public static boolean debugView = false;
	/** Marks tile types over the map. */
	public static boolean debugMarkers = false;
}
