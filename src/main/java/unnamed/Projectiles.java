package unnamed;

/**
 * Shots, blasts and debris: effect actors spawned from a template row that carry their damage.
 */
public final class Projectiles {
	/**
	 * Spawns template row kind at the fixed-point position (xFixed, yFixed), facing left when dir
	 * is -1; the new actor deals damage through its attributes[4].
	 */
	public static final void spawn(int xFixed, int yFixed, int kind, int dir, int damage) {
		Sprite2 effect = Sprite2.spawn(kind, xFixed, yFixed, dir == -1);
		if (effect != null) {
			effect.attributes[4] = (short) damage;
		}
	}
}
