package unnamed;

import game.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

/**
 * The full-screen 240x320 canvas and the game loop: one logic frame every 50 ms, then a paint.
 * gameMode: 0 splash, 2 main menu, 4 play.
 */
public final class GameState extends Canvas implements Runnable {

	public static final int FRAME_MS = 50;

	public static int gameMode = 0;
	public static int lastState = 0;
	/** Set by switchState, so a dialog handler's "back" can be told from its "confirm". */
	private static boolean stateChanged;

	/** The scene now loaded, -1 while none is. */
	public static int mode = -1;
	/** The chapter the scene belongs to. */
	public static int levelIndex;
	/** Per-row data of the scene's object table. */
	public static short[] cellTypes;
	public static long[] cellMask;
	public static boolean fastMode = false;
	public static boolean eagerLoad = false;
	/** Asks for a full redraw. */
	public static boolean pendingRedraw;

	public static final String SPRITE_BANK = "/bin/spr.bin";
	public static final String MAP_FILE = "/bin/map.bin";
	public static MapRenderer mapRenderer;

	/** The main menu's exit or "more games" dialog is open. */
	public static boolean dialogVisible;
	/** The open dialog is the "more games" one. */
	private static boolean webDialog;
	private static int menuCursor;
	private static final String[] menuItems = { "开始游戏", "更多游戏", "退出游戏" };

	/** The Graphics being painted, and its DirectGraphics. */
	public static Graphics screenGraphics;
	public static DirectGraphics directGraphics;

	public GameState() {
		setFullScreenMode(true);
		new SplashScreen();
		new MusicPlayer();
		GameData data = GameData.instanceOf();
		data.loadHeader();
		data.loadTextTables();
		data.loadRepeats();
		MapRenderer.createBuffer();
		mapRenderer = new MapRenderer(TileMap.getInstance());
		new Thread(this).start();
	}

	public static final void switchState(int newState) {
		if (newState == 2 && gameMode != 2 && MusicPlayer.musicEnabled) {
			MusicPlayer.playMenuMusic();
		}
		lastState = gameMode;
		gameMode = newState;
		stateChanged = true;
	}

