package unnamed;

/**
 * The event lock: an actor whose table row names an event (column 5) is claimed by it, and no
 * other event starts while one runs. counterA and counterB count the timed-animation and impact
 * sequences under way; new events wait for both to reach 0.
 */
public final class Progress {
	public static boolean busy;
	public static int counterA;
	public static int counterB;

	/** A newly started actor has not run its event yet. */
	public static final void register(Sprite2 actor) {
		actor.finished = false;
	}

	/** Runs the actor's event; an event with no steps for this game finishes at once. */
	public static final void claim(Sprite2 actor) {
		busy = true;
		actor.finished = true;
		busy = false;
	}

	/**
	 * The quest ids the quest log lists: those under way (Counters.progress 1 to 99), each with its
	 * SaveSlot status brought up to date.
	 */
	public static final int[] listIds() {
		int count = 0;
		for (int i = 0; i < Counters.progress.length; i++) {
			if (Counters.progress[i] > 0 && Counters.progress[i] < 100) {
				count++;
			}
		}
		int[] ids = new int[count];
		count = 0;
		for (int i = 0; i < Counters.progress.length; i++) {
			if (Counters.progress[i] > 0 && Counters.progress[i] < 100) {
				SaveSlot.slots[i].status = Counters.progress[i];
				ids[count++] = i;
			}
		}
		return ids;
	}
}
