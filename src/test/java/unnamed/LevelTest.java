package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

@RunWith(EmulatorRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {

	@BeforeClass
	public static void toMainMenu() {
		Emulator.toMainMenu(-7);
	}

	@Test
	public void a_startGameOpensInScene1ThenLoadsTheFirstFieldAndStartsAgainAfterLeaving() {
		for (int round = 0; round < 2; round++) {
			Emulator.press(Canvas.KEY_NUM5);
			Emulator.waitFor(Emulator.inMode(4), 5000);
			assertEquals("the opening", 1, GameState.mode);
			// Its cut-scene's end leads where its entrance points.
			Emulator.waitFor(Emulator.inScene(0), 15000);
			Emulator.frames(2);
			TileMap map = TileMap.getInstance();
			assertEquals(60, map.cols);
			assertEquals(22, map.rows);
			assertEquals(60 * 16, map.width);
			assertTrue(MapRenderer.mapLoaded);
			assertTrue(TileMap.sprites[0] != null);
			assertTrue(GameData.objects[1].ids != null);
			// The view starts clamped at the map's bottom-left corner.
			assertEquals(0, Camera.cameraX);
			assertEquals(map.height - 320 - 1, Camera.cameraY);
			// Leaving as the options screen does, then starting again; out of play first, so that
			// the game loop no longer runs the scene being released.
			GameState.switchState(2);
			Emulator.frames(2);
			GameState.releaseLevelResources(true);
			assertEquals(-1, GameState.mode);
			assertFalse(MapRenderer.mapLoaded);
			Emulator.frames(2);
		}
	}

	@Test
	public void b_readersSkipUnusedRecordsByTheirOffsets() {
		// Scene 1 leaves out objects 6 to 9, so object 10 and its image come after skipped records.
		GameState.enterScene(1, 40, 320, 1, false);
		GameState.switchState(4);
		assertEquals(1, GameState.mode);
		assertEquals(20, GameData.objects[10].ids[0]);
		assertEquals(20, GameData.records[20].frameWidth(0));
		assertEquals(40, GameData.records[20].frameHeight(0));
	}

	@Test
	public void c_tileTypesAreRemappedAndTheOutsideIsSolid() {
		GameState.switchState(2);
		Emulator.frames(2);
		GameState.enterScene(0, 40, 320, 1, false);
		TileMap map = TileMap.getInstance();
		assertEquals("ground: file 12 is solid 10", 10, map.getTile(3, 21));
		assertEquals("ledge: file 14 is one-way 17", 17, map.getTile(7, 15));
		assertEquals(0, map.getTile(3, 3));
		assertEquals(15, map.getTile(-1, 3));
		assertEquals(15, map.getTile(3, map.rows));
	}

	@Test
	public void d_cameraStaysInsideTheMap() {
		TileMap map = TileMap.getInstance();
		Camera.setCenter(100000, -5000);
		Camera.updateCamera(false);
		assertEquals(map.width - 240 - 1, Camera.cameraX);
		assertEquals(0, Camera.cameraY);
		Camera.setCenter(-100, 100000);
		Camera.updateCamera(false);
		assertEquals(0, Camera.cameraX);
		assertEquals(map.height - 320 - 1, Camera.cameraY);
	}

	@Test
	public void e_scrollingPastTheBufferRepaintsTheNewColumns() {
		// The ledge (columns 6 to 11, row 15) is on screen at x 20. At x 300 the view wraps around
		// the 256-pixel buffer, and world x 400 reuses the buffer columns that held the ledge.
		int ledge = rgb(120, 15 * 16 + 8);
		int ground = rgb(120, 21 * 16 + 8);
		assertEquals(0x96783c, ledge);
		assertEquals(0x6e5032, ground);
		assertEquals(0, rgbAt(300, 400, 15 * 16 + 8));
		assertEquals(0x6e5032, rgbAt(300, 400, 21 * 16 + 8));
	}

	@Test
	public void f_aMessageDrawnAfterAWrappedViewIsWhole() {
		// The view is left at x 300, out of play: its last strip from the buffer is screen x 212 on.
		BattleHero hero = GameState.player;
		hero.posX = Camera.cameraX + 120 << 8;
		hero.showMessage(0, "金钱+88", (byte) 0);
		Image image = Image.createImage(240, 320);
		GameState.drawScene(image.getGraphics());
		int[] px = new int[212 * 320];
		image.getRGB(px, 0, 212, 0, 0, 212, 320);
		int green = 0;
		for (int i = 0; i < px.length; i++) {
			// Green text on a blue outline, smoothed: no red, much green.
			green += (px[i] & 0xff0000) == 0 && (px[i] & 0xff00) > 0x8000 ? 1 : 0;
		}
		assertTrue("the message's fill shows left of the strip", green > 20);
	}

	@Test
	public void g_aSkySceneShowsItsLayersUnderTheMap() {
		GameState.switchState(2);
		Emulator.frames(2);
		GameState.enterScene(1, 0, 0, 1, true);
		Image image = Image.createImage(240, 320);
		GameState.drawScene(image.getGraphics());
		// The near layers (midlay5-9: red 70, blue 120) cross row 270, where the map has no tile.
		assertTrue(Emulator.countPixels(image, 270, 0xff00ff, 0x460078) > 0);
	}

	/** The colour of world pixel (x, y) with the camera at x 20. */
	private static int rgb(int x, int y) {
		return rgbAt(20, x + 20, y);
	}

	/** The colour at world pixel (x, y) with the camera's left edge at camX. */
	private static int rgbAt(int camX, int x, int y) {
		// Out of play, so that only this test moves the view.
		GameState.switchState(2);
		Emulator.frames(2);
		Camera.setCenter(camX + 120, 100000);
		Camera.updateCamera(false);
		GameState.mapRenderer.updateView(Camera.cameraX, Camera.cameraY, false);
		Image image = Image.createImage(240, 320);
		GameState.mapRenderer.renderView(image.getGraphics(), Camera.cameraX, Camera.cameraY);
		int[] px = new int[1];
		image.getRGB(px, 0, 1, x - Camera.cameraX, y - Camera.cameraY, 1, 1);
		return px[0] & 0xffffff;
	}
}