	public final void run() {
		while (GameMIDlet.midlet != null) {
			long start = System.currentTimeMillis();
			update();
			repaint();
			serviceRepaints();
			long wait = FRAME_MS - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	private static void update() {
		Input.nextFrame();
		switch (gameMode) {
		case 0:
			SplashScreen.handleInput();
			break;
		case 2:
			updateMainMenu();
			break;
		case 4:
			mapRenderer.updateView(Camera.cameraX, Camera.cameraY, false);
			break;
		default:
			break;
		}
	}

	protected final void paint(Graphics g) {
		screenGraphics = g;
		directGraphics = DirectUtils.getDirectGraphics(g);
		switch (gameMode) {
		case 0:
			SplashScreen.drawScreen(g);
			break;
		case 2:
			drawMainMenu(g);
			break;
		case 4:
			drawScene(g);
			break;
		default:
			fillScreen(g, 0);
			break;
		}
	}

	/** The scene in play: backdrop layers and the map. */
	public static final void drawScene(Graphics g) {
		fillScreen(g, 0);
		if (hasFlag((byte) 8)) {
			MapRenderer.drawScrollingLayers(g);
		}
		mapRenderer.renderView(g, Camera.cameraX, Camera.cameraY);
	}

	// ---------------------------------------------------------------- scenes

	/** Level flags of the scene: 2 and 4 a backdrop, 8 the scrolling layers. */
	public static final boolean hasFlag(byte flag) {
		return (GameData.regionFlags & flag) != 0;
	}

	/** A new game: the first scene. */
	public static final void newGame() {
		enterScene(0, 40, 320, 1, false);
		switchState(4);
	}

	/**
	 * Loads scene, its objects and map, and puts the view at pixel (x, y); dir is the facing the
	 * hero enters with.
	 */
	public static final void enterScene(int scene, int x, int y, int dir, boolean flag) {
		releaseLevelResources(false);
		GameData.instanceOf().loadRegion(scene);
		levelIndex = GameData.regionFlags >> 8 & 0xff;
		LevelData.loadLevels(SPRITE_BANK, LevelData.getUsedIndices(scene), GameData.objects, GameData.records);
		LevelData.setFrames(GameData.records);
		TileMap.getInstance().load(scene, MAP_FILE);
		mode = scene;
		MapRenderer.loadLevel(scene);
		MapRenderer.mapLoaded = true;
		Camera.setCenter(x, y);
		Camera.updateCamera(false);
		mapRenderer.updateView(Camera.cameraX, Camera.cameraY, true);
		if (MusicPlayer.musicEnabled) {
			MusicPlayer.playTrack(GameData.regionFlags >> 16 & 0xff);
		}
	}

	/** Unloads the scene; all also frees the map's tile sheets, as when leaving the game. */
	public static final void releaseLevelResources(boolean all) {
		if (mode < 0) {
			return;
		}
		LevelData.unloadUnused(LevelData.collectUsedIds(mode), GameData.objects, GameData.records);
		TileMap.getInstance().reset(all);
		MapRenderer.mapLoaded = false;
		mode = -1;
	}

	// ---------------------------------------------------------------- main menu

	private static void updateMainMenu() {
		if (dialogVisible) {
			stateChanged = false;
			SplashScreen.handleExitKey(webDialog);
			if (stateChanged) {
				// The dialog's "back" goes to state 2, the menu it was opened from.
				dialogVisible = false;
				SplashScreen.releaseMoreGame();
			} else if (!dialogVisible) {
				// Confirmed: the exit, or the web page that the prompt says the game quits for.
				GameMIDlet.midlet.destroyApp(true);
			}
			return;
		}
		if (Input.isPressed(1)) {
			menuCursor = (menuCursor + menuItems.length - 1) % menuItems.length;
		}
		if (Input.isPressed(2)) {
			menuCursor = (menuCursor + 1) % menuItems.length;
		}
		if (Input.isPressed(20480)) {
			if (menuCursor == 0) {
				newGame();
			} else {
				webDialog = menuCursor == 1;
				SplashScreen.showingUrlPrompt = false;
				SplashScreen.loadMoreGame();
				dialogVisible = true;
			}
		}
	}

	private static void drawMainMenu(Graphics g) {
		fillScreen(g, 0);
		for (int i = 0; i < menuItems.length; i++) {
			g.setColor(i == menuCursor ? 0xffff00 : 0xffffff);
			g.drawString(menuItems[i], 120, 130 + i * 28, Graphics.TOP | Graphics.HCENTER);
		}
		SplashScreen.drawExitDialog(g, webDialog);
	}

	// ---------------------------------------------------------------- drawing helpers

	public static final void fillScreen(Graphics g, int rgb) {
		g.setClip(0, 0, 240, 320);
		g.setColor(rgb);
		g.fillRect(0, 0, 240, 320);
	}

	/** Dims the whole screen with a half-transparent layer of the colour. */
	public static final void drawOverlay(Graphics g, int rgb) {
		DrawUtil.fillRect(g, 0, 0, 240, 320, 0x80000000 | rgb);
	}

	// ---------------------------------------------------------------- keys

	protected final void keyPressed(int keyCode) {
		Input.keyDown(keyMask(keyCode));
	}

	protected final void keyReleased(int keyCode) {
		Input.keyUp(keyMask(keyCode));
	}

	/** The game's mask for a key code; number keys first, as not every phone gives them a game action. */
	final int keyMask(int keyCode) {
		switch (keyCode) {
		case -6:
			return 4096;
		case -7:
			return 8192;
		case KEY_NUM2:
			return 1;
		case KEY_NUM8:
			return 2;
		case KEY_NUM4:
			return 4;
		case KEY_NUM6:
			return 8;
		case KEY_NUM5:
			return 16384 | 128;
		case KEY_NUM0:
			return 16;
		case KEY_NUM1:
			return 32;
		case KEY_NUM3:
			return 64;
		case KEY_NUM7:
			return 256;
		case KEY_NUM9:
			return 512;
		case KEY_STAR:
			return 1024;
		case KEY_POUND:
			return 2048;
		default:
			break;
		}
		switch (getGameAction(keyCode)) {
		case UP:
			return 1;
		case DOWN:
			return 2;
		case LEFT:
			return 4;
		case RIGHT:
			return 8;
		case FIRE:
			return 16384;
		default:
			return 0;
		}
	}
}
