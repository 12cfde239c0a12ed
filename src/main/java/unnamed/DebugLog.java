/*
 * Global debug switches plus an actor counter; trace prints a prefixed line only while the trace
 * switch is on.
 */
package unnamed;

public final class DebugLog {

	public static boolean trace = false;

	public static boolean printErrors = false;

	public static boolean showLogs = false;

	public static boolean checkState = false;

	public static boolean logEnabled = false;

	// =====================================================================

	public static int activeActors;
	public static int maxActors;   

	// =====================================================================

	public static final void trace(String msg) {
		if (trace) {
			System.out.print("Trace > ");
			System.out.println(msg);
		}
	}

	public static final void actorAdded() {
		// The count rises whether or not tracing is on, but maxActors follows it only while trace
		// is set, so the peak misses any actors added with tracing off.
		activeActors += 1;
		if (trace) {
			if (maxActors < activeActors) {
				maxActors = activeActors;
			}

			trace(" ++ _active_actors_count " + activeActors + " , max = " + maxActors);
		}
	}

}
