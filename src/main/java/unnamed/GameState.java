package unnamed;

import game.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

/**
 * The full-screen 240x320 canvas and the game loop: one logic frame every 50 ms, then a paint.
 * gameMode: 0 splash, 2 main menu, 4 play, 15 a dialog, 20 the in-game menu (Frames), 21 the map
 * view.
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

	/** The scene a map entrance leads to. */
	public static int currentMap;
	public static int stageStep;

	public static final String SPRITE_BANK = "/bin/spr.bin";
	public static final String MAP_FILE = "/bin/map.bin";
	public static MapRenderer mapRenderer;

	// Actor table: the actors in play form a list through nextIndex; an actor's state is its slot.
	public static final int MAX_ACTORS = 64;
	public static Sprite2[] actors = new Sprite2[MAX_ACTORS];
	public static int[] nextIndex = new int[MAX_ACTORS];
	public static int firstActive = -1;
	/** Slot of each row of the scene's object table, -1 while it has none. */
	public static int[] actorSlots = new int[0];
	/** The actor the update loop is at; removing it moves this on. */
	public static int focusIndex = -1;
	public static BattleHero player;
	/** Type of the template prepareSlot loaded last, for the table-less actor that follows. */
	private static int spawnType;

	// Cut-scene script.
	public static int scriptGroup = -1;
	public static int ownerClass = -1;
	public static Sprite2 scriptActor;
	public static int scriptTime;
	public static int frameTick;

	public static int bonusTimer;
	public static Image bannerImage;
	public static Image bossHpBar;
	public static Image bossPortrait;
	public static Image[] frameEdges = new Image[2];
	public static Image[] frameCorners = new Image[4];
	/** Answers of the last dialog, null while none is pending; [3] is yes. */
	public static boolean[] dialogChoices;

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
		ScreenEffects.activeEffects = ScreenEffects.getEffects();
		for (int i = 0; i < frameEdges.length; i++) {
			frameEdges[i] = DrawUtil.loadImage("edge" + i);
		}
		for (int i = 0; i < frameCorners.length; i++) {
			frameCorners[i] = DrawUtil.loadImage("corner" + i);
		}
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
			updateActors();
			if (BattleHero.deathPlayedOut) {
				gameOver();
				break;
			}
			if (enterPending && dialogChoices == null) {
				// The entrance has taken the answer: fade to black, then enter.
				enterPending = false;
				fadeTicks = 500 / FRAME_MS;
				ScreenEffects.startFade((byte) 1, 0, 500);
			}
			if (fadeTicks > 0 && --fadeTicks == 0) {
				if (mode == BattleHero.modeEnd) {
					// Nothing leads on from the ending: back to the main menu, as after a game over.
					releaseLevelResources(true);
					switchState(2);
					break;
				}
				enterScene(currentMap, 0, 0, 1, true);
			}
			if (ScriptedEntity.menuChosen) {
				// The choice NPC's last row opens the quest list, the rows above it the shop lists.
				ScriptedEntity.menuChosen = false;
				if (ScriptedEntity.menuCursor == ScriptedEntity.menuCount - 1) {
					Frames.pushMenu(-4);
				} else {
					Frames.setShop((byte) ScriptedEntity.menuCursor);
					Frames.pushMenu(10);
				}
				switchState(20);
			} else if (Input.isPressed(4096)) {
				Frames.pushMenu(1);
				switchState(20);
			} else if (Input.isPressed(8192)) {
				MapView.loadLevel(levelIndex);
				MapView.scrollRequested = true;
				switchState(21);
			}
			break;
		case 20:
			Frames.refresh();
			// The quest list has no way back of its own.
			if (Frames.currentMenu == -4 && Input.isPressed(8192)) {
				switchState(4);
			}
			break;
		case 21:
			MapView.update();
			break;
		case 15:
			updateDialog();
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
		case 15:
			drawScene(g);
			drawDialog(g);
			break;
		case 20:
			Frames.paint(g);
			break;
		case 21:
			MapView.paint(g);
			break;
		default:
			fillScreen(g, 0);
			break;
		}
	}

	/** The scene in play: backdrop layers, the map, the actors, effects and the HUD. */
	public static final void drawScene(Graphics g) {
		fillScreen(g, 0);
		if (hasFlag((byte) 8)) {
			MapRenderer.drawScrollingLayers(g);
		}
		mapRenderer.renderView(g, Camera.cameraX, Camera.cameraY);
		// renderView leaves the clip on the last strip it copied.
		g.setClip(0, 0, 240, 320);
		for (int i = firstActive; i != -1; i = nextIndex[i]) {
			if (actors[i].hasState(8)) {
				actors[i].paint(g);
			}
		}
		BattleHero.renderEffect(g);
		FloatingText.drawEffects(g);
		ScreenEffects.drawEffects(g);
		ScreenEffects.drawFlashes(g);
		ScreenEffects.drawPanels(g);
		if (hasFlag((byte) 8)) {
			ScreenEffects.drawClouds(g);
		}
		drawHud(g);
	}

	/** The hero's HP and MP bars. */
	private static void drawHud(Graphics g) {
		g.setClip(0, 0, 240, 320);
		short[] attributes = player.attributes;
		for (int i = 0; i < 2; i++) {
			int max = attributes[i * 2 + 1] > 0 ? attributes[i * 2 + 1] : 1;
			g.setColor(0x202020);
			g.fillRect(4, 4 + i * 10, 82, 8);
			g.setColor(i == 0 ? 0xd02020 : 0x2040d0);
			g.fillRect(5, 5 + i * 10, 80 * attributes[i * 2] / max, 6);
		}
		g.setColor(0xffffff);
		g.drawString("Lv" + attributes[19], 90, 2, Graphics.TOP | Graphics.LEFT);
	}

	// ---------------------------------------------------------------- scenes

	/**
	 * Level flags of the scene: 2 and 4 a backdrop, 8 the sky (scrolling layers and clouds), and the
	 * weather: 1 ghosts, 16 snow, 32 rain, 64 fireflies.
	 */
	public static final boolean hasFlag(byte flag) {
		return (GameData.regionFlags & flag) != 0;
	}

	/** A new game: a fresh hero with the starting equipment and skills, in the opening scene. */
	public static final void newGame() {
		player = new BattleHero();
		player.state = -1;
		ItemStore.clearAll();
		player.resetBattle();
		int[] equipment = { 0, 5, 10, 20 };
		for (int i = 0; i < equipment.length; i++) {
			ItemStore.addItem(0, equipment[i], 1);
			ItemStore.equipItem(ItemStore.inventory.size() - 1);
		}
		player.attributes[0] = player.attributes[1];
		player.attributes[2] = player.attributes[3];
		for (int r = 0; r < 3; r++) {
			for (int t = 0; t < 5; t++) {
				Frames.learned[r][t] = t == 0;
			}
		}
		Counters.progress = new short[Counters.progress.length];
		Counters.levelCounts = new int[Counters.levelCounts.length];
		// Nothing the last game cleared, hit or marked on the map holds in this one.
		ScriptedEntity.levelCleared = new boolean[ScriptedEntity.levelCleared.length];
		ScriptedEntity.breakCount = 0;
		MapView.rowBuffers = new int[MapView.rowBuffers.length][];
		enterScene(BattleHero.modeStart, 0, 0, 1, true);
		switchState(4);
	}

	/**
	 * Loads scene, its objects and map, and puts the hero at pixel (x, y) facing dir; with
	 * atHeroRow the hero stands where the scene's hero row places it instead.
	 */
	public static final void enterScene(int scene, int x, int y, int dir, boolean atHeroRow) {
		releaseLevelResources(false);
		GameData.instanceOf().loadRegion(scene);
		levelIndex = GameData.regionFlags >> 8 & 0xff;
		LevelData.loadLevels(SPRITE_BANK, LevelData.getUsedIndices(scene), GameData.objects, GameData.records);
		LevelData.setFrames(GameData.records);
		// The menus' icon sprite played the object data just replaced.
		Frames.cursorSprite = null;
		TileMap.getInstance().load(scene, MAP_FILE);
		mode = scene;
		MapRenderer.loadLevel(scene);
		// Under the sky (flag 8) the map's tiles are drawn straight over the scrolling layers, not
		// copied from the opaque buffer.
		MapRenderer.clipViewport = !hasFlag((byte) 8);
		MapRenderer.mapLoaded = true;
		actorSlots = new int[GameData.attrOffsets.length - 1];
		Monster.loadWaves();
		int heroRow = -1;
		ScriptedEntity.menuCount = 0;
		// A choice menu left open goes with its scene, and so does its hold on the hero.
		ScriptedEntity.menuOpen = false;
		// Events under way go with their actors.
		Progress.timedAnimCount = Progress.impactCount = 0;
		for (int row = actorSlots.length - 1; row >= 0; row--) {
			actorSlots[row] = -1;
			if (GameData.tileFlags[rowValue(0, row)] == 0) {
				heroRow = row;
			} else if (GameData.tileFlags[rowValue(0, row)] == 109) {
				// The choice NPC shows one row per frame of its object's first animation.
				LevelData menu = GameData.objects[GameData.tileIds[rowValue(0, row)]];
				ScriptedEntity.menuCount = menu.nameOffsets[1] - menu.nameOffsets[0];
			}
		}
		if (atHeroRow) {
			x = rowValue(8, heroRow);
			y = rowValue(9, heroRow);
		}
		// The last scene's camera zone no longer holds: the hero's first update must not clamp to it.
		Camera.hasBounds = false;
		ScriptedEntity.lastZone = -1;
		ScriptedEntity.locked = false;
		loadActor(heroRow, true);
		player.setPosition(x, y);
		player.setFacing(dir);
		player.setFlag(-2147483640);
		player.setFlag(-2147483644);
		player.init();
		player.resetState();
		ScreenEffects.clearEffects();
		// Floating digits keep sprites of the sprite data the new scene has replaced.
		FloatingText.effects.removeAllElements();
		FloatingText.leftList.removeAllElements();
		FloatingText.rightList.removeAllElements();
		ScreenEffects.resetFlashes();
		ScreenEffects.closeAllPanels();
		ScreenEffects.shakeTime = 0;
		ScreenEffects.fireflyLoaded = false;
		ScreenEffects.fireflyImage = null;
		ScreenEffects.ghostsLoaded = false;
		byte[] weather = { 1, 16, 32, 64 };
		byte[] slots = { 16, 5, 6, 15 };
		for (int i = 0; i < weather.length; i++) {
			if (hasFlag(weather[i])) {
				ScreenEffects.setEffect(1, slots[i]);
			}
		}
		ScreenEffects.startTransition((byte) 0);
		Camera.setCenter(x, y);
		Camera.updateCamera(false);
		mapRenderer.updateView(Camera.cameraX, Camera.cameraY, true);
		if (MusicPlayer.musicEnabled) {
			MusicPlayer.playTrack(GameData.regionFlags >> 16 & 0xff);
		}
	}

	/** The hero's death has played out (BattleHero.deathPlayedOut): back to the main menu, to the game-over track. */
	private static void gameOver() {
		releaseLevelResources(true);
		switchState(2);
		if (MusicPlayer.musicEnabled) {
			MusicPlayer.playTrack(6);
		}
	}

	/** Unloads the scene; all also frees the map's tile sheets, as when leaving the game. */
	public static final void releaseLevelResources(boolean all) {
		if (mode < 0) {
			return;
		}
		LevelData.unloadObjects(LevelData.collectUsedIds(mode), GameData.objects, GameData.records);
		TileMap.getInstance().reset(all);
		MapRenderer.mapLoaded = false;
		clearActors();
		actorSlots = new int[0];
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

	// ---------------------------------------------------------------- actors

	public static final Sprite2 getActor(int slot) {
		if (slot < 0 || actors[slot] == null || actors[slot].state != slot) {
			return null;
		}
		return actors[slot];
	}

	/** Column col of row index of the scene's object table. */
	private static int rowValue(int col, int index) {
		return GameData.attrData[GameData.attrOffsets[index] + col];
	}

	/** A new, free actor for the type kind: the hero, a monster, a scripted object or a plain actor. */
	private static Sprite2 createActor(int kind, int typeId) {
		if (kind == 0) {
			return player;
		}
		Sprite2 actor = newActor(kind, typeId);
		actor.state = -1;
		return actor;
	}

	private static Sprite2 newActor(int kind, int typeId) {
		if (kind == 4 ? (GameData.typeFlags[typeId] & 1) != 0
				: kind == 100 || kind == 101 || kind == 105 || kind >= 504 && kind <= 507 || kind >= 600 && kind <= 606
						|| kind == 999) {
			return new Monster();
		}
		if (kind == 2 || kind == 3 || kind == 4 || kind >= 7 && kind <= 9 || kind >= 107 && kind <= 109 || kind == 121
				|| kind == 126 || kind == 204 || kind == 211 || kind == 214 || kind == 300 || kind >= 501 && kind <= 503
				|| kind == 1000) {
			return new ScriptedEntity();
		}
		return new Sprite2();
	}

	/**
	 * Puts the actor of table row index (-1: a table-less actor of the last prepared template's
	 * kind) into a free slot at the end of the list; null when no slot is free or the row refuses.
	 */
	public static final Sprite2 loadActor(int index, boolean force) {
		int slot = 0;
		while (slot < MAX_ACTORS && getActor(slot) != null) {
			slot++;
		}
		if (slot == MAX_ACTORS) {
			return null;
		}
		int typeId = index >= 0 ? rowValue(0, index) : spawnType;
		Sprite2 actor = createActor(GameData.tileFlags[typeId], typeId);
		if (!actor.load(slot, index, force)) {
			return null;
		}
		actors[slot] = actor;
		nextIndex[slot] = -1;
		if (firstActive == -1) {
			firstActive = slot;
		} else {
			int last = firstActive;
			while (nextIndex[last] != -1) {
				last = nextIndex[last];
			}
			nextIndex[last] = slot;
		}
		if (index >= 0) {
			actorSlots[index] = slot;
		}
		DebugLog.actorAdded();
		return actor;
	}

	/** Makes sure template row index is loaded (held in a slot, out of the list). */
	public static final void prepareSlot(int index) {
		spawnType = rowValue(0, index);
		if (actorSlots[index] >= 0) {
			return;
		}
		Sprite2 template = loadActor(index, true);
		if (template != null) {
			unlink(template.state);
		}
	}

	/** Loads and starts the actor of table row index. */
	public static final Sprite2 spawn(int index) {
		return player.getOrSpawn(index, true);
	}

	private static void unlink(int slot) {
		if (firstActive == slot) {
			firstActive = nextIndex[slot];
		} else {
			for (int i = firstActive; i != -1; i = nextIndex[i]) {
				if (nextIndex[i] == slot) {
					nextIndex[i] = nextIndex[slot];
					break;
				}
			}
		}
		nextIndex[slot] = -1;
	}

	/** Frees every slot; the hero is kept for the next scene. */
	private static void clearActors() {
		// The list goes first: detach walks it, and it would meet the slots already emptied.
		firstActive = -1;
		for (int i = 0; i < MAX_ACTORS; i++) {
			if (actors[i] != null && actors[i] != player) {
				actors[i].detach();
			}
			actors[i] = null;
		}
		focusIndex = -1;
		scriptGroup = -1;
		scriptActor = null;
		if (player != null) {
			player.state = -1;
			player.animation = null;
		}
	}

	/**
	 * Starts the table rows whose trigger box, grown by a margin, meets the view; rows with an empty
	 * box (templates for spawned actors) are left to prepareSlot.
	 */
	private static void activateRows() {
		for (int row = 0; row < actorSlots.length; row++) {
			if (actorSlots[row] < 0) {
				Sprite2.getSpriteBox(row, Sprite2.tmpBoxB);
				if (Sprite2.tmpBoxB[0] < Sprite2.tmpBoxB[2] && Sprite2.tmpBoxB[0] < Camera.cameraX + 240 + 64
						&& Sprite2.tmpBoxB[2] > Camera.cameraX - 64 && Sprite2.tmpBoxB[1] < Camera.cameraY + 320 + 64
						&& Sprite2.tmpBoxB[3] > Camera.cameraY - 64) {
					Sprite2 actor = loadActor(row, false);
					if (actor != null) {
						actor.setFlag(-2147483640);
						actor.setFlag(-2147483644);
						actor.resetState();
						actor.init();
					}
				}
			}
		}
	}

	/** One frame of play: every active actor acts and animates, then the camera follows. */
	private static void updateActors() {
		activateRows();
		if (scriptGroup >= 0) {
			updateScriptClock();
		}
		for (focusIndex = firstActive; focusIndex != -1;) {
			int slot = focusIndex;
			Sprite2 actor = actors[slot];
			if (scriptGroup >= 0 && actor.keyframeIndex >= 0) {
				actor.updateScript();
			} else if (!actor.hasState(-2147483520)) {
				// An actor another one removed earlier in this frame has let its sprite go: it
				// does not act again before it is released below.
				actor.update();
			}
			if (actor.timedActive) {
				actor.updateTimers();
			} else {
				actor.updateAnimation();
			}
			if (actor == player) {
				// Monsters and shots hit on their own; the hero's attack frames hit through this.
				player.applyContact();
			}
			if (actor.impactActive) {
				actor.updateImpact();
			}
			actor.tickStun();
			actor.actionTicks++;
			if (actor.lifeTime > 0 && --actor.lifeTime == 0) {
				actor.setDone(false);
			}
			// An owner that has run its group is marked removed and does not start it again.
			if (actor.classIndex >= 0 && scriptGroup < 0 && !actor.hasState(-2147483646) && groupFor(actor.classIndex) >= 0) {
				actor.checkStart();
			}
			if (focusIndex == slot) {
				focusIndex = nextIndex[slot];
			}
			if (actor.hasState(0x80) && actor.tryRelease()) {
				unlink(slot);
				if (actor.classIndex >= 0) {
					actorSlots[actor.classIndex] = -1;
				}
				actors[slot] = null;
			}
		}
		player.applyAuras();
		for (int i = 0; i < BattleHero.skillCooldowns.length; i++) {
			if (BattleHero.skillCooldowns[i] > 0) {
				BattleHero.skillCooldowns[i]--;
			}
		}
		if (Camera.follow != null) {
			Camera.follow.updateCamera();
		} else {
			player.updateCamera();
		}
		// updateCamera above only moves the focus; the view steps toward it.
		Camera.updateCamera(true);
		ScreenEffects.updateShake();
		mapRenderer.updateView(Camera.cameraX, Camera.cameraY, false);
	}

	// ---------------------------------------------------------------- dialogs and scripts

	private static int dialogId;
	/** A map entrance was confirmed: enter currentMap once the entrance has taken the answer. */
	private static boolean enterPending;
	/** Frames left of the fade before entering currentMap (from the ending: the main menu). */
	private static int fadeTicks;
	/** The next line the script's owner says. */
	private static int scriptLine;

	/** Opens the yes/no prompt whose text is text bank id; play waits for the answer. */
	public static final void showDialog(int id) {
		dialogId = id;
		dialogChoices = null;
		switchState(15);
	}

	private static void updateDialog() {
		boolean yes = Input.isPressed(20480);
		if (yes || Input.isPressed(8192)) {
			dialogChoices = new boolean[4];
			dialogChoices[3] = yes;
			enterPending = yes && dialogId == 32;
			switchState(4);
		}
	}

	private static void drawDialog(Graphics g) {
		DrawUtil.fillRect(g, 20, 110, 200, 100, 0xc0000000);
		g.setColor(0xffffff);
		String[] lines = dialogId < GameData.textTable.length ? GameData.textTable[dialogId] : new String[0];
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], 120, 120 + i * 18, Graphics.TOP | Graphics.HCENTER);
		}
		g.drawString("是", 5, 315, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("否", 235, 315, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/** The script group owned by table row classIndex, -1 when it owns none. */
	public static final int groupFor(int classIndex) {
		for (int i = 0; i < GameData.groupCount; i++) {
			if (GameData.groupIds[i] == classIndex) {
				return i;
			}
		}
		return -1;
	}

	/** The scripted scene's event: the owner says the next line of its text bank (its column 15). */
	public static final void triggerScriptEvent() {
		String[] lines = GameData.textTable[scriptActor.getParam(16399)];
		if (scriptLine < lines.length) {
			scriptActor.showMessage(0, lines[scriptLine++], (byte) 0);
		}
	}

	/** Starts the group's participants when its clock begins, then runs the clock. */
	private static void updateScriptClock() {
		if (scriptTime < 0) {
			for (int j = 0; j < GameData.groupRefs[scriptGroup].length; j++) {
				Sprite2 actor = player.getOrSpawn(GameData.groupRefs[scriptGroup][j], true);
				if (actor != null) {
					actor.keyframeIndex = j;
					actor.frameIndex = 0;
				}
			}
			frameTick = 0;
			scriptTime = 0;
			scriptLine = 0;
			return;
		}
		boolean running = false;
		for (int i = firstActive; i != -1; i = nextIndex[i]) {
			running |= actors[i].keyframeIndex >= 0;
		}
		if (!running) {
			scriptGroup = -1;
			scriptActor = null;
			// The cut-scenes of the opening and the ending end their scene: on to currentMap (or the menu).
			if (mode == BattleHero.modeStart || mode == BattleHero.modeEnd) {
				fadeTicks = 1;
			}
			return;
		}
		if (++frameTick % 3 == 0) {
			scriptTime++;
		}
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

	/** Draws a panel sprite over the scene, at its screen position. */
	public static final void drawOverlay(Graphics g, Sprite panel) {
		panel.draw(g);
	}

	/** Draws a menu sprite at its screen position. */
	public static final void drawActorFrame(Graphics g, Sprite s) {
		LevelData.setFrames(GameData.records);
		s.draw(g);
	}

	/** Draws and steps an effect sprite placed in the world; true once it has played out. */
	public static final boolean drawEffectSprite(Graphics g, Sprite s) {
		s.drawWithOffset(g, null);
		s.advance();
		return s.hasStatus(4);
	}

	/** The soft-key bar along the bottom, h pixels tall. */
	public static final void drawFrame(Graphics g, int h) {
		DrawUtil.fillRect(g, 0, 320 - h, 240, h, 0xc0000000);
	}

	/** The soft-key images in the bottom corners: confirm on the left, back on the right. */
	public static final void drawImageAt(Graphics g, Image left, Image right, int rgb, int mode) {
		g.setClip(0, 0, 240, 320);
		if (left != null) {
			g.drawImage(left, 2, 318, Graphics.LEFT | Graphics.BOTTOM);
		}
		if (right != null) {
			g.drawImage(right, 238, 318, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	/** The scene's banner across the top of the screen. */
	public static final void drawBanner(Graphics g, Image banner) {
		if (banner != null) {
			g.setClip(0, 0, 240, 320);
			g.drawImage(banner, 120, 0, Graphics.TOP | Graphics.HCENTER);
		}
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
