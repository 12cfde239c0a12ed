package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Without an audio device the players still come up, so the track asked for is what is checked. */
@RunWith(EmulatorRunner.class)
public class MusicTest {

	@BeforeClass
	public static void soundOnAtThePrompt() {
		Emulator.toMainMenu(-6);
	}

	@Test
	public void titleTrackInTheMenuTheScenesTrackInPlayAndNoneWhileMusicIsOff() {
		assertEquals(0, MusicPlayer.currentTrack);
		Emulator.press(Canvas.KEY_NUM5);
		Emulator.waitFor(Emulator.inMode(4), 5000);
		assertEquals("scene 0's flags name track 2", 2, MusicPlayer.currentTrack);

		// Music off as the options toggle turns it off, then back to the main menu and into the
		// town, whose flags name track 3.
		MusicPlayer.musicEnabled = false;
		MusicPlayer.stop();
		GameState.releaseLevelResources(true);
		GameState.switchState(2);
		assertEquals(2, MusicPlayer.currentTrack);
		GameState.enterScene(3, 40, 320, 1, false);
		assertEquals(2, MusicPlayer.currentTrack);
	}
}
