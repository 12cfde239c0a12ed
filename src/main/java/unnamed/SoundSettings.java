/*
 * Holds a single vibration on/off switch, which starts off.
 */
package unnamed;

public final class SoundSettings {
	public static boolean vibrationEnabled = false;
}
