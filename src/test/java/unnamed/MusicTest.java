package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/** Without an audio device the players still come up, so the track asked for is what is checked. */
@RunWith(EmulatorRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MusicTest {

	@BeforeClass
	public static void soundOnAtThePrompt() {
		Emulator.toMainMenu(-6);
	}

	@Test
	public void a_titleTrackInTheMenuTheScenesTrackInPlayAndNoneWhileMusicIsOff() throws Exception {
		assertEquals(0, MusicPlayer.currentTrack);
		Field held = MusicPlayer.class.getDeclaredField("player");
		held.setAccessible(true);
		Player title = (Player) held.get(null);
		Emulator.press(Canvas.KEY_NUM5);
		Emulator.waitFor(Emulator.inMode(4), 5000);
		assertEquals("the opening's flags name track 2", 2, MusicPlayer.currentTrack);
		assertEquals("the title track's player is closed as the next replaces it", Player.CLOSED, title.getState());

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

	@Test
	public void b_arena14LeadsIntoTheEndingWithItsTrackThenBackToTheMenu() {
		MusicPlayer.musicEnabled = true;
		// At the last arena's entrance, on its ledge.
		GameState.enterScene(14, 150, 240, 1, false);
		GameState.switchState(4);
		Emulator.frames(3);
		Emulator.press(Canvas.KEY_NUM5);
		Emulator.press(Canvas.KEY_NUM5);
		Emulator.waitFor(Emulator.inScene(2), 3000);
		Emulator.frames(2);
		assertEquals("scene 2's flags name the ending track", 7, MusicPlayer.currentTrack);
		// Its cut-scene's end: nothing leads on, so back to the main menu.
		Emulator.waitFor(Emulator.inMode(2), 15000);
		assertEquals(-1, GameState.mode);
	}
}
