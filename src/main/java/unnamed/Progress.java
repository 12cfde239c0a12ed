package unnamed;

/**
 * The event lock: an actor whose table row names an event (column 5) is claimed by it, and no
 * other event starts while one runs. timedAnimCount and impactCount count the timed-animation and impact
 * sequences under way; new events wait for both to reach 0.
 */
public final class Progress {
	public static boolean busy;
	public static int timedAnimCount;
	public static int impactCount;

	/** A newly started actor has not run its event yet. */
	public static final void register(Sprite2 actor) {
		actor.finished = false;
	}

	/**
	 * Runs the actor's event, entry flags of the scene's GameData.scriptData: steps of 4 ints (kind,
	 * a, b, c), all started at once. Kind 0 plays animation a for b passes after c ticks, then the
	 * actor's own animation again (timedAnimCount); kind 1 pushes the actor a, b pixels a tick across and
	 * down until c pixels are counted off (impactCount); kind 2 gives quest a. The event has then run.
	 */
	public static final void claim(Sprite2 actor) {
		busy = true;
		int[] steps = GameData.scriptData[actor.flags];
		for (int i = 0; i < steps.length; i += 4) {
			if (steps[i] == 0) {
				actor.timedStartAnim = steps[i + 1];
				actor.timedLoops = steps[i + 2];
				actor.timedDelay = steps[i + 3];
				actor.timedEndAnim = actor.actionId;
				actor.timedRestore = true;
				actor.timedActive = true;
				timedAnimCount++;
			} else if (steps[i] == 1) {
				actor.velX = steps[i + 1] << 8;
				actor.velY = steps[i + 2] << 8;
				actor.impactX = actor.impactY = steps[i + 3] << 8;
				actor.impactActive = true;
				impactCount++;
			} else if (Counters.progress[steps[i + 1]] == 0) {
				Counters.progress[steps[i + 1]] = 1;
			}
		}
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
