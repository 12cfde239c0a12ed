package unnamed;

/**
 * One quest of the quest log (Frames menu -4), per quest id: title and detail are strings 2 * id
 * and 2 * id + 1 of text bank QUEST_TEXTS; status is Counters.progress of the quest as of the last
 * Progress.listIds.
 */
public final class SaveSlot {
	public static final int QUEST_TEXTS = 3;
	public static SaveSlot[] slots = create();

	public String title;
	public int status;
	public String detail;

	private static SaveSlot[] create() {
		SaveSlot[] quests = new SaveSlot[Counters.progress.length];
		for (int i = 0; i < quests.length; i++) {
			quests[i] = new SaveSlot();
			quests[i].title = GameData.textTable[QUEST_TEXTS][2 * i];
			quests[i].detail = GameData.textTable[QUEST_TEXTS][2 * i + 1];
		}
		return quests;
	}
}
