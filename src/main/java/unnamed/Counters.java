package unnamed;

/** Quest and campaign counters. */
public final class Counters {
	/** State per quest id: 0 not given, 1 to 98 under way, 99 goal met but not handed in, 100 done. */
	public static short[] progress = new short[16];
	/** Tallies; [9] counts the strongholds taken. */
	public static int[] levelCounts = new int[10];
	/** While set, equipment needs the hero level its ItemTable row asks for. */
	public static boolean limitEnabled = true;
}
