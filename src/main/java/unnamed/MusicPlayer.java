/*
 * Plays one music track at a time through the MIDP Media API, loading it from /bin by index into
 * trackFiles. play stops and closes any current Player before it creates, realizes and prefetches
 * a new one, and it records the track and loop count in static fields. The protection check always
 * answers false, so every valid index replaces the current track, and the listener never clears
 * those fields.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MusicPlayer {

	// ============================================
	// Fields
	// ============================================

	public static boolean musicEnabled = false;

	// Track filenames
	private static final String[] trackFiles = {
		"mid1.mid", "mid2.mid", "1.mid", "2.mid", "3.mid", "last_boss.mid", "gameover.mid", "endgame.mid"
	};
	private static final int trackCount = trackFiles.length;

	private static Player player;

	/**
	 * This stays -1 only after the constructor runs; otherwise it starts at the static default 0.
	 */
	public static int currentTrack;
	public static int currentLoops;

	private static final String[][] mimeTypes = {
		{ "mid", "audio/midi"  },
		{ "amr", "audio/amr"   },
		{ "wav", "audio/x-wav" },
		{ "aac", "audio/3gp"   }
	};

	// ============================================
	// Constructor
	// ============================================

	public MusicPlayer() {
		currentTrack = -1;
	}

	// ============================================
	// Methods
	// ============================================

	private static String mimeTypeFor(String filename) {
		// Suffixes are checked from last to first, and a name with no known suffix gives a null
		// MIME type.
		for (int i = mimeTypes.length; --i >= 0; ) {
			if (filename.endsWith(mimeTypes[i][0])) {
				return mimeTypes[i][1];
			}
		}
		return null;
	}

	private static Player createPlayer(int trackIndex) throws Exception {
		InputStream stream = "".getClass().getResourceAsStream("/bin/" + trackFiles[trackIndex]);
		Player p = Manager.createPlayer(stream, mimeTypeFor(trackFiles[trackIndex]));
		// Realizing and prefetching here means start only has to begin playback.
		p.realize();
		p.prefetch();
		return p;
	}

	private static boolean isTrackProtected(int trackIndex) {
		return false;
	}

	public static final void playMenuMusic() {
		// A mode of 0 or more picks track 1; a negative mode picks track 0.
		if (GameState.mode >= 0) {
			play(1, -1);
			return;
		}
		play(0, -1);
	}

	public static final void playTrack(int trackIndex) {
		play(trackIndex, -1);
	}

	public static final void play(int trackIndex, int loopCount) {
		// Indexes outside 0..7 are ignored without any error.
		if (0 <= trackIndex && trackIndex <= trackCount-1) {
			if (!(player != null  &&  !isTrackProtected(trackIndex)  &&  isTrackProtected(currentTrack))) {
				try {
					// 400 is Player.STARTED; the running player is stopped, and the old one closed,
					// before the field is replaced.
					if (player != null && player.getState() == 400 /*STARTED*/) {
						player.stop();
					}
					if (player != null) {
						player.close();
					}
					player = createPlayer(trackIndex);
					currentTrack = trackIndex;
					currentLoops = loopCount;
					player.addPlayerListener(new PlayerListener() {
						public final void playerUpdate(Player aPlayer, String event, Object eventData) {
							if (event.equals(PlayerListener.STOPPED) && MusicPlayer.isTrackLocked(MusicPlayer.currentTrack)) {
								MusicPlayer.currentTrack = -1;
								MusicPlayer.currentLoops = -1;
							}
						}
					});
					// A count of -1 loops forever in this API. A count of 0 throws, and the
					// exception is caught and printed below.
					player.setLoopCount(loopCount);
					player.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Pauses the track only when it is playing, and keeps the Player open for the next play call
	 * to close.
	 */
	public static final void stop() {
		try {
			if (player != null && player.getState() == 400 /*STARTED*/) {
				player.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final boolean isTrackLocked(int trackIndex) {
		return isTrackProtected(trackIndex);
	}
}
