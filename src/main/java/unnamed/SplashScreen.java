/*
 * Runs the startup sequence on a 240x320 canvas and the exit and promotion dialogs. screenState
 * selects what drawScreen paints: 0 shows the logo for ten draws, 1 adds the sound prompt and
 * waits in handleInput for key 4096 (music on) or 8192 (music off), and 2 draws one animTable row
 * per call until the last row releases the images and calls GameState.switchState(2). The
 * constructor must run first, because it sets url and loads the images and the sound player that
 * the static draw methods use. drawExitDialog and handleExitKey share GameState.dialogVisible and
 * showingUrlPrompt to pick among three dialog modes.
 */
package unnamed;

import game.GameMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class SplashScreen {
	public static int screenState;	
	private static Image backgroundImage;
	private static Image[] logoImages;
	private static Image logoImage;
	private static Image soundAskImage;
	private static Image logo51Image;

	/**
	 * Base offsets added to the animation's y coordinates; both stay 0 until loadImages sets them
	 * to 58 and 38.
	 */
	private static int rowOffset;
	private static int rowOffsetSmall;

	private static final int LOGO_COUNT = 6;

	private static int frameDelay = 40;
	/**
	 * Centre x of the three animation positions; loadImages replaces these with 49, 120 and 190.
	 */
	public static int[] xPositions = { 35, 88, 140 };
	public static int[] yPattern = { 16, 14, 5, 1, -3, -2, 2 };
	public static int[] xPattern;
	/**
	 * Each row is one animation frame whose entries 0-5 are (kind, value) pairs for positions 0, 1
	 * and 2. Kind -1 draws nothing. Kind 5 picks logo51, logoImages[5] or logo52 by comparing
	 * value with xPattern. Any other kind draws logoImages[kind] with value as a y offset, and
	 * kinds 3 and 4 are pinned to the left and right x positions.
	 */
	public static int[][] animTable;
	static {
		int[] dt = { 16, 12, 2, -8, -12 };

		xPattern = new int[]{18, 15, -2, 0};

		animTable = new int[][]{	
				{ 2, yPattern[6], 0, yPattern[6], 1, yPattern[6], 500 },
				{ 2, yPattern[2], 0, yPattern[2], 1, yPattern[2], frameDelay },
				{ 2, yPattern[1], 0, yPattern[1], 1, yPattern[1], frameDelay },
				{ 2, yPattern[0], 0, yPattern[0], 1, yPattern[0], frameDelay,
						2 },
				{ -1, xPattern[0], -1, xPattern[0], -1, xPattern[0], frameDelay },
				{ -1, xPattern[0], 5, xPattern[0], -1, xPattern[0], frameDelay },

				{ -1, xPattern[0], 5, xPattern[1], -1, xPattern[0], frameDelay },
				{ -1, xPattern[0], 5, xPattern[2], -1, xPattern[0], frameDelay },
				{ -1, xPattern[0], 5, xPattern[3], -1, xPattern[0], frameDelay },
				{ -1, xPattern[0], 5, xPattern[0], -1, xPattern[0], frameDelay },
				{ -1, xPattern[0], 5, xPattern[1], 5, xPattern[0], frameDelay,
						1 },

				{ -1, xPattern[0], 5, xPattern[2], 5, xPattern[1], frameDelay },

				{ 5, xPattern[0], 5, xPattern[3], 5, xPattern[2], frameDelay },
				{ 5, xPattern[1], 5, xPattern[0], 5, xPattern[3], frameDelay },
				{ 5, xPattern[2], 5, xPattern[1], 5, xPattern[0], frameDelay },
				{ 5, xPattern[3], 5, xPattern[2], 5, xPattern[1], frameDelay },
				{ 5, xPattern[0], 5, xPattern[3], 5, xPattern[2], frameDelay },
				{ 5, xPattern[1], 5, xPattern[0], 5, xPattern[3], frameDelay },
				{ 5, xPattern[2], 2, yPattern[0], 5, xPattern[0], frameDelay },
				{ 5, xPattern[3], 2, yPattern[1], 5, xPattern[1], frameDelay },
				{ 5, xPattern[0], 2, yPattern[2], 5, xPattern[2], frameDelay },
				{ 5, xPattern[1], 2, yPattern[3], 5, xPattern[3], frameDelay },
				{ 5, xPattern[2], 2, yPattern[4], 5, xPattern[0], frameDelay },
				{ 5, xPattern[3], 2, yPattern[5], 5, xPattern[1], frameDelay },
				{ 3, yPattern[0], 2, yPattern[6], 5, xPattern[2], frameDelay },
				{ 3, yPattern[1], 2, yPattern[6], 5, xPattern[3], frameDelay },
				{ 3, yPattern[2], 2, yPattern[6], 5, xPattern[0], frameDelay },
				{ 3, yPattern[3], 2, yPattern[6], 5, xPattern[1], frameDelay },
				{ 3, yPattern[4], 2, yPattern[6], 5, xPattern[2], frameDelay },
				{ 3, yPattern[5], 2, yPattern[6], 5, xPattern[3], frameDelay },
				{ 4, yPattern[0], 2, yPattern[6], 3, yPattern[6], frameDelay },
				{ 4, yPattern[1], 2, yPattern[6], 3, yPattern[6], frameDelay },
				{ 4, yPattern[2], 2, yPattern[6], 3, yPattern[6], frameDelay },

				{ 4, yPattern[6], 2, yPattern[6], 3, yPattern[6], 1000 }, };
	}
	/**
	 * Counts intro draws; drawIntro switches to state 1 once this reaches 10.
	 */
	private static int frameCounter = 0;

	public SplashScreen() {
		// Falls back to a built-in address when the application property is missing or blank, so
		// url is non-null after construction.
		url = ((MIDlet) GameMIDlet.midlet)
				.getAppProperty("midlet-url");
		if (url == null || url.trim().length() == 0) {
			url = "http://wap.gamechannel.example";
		}
		loadImages();
	}

	/**
	 * Index of the next animTable row; drawLogoSequence advances it and releaseImages resets it to
	 * 0.
	 */
	public static int logoFrame = 0;

	public static final void drawScreen(Graphics g) {
		switch (screenState) {
		case 0:
			drawIntro(g);
			break;
		case 1:
			drawTitle(g);
			break;
		case 2:
			drawLogoAnimation(g);
			break;
		default:
			break;
		}
	}

	/**
	 * Keys are ignored outside state 1. If both keys register in the same frame, 4096 runs first
	 * and starts the sound, then 8192 turns music off; either way the state becomes 2.
	 */
	public static final void handleInput() {
		if (screenState == 1) {
			if (Input.isPressed(4096)) {
				MusicPlayer.musicEnabled = true;
				playSound();
				screenState = 2;
			}
			if (Input.isPressed(8192)) {
				MusicPlayer.musicEnabled = false;
				screenState = 2;
			}
		}
	}

	public final void loadImages() {

		try {
			logoImages = new Image[LOGO_COUNT];
			logoImage = loadImage("/bin/sp/gamelogo.png");
			createSound();
			soundAskImage = loadImage("/bin/sp/soundAsk.png");
			for (int i = 0; i < logoImages.length; i++) {
				logoImages[i] = loadImage("/bin/sp/logo" + i + ".png");
			}
			backgroundImage = loadImage("/bin/sp/bg.png");
			logo51Image = loadImage("/bin/sp/logo51.png");
			logo52Image = loadImage("/bin/sp/logo52.png");
			// These layout values are set only when every load above completes without throwing;
			// otherwise the defaults stay.
			xPositions[0] = 49;
			xPositions[1] = 120;
			xPositions[2] = 190;
			rowOffset = 58;
			rowOffsetSmall = 38;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Image logo52Image;

	private static void drawLogoSequence(Graphics g) {

		g.drawImage(backgroundImage, 120, 160, Graphics.HCENTER
				| Graphics.VCENTER);
		// For example, row 0 puts kind 2 at position 0, so drawX = 49 and y = yPattern[6] + 100 +
		// 58 = 160.
		for (int position = 0; position < 3; position++) {
			try {
				// Pauses 500 ms before a position whose kind is 0 or 1 and whose value equals
				// yPattern[2]; row 1 meets this at positions 1 and 2, so that frame blocks for one
				// second.
				if ((animTable[logoFrame][position * 2] == 0 || animTable[logoFrame][position * 2] == 1)
						&& animTable[logoFrame][position * 2 + 1] == yPattern[2])
					Thread.sleep(500);
			} catch (Exception ioe) {
			}
			if (animTable[logoFrame][position * 2] == -1) {
				continue;
			}
			int drawX = xPositions[position];
			if (animTable[logoFrame][position * 2] == 3)
				drawX = xPositions[0];
			else if (animTable[logoFrame][position * 2] == 4)
				drawX = xPositions[2];
			if (animTable[logoFrame][position * 2] == 5) {
				// Small x nudges for the logo51 and logo52 images: -1 pixel at positions 1 and 2,
				// none at position 0.
				int[] array = { 0, -1, -1,  };
				if (animTable[logoFrame][position * 2 + 1] == xPattern[0]) {
					g.drawImage(logo51Image, drawX + array[position], 73
							+ rowOffsetSmall, Graphics.TOP | Graphics.HCENTER);
				} else if (animTable[logoFrame][position * 2 + 1] == xPattern[1]) {
					// Kind 5 with xPattern[1] draws logoImages[5] on the main row; a value equal
					// to xPattern[3] matches no branch and draws nothing.
					g
							.drawImage(logoImages[animTable[logoFrame][position * 2]],
									drawX,
									100
											+ rowOffset,
									Graphics.HCENTER | Graphics.VCENTER);
				} else if (animTable[logoFrame][position * 2 + 1] == xPattern[2]) {
				
					g.drawImage(logo52Image, drawX + array[position], 72
							+ rowOffsetSmall, Graphics.TOP | Graphics.HCENTER);
				}
			} else {
				g.drawImage(logoImages[animTable[logoFrame][position * 2]],
						drawX, animTable[logoFrame][position * 2 + 1] + 100
								+ rowOffset, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		// After the last row the images are freed and control moves to game state 2, followed by a
		// one-second pause.
		logoFrame++;
		if (logoFrame >= animTable.length) {
			releaseImages();
			GameState.switchState(2);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ie) {
			}
		}
	}

	/**
	 * Reads logoImages.length, so loadImages must have run since the previous call. Closing the
	 * player releases its media resources.
	 */
	public static final void releaseImages() {
		logoImage = null;
		soundAskImage = null;
		backgroundImage = null;
		for (int i = 0; i < logoImages.length; i++) {
			logoImages[i] = null;
		}
		logoImages = null;
		logo51Image = null;
		logo52Image = null;
		logoFrame = 0;
		if (soundPlayer != null) {
			soundPlayer.close();
		}
		soundPlayer = null;
	}

	public static final void drawIntro(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		// Subtraction binds tighter than >>, so x = (240 - width) / 2 and y = (160 - height) / 2,
		// centring the logo in the top half; a logo 60 pixels high sits at y = 50.
		g.drawImage(logoImage, 240 - logoImage.getWidth() >> 1, 160
				- logoImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
		int lowX_LeftPoint = (120);
		// The second image sits 64 pixels below the logo's bottom edge; with the same logo that is
		// 60 + 50 + 64 = 174.
		g.drawImage(logoImages[2], lowX_LeftPoint, logoImage.getHeight()
				+ (160 - logoImage.getHeight() >> 1) + 64,
				Graphics.TOP | Graphics.HCENTER);
		frameCounter++;
		if (frameCounter >= 10) {
			screenState = 1;
		}

	}

	/**
	 * Uses the same layout as drawIntro plus the sound prompt in the bottom-left corner. It does
	 * not touch frameCounter, so only handleInput leaves this state.
	 */
	public static final void drawTitle(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(logoImage, 240 - logoImage.getWidth() >> 1, 160
				- logoImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);

		int lowX_LeftPoint = (120);
		g.drawImage(logoImages[2], lowX_LeftPoint, logoImage.getHeight()
				+ (160 - logoImage.getHeight() >> 1) + 64,
				Graphics.TOP | Graphics.HCENTER);
		g.drawImage(soundAskImage, 0, 320,
							Graphics.BOTTOM | Graphics.LEFT);
	}

	public static final void drawLogoAnimation(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);

		drawLogoSequence(g);
	}

	static public boolean showingUrlPrompt = false;

	/**
	 * Loads the dialog image lazily; repeated calls reuse it until releaseMoreGame clears it.
	 */
	public final static void loadMoreGame() {
		if (moreGameImage == null) {
			moreGameImage = loadImage("/bin/sp/moreGame.png");
		}
	}

	public final static void releaseMoreGame() {
		moreGameImage = null;

	}

	public static Image moreGameImage;

	/**
	 * Returns at once unless GameState.dialogVisible. webPrompt selects the visit-and-exit prompt,
	 * otherwise showingUrlPrompt selects the promotion page, and the remaining case is the plain
	 * exit confirmation.
	 */
	public final static void drawExitDialog(Graphics g, boolean webPrompt) {
		if (!GameState.dialogVisible)
		{
			return;
		}

		GameState.drawOverlay(g, 0);
		String[] textLines = new String[3];
		g.setColor(0xffffff);
		if (webPrompt) {
			g.drawImage(moreGameImage, 120,
					160, Graphics.HCENTER
							| Graphics.VCENTER);
			textLines[0] = "你确定访问";
			textLines[1] = new StringBuffer().append("游戏频道")
					.toString();
			textLines[2] = " 并退出游戏？";

			// Line n has its bottom edge at 160 + n * (font height + 1), so the three lines stack
			// downward from mid-screen.
			for (int line = 0; line < textLines.length; line++) {
				g.drawString(textLines[line], 120,
						(g.getFont().getHeight() + 1) * line
								+ 160, Graphics.BOTTOM
								| Graphics.HCENTER);
			}
			g.drawString("确定", 5, 315, Graphics.LEFT
					| Graphics.BOTTOM);
			g.drawString("返回", 235, 315,
					Graphics.RIGHT | Graphics.BOTTOM);
			return;
		}
		if (showingUrlPrompt) {
			g.drawImage(moreGameImage, 120,
					160, Graphics.HCENTER
							| Graphics.VCENTER);
			textLines[0] = "更多精彩游戏";
			textLines[1] = "尽在游戏频道";
			textLines[2] = "wap.gamechannel.example";

			for (int line = 0; line < textLines.length; line++) {
				g.drawString(textLines[line], 120,
						(g.getFont().getHeight() + 1) * line
								+ 160, Graphics.BOTTOM
								| Graphics.HCENTER);

			}
			// 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT in the MIDP Graphics constants, matching
			// the corner labels of the other modes.
			drawOutlinedText(g, "确认", 5, 315, 36, 0,
					0xff0000);
			drawOutlinedText(g, "退出", 235,
					315, 40, 0, 0xff00);

			return;
		}

		GameState.drawOverlay(g, 0);
		drawOutlinedText(g, ( "确认退出"), 120,
				160, Graphics.HCENTER
						| Graphics.BOTTOM, 0, 0xffffff);

		drawOutlinedText(g,( "是"), 235,
				315, Graphics.RIGHT | Graphics.BOTTOM, 0,
				0xff0000);
		drawOutlinedText(g, ( "否"), 5,
				315, Graphics.LEFT |Graphics.BOTTOM, 0,
				0xff00);
	}

	/**
	 * Must make the same webPrompt and showingUrlPrompt choice as drawExitDialog so that keys act
	 * on the dialog on screen. A platformRequest failure is only printed, and the dialog is
	 * already hidden by then.
	 */
	public final static void handleExitKey(boolean webPrompt) {
		if (webPrompt) {
			if (Input.isPressed(4096)) {
				if (GameState.dialogVisible) {
					GameState.dialogVisible = false;
					try {
						((MIDlet) GameMIDlet.midlet)
								.platformRequest(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
			}
			if (Input.isPressed(8192)) {
				GameState.switchState(2);
			}
		} else if (!showingUrlPrompt) {

			// In the exit confirmation, 8192 moves to the promotion page instead of leaving it,
			// and 4096 goes to game state 2.
			if (Input.isPressed(8192)) {
				showingUrlPrompt = true;
			}
			if (Input.isPressed(4096)) {
				GameState.switchState(2);
			}
		} else {
			// 8192 is checked first, so pressing both keys hides the dialog, and the 4096 branch
			// then finds it hidden and opens nothing.
			if (Input.isPressed(8192)) {
				GameState.dialogVisible = false;
			}

			if (Input.isPressed(4096)) {
				if (GameState.dialogVisible) {
					GameState.dialogVisible = false;
					try {
						((MIDlet) GameMIDlet.midlet)
								.platformRequest(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * If the resource is missing or the format is unsupported, soundPlayer stays null and
	 * playSound does nothing.
	 */
	private void createSound() {
		try {
			soundPlayer = Manager.createPlayer(
					getClass().getResourceAsStream("/bin/sp/logo_soud.wav"),
					"audio/x-wav");
		} catch (Exception ex) {
			return;
		}
	}

	private static void playSound() {
		if (!MusicPlayer.musicEnabled)
			return;
		try {
			// A player that is already STARTED is left alone; a loop count of 1 plays the clip
			// once.
			if (soundPlayer != null
					&& soundPlayer.getState() != Player.STARTED) {
				soundPlayer.setLoopCount(1);
				soundPlayer.start();
			}
		} catch (Exception mp3) {
			mp3.printStackTrace();
		}
	}

	private static Player soundPlayer;

	/**
	 * A missing resource yields null instead of an exception; exceptions other than IOException
	 * still reach the caller.
	 */
	private static Image loadImage(String imagePath) {
		Image image = null;
		try {
			image = Image.createImage(imagePath);
		} catch (IOException ioe) {
		}
		return image;
	}

	public static String url;

	/**
	 * Draws the text four times at one-pixel offsets in outlineColor, then once in fillColor on
	 * top, and restores the caller's colour. Only an anchor of exactly BASELINE|HCENTER has
	 * Assets.baselineOffset added to y.
	 */
	public final static void drawOutlinedText(Graphics g, String text, int x,
			int y, int anchor, int fillColor, int outlineColor) {
		int originalColor = g.getColor();

		if (anchor == (Graphics.BASELINE | Graphics.HCENTER))
			y += Assets.baselineOffset;

		g.setColor(outlineColor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(fillColor);
		g.drawString(text, x, y, anchor);
		g.setColor(originalColor);
	}

}
