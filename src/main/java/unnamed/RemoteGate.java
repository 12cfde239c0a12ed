package unnamed;

/** The first on/off setting of the options menu (rows 0 and 1); the menu marks its value. */
public final class RemoteGate {
	public static boolean musicOn = true;
}
