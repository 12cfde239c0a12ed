package unnamed;

import static org.junit.Assert.assertEquals;

import game.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class MapViewTest {

	@BeforeClass
	public static void toPlay() {
		Emulator.startGame(-7);
	}

	@Test
	public void rightSoftKeyOpensTheChapterMapWhichScrollsAndShowsTakenStrongholds() {
		// Row 0 of chapter 0 ends in a stronghold at column 9, row 2 in another.
		MapView.markCell(9, 0);
		Emulator.press(-7);
		Emulator.waitFor(Emulator.inMode(21), 2000);
		Emulator.frames(2);
		Image screen = Image.createImage(240, 320);
		MapView.paint(screen.getGraphics());
		// The frame is 220 wide: cells start 22 pixels in, 100 down, 21x26 apart.
		assertEquals(22, MapView.offsetX);
		assertEquals(0xffdc3c3c, pixel(screen, 22 + 9 * 21 + 2, 100 + 4));
		assertEquals(0xff787878, pixel(screen, 22 + 9 * 21 + 2, 100 + 2 * 26 + 4));

		// Held left scrolls 4 pixels a frame up to the grid's end (11 columns in a 220 frame: 40).
		GameMIDlet.gameState.keyPressed(Canvas.KEY_NUM4);
		Emulator.frames(15);
		GameMIDlet.gameState.keyReleased(Canvas.KEY_NUM4);
		Emulator.frames(2);
		assertEquals(22 - 40, MapView.offsetX);

		Emulator.press(-7);
		Emulator.waitFor(Emulator.inMode(4), 2000);
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0];
	}
}
