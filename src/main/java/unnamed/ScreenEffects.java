/*
 * Draws full-screen overlay effects for a 240x320 screen: a color-cycling border, stripe-wipe and
 * arc-iris transitions, drifting particle fields, letterbox bars, camera shake, an alpha fade,
 * alternating flash fills, framed panels that open and close, a progress bar, drifting ghosts,
 * fireflies and scrolling clouds. All state lives in static fields. Starter methods such as
 * startTransition, setScene and startFade set their parameters and then call setEffect to mark a
 * numbered slot (2, 8 or 10). drawEffects runs once per frame and calls the draw method of each
 * slot that is positive in activeEffects. Some draw methods clear their own slot when their
 * animation ends. Panels are handled apart from the slots, through openPanel, startPanelClose and
 * drawPanels, each with its own state field.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenEffects {
	/**
	 * drawEffects reads indices 0, 2, 5, 6, 8, 10, 14, 15 and 16 of this array. This class never
	 * assigns it, so it must be set before drawEffects runs.
	 */
	public static int[] activeEffects;
	/**
	 * Written by setEffect and clearEffects and returned as is by getEffects; slot numbers above
	 * 18 are ignored.
	 */
	private static int[] effectSlots = new int[19];
	/**
	 * Index into borderColors, kept in 0..5 by drawBorder.
	 */
	public static int borderFrame = 0;
	private static int[] borderColors = new int[] { -2144665600, -2142896128, -2141192192, -2139095040, -2134376448,
			-2134376448 };
	/**
	 * -1 means the wipe has not drawn yet, because drawWipe increments it before use. Values 0..10
	 * are animation frames, and -2 holds a finished closing wipe.
	 */
	private static int wipeStep = -1;
	/**
	 * 0 and 1 select the stripe wipe, 2 and 3 the iris. drawWipe sets -1 after an opening wipe
	 * ends, and drawTransition then draws nothing.
	 */
	private static byte transitionMode;
	private static short[] arcAngles;
	/**
	 * The particle arrays below are sized from this value at class load, so changing it later does
	 * not resize them. rainCount must stay at or below it.
	 */
	public static int spriteCount = 30;
	private static int[] spriteX = new int[spriteCount];
	private static int[] spriteY = new int[spriteCount];
	private static int[] spriteSpeed = new int[spriteCount];
	private static int[] spriteDX = new int[spriteCount];
	private static byte[] spriteShape = new byte[spriteCount];
	/**
	 * Gust state shared by drawSnow and drawRain: a direction and a countdown of frames until the
	 * next gust.
	 */
	private static int windDir;
	private static int windTimer;
	private static boolean snowInitialized = false;
	private static boolean rainInitialized = false;
	public static boolean windEnabled = true;
	public static int rainSpeedBase = 10;
	public static int rainSpeedRange = 3;
	public static int gustInterval = 20;
	public static int rainCount = 30;
	/**
	 * Bar animation step, 0..15, read and moved by drawBars according to sceneMode.
	 */
	public static int sceneStep;
	public static int sceneMode;
	/**
	 * Bar heights in pixels at step 0 for scene modes 0 to 2; setScene sets them to 64/32 or to 0.
	 */
	public static int barTopBase;
	public static int barBottomBase;
	private static int shakeStrength;
	/**
	 * Remaining shake updates; each updateShake call uses one.
	 */
	public static int shakeTime;
	public static byte fadeDirection;
	public static int fadeStep;
	private static int fadeAlpha;
	/**
	 * Low 24 bits of the fade fill, combined with fadeAlpha in the top byte. This class never
	 * assigns it.
	 */
	private static int fadeColorRgb;
	/**
	 * Corners of a polygon covering the whole 240x320 screen, used for the alpha fill in drawFade.
	 */
	private static final int[] flashPolyX = new int[] { 0, 240, 240, 0 };
	private static final int[] flashPolyY = new int[] { 0, 0, 320, 320 };
	public static boolean flashActive;
	public static boolean flashBlackWhite;
	public static boolean flashWhiteRed;
	public static boolean flashBlackRed;
	public static int flashTick = 0;
	public static boolean paused;
	public static int reserved;
	/** Debug toggles flipped by events 12 to 14 of BattleHero's animation frames. */
	public static boolean showHud;
	public static boolean showBoxes;
	public static boolean showFps;
	public static int baseColor = -1877079028;
	/**
	 * Number of animation sub-steps each drawPanel call applies, with only the last one drawn. A
	 * state-4 panel sets it to 3 for all panels.
	 */
	public static int spriteRepeat = 1;
	public static int lastIndex = -1;
	public static int lastMode = -1;
	public static int lastIndexSlot = -1;
	/**
	 * Set once a fully open panel has been drawn in state 1 on more than three calls in a row.
	 * Cleared whenever any panel animates.
	 */
	public static boolean spritesDone = false;
	// Per panel: [0] state, [1] x, [2] y, [3] width, [4] height, [5] color, [6]/[7] inset steps, [8] phase, [9] opening state
	public static int[][] sprites = new int[6][10];
	/**
	 * Counts state-1 panel draws. It is shared by all six slots, so two open panels reach the
	 * limit twice as fast.
	 */
	private static int spriteFrames;
	/**
	 * Divisor in drawProgressBar, so it must be nonzero while slot 14 is active.
	 */
	public static int progressMax;
	public static int progressValue;
	public static int progressColor = 14027531;
	// Per ghost: x, base y, amplitude, speed, frame counter
	public static int[] ghostData = new int[25];
	public static Image ghostImage = null;
	/**
	 * Four frames of four values each. drawGhosts passes them to drawRegion as source x, y, width
	 * and height.
	 */
	public static int[] ghostFrames = new int[] { 4, 3, 16, 22, 33, 3, 16, 22, 3, 37, 16, 22, 31, 37, 16, 22 };
	public static boolean ghostsLoaded = false;
	public static Image fireflyImage = null;
	/**
	 * Used both as the firefly frame toggle and as the cloud scroll offset, so drawing both in one
	 * scene disturbs each other.
	 */
	public static int animTick = 0;
	/**
	 * Positions and velocities are 8-bit fixed point: 256 means one pixel, or one pixel per frame.
	 * fireflyAcc is only ever zeroed.
	 */
	public static int[][] fireflyPos = new int[15][2];
	public static int[][] fireflyVel = new int[15][2];
	public static int[][] fireflyAcc = new int[15][2];
	public static boolean fireflyLoaded = false;
	public static Image cloudImage = null;

	/**
	 * Paints four 7-pixel strips along the screen edges in one color and moves to the next color
	 * each call. Once borderFrame reaches 6 it is reset to 0 before use, so the six colors repeat.
	 */
	public static final void drawBorder(Graphics graphics) {
		if (borderFrame > 5) {
			borderFrame = 0;
		}

		graphics.setColor(borderColors[borderFrame % 6]);
		DrawUtil.fillRect(graphics, 0, 0, 240, 7, borderColors[borderFrame % 6]);
		DrawUtil.fillRect(graphics, 0, 0, 7, 320, borderColors[borderFrame % 6]);
		DrawUtil.fillRect(graphics, 0, 313, 240, 7, borderColors[borderFrame % 6]);
		DrawUtil.fillRect(graphics, 233, 0, 7, 320, borderColors[borderFrame % 6]);
		++borderFrame;
	}

	/**
	 * Resets the wipe counter, prepares the iris angles for modes 2 and 3 and enables slot 2.
	 * Changing the order of these calls does not matter, but all three must run before the next
	 * drawEffects.
	 */
	public static final void startTransition(byte mode) {
		transitionMode = mode;
		wipeStep = -1;
		initArcAngles(mode);
		setEffect(1, 2);
	}

	/**
	 * Any mode other than 0..3, including the -1 left by a finished opening wipe, draws nothing.
	 */
	private static void drawTransition(Graphics graphics) {
		switch (transitionMode) {
		case 0:
		case 1:
			drawWipe(graphics);
			break;
		case 2:
		case 3:
			drawIris(graphics);
		}

	}

	/**
	 * Mode 2 gives start angles 0, 90, 180, 270 and mode 3 gives 90, 180, 270, 360 (360 / 4 = 90
	 * per arc). Other modes leave the array as it is, which may be null.
	 */
	public static final void initArcAngles(byte mode) {
		int index;
		if (mode == 2) {
			if (arcAngles == null) {
				arcAngles = new short[4];
			}

			for (index = 0; index < arcAngles.length; ++index) {
				arcAngles[index] = (short) (360 / arcAngles.length * index);
			}
		} else if (mode == 3) {
			if (arcAngles == null) {
				arcAngles = new short[4];
			}

			for (index = 0; index < arcAngles.length; ++index) {
				arcAngles[index] = (short) (90 + 360 / arcAngles.length * index);
			}
		}

	}

	/**
	 * Draws four black arcs of a circle centered on the screen at (120, 160). Each arc starts at
	 * -arcAngles[index] and sweeps 90 - arcAngles[0] degrees, so a rising arcAngles[0] narrows
	 * every arc and a falling one widens them.
	 */
	private static void drawIris(Graphics graphics) {
		graphics.setColor(0);
		int radius = DrawUtil.sqrt(40000);
		int left = 120 - radius;
		int top = 160 - radius;

		int index;
		for (index = 0; index < arcAngles.length; ++index) {
			graphics.fillArc(left, top, radius << 1, radius << 1, -arcAngles[index], 90 - arcAngles[0]);
		}

		// The angles only move while arcAngles[0] is at least -10. In mode 3 they fall 8 degrees a
		// frame from 90, through 2 and -6, and stop at -14. The sweep is then 104 degrees, so the
		// four arcs overlap and hold the screen covered.
		for (index = 0; index < arcAngles.length; ++index) {
			if (arcAngles[0] >= -10) {
				arcAngles[index] += transitionMode == 2 ? 8 : -8;
			}
		}

		// In mode 2, arcAngles[0] goes 0, 8, ... 88, 96. On the twelfth frame it passes 90 and
		// slot 2 is cleared. Mode 3 never clears its slot.
		if (transitionMode == 2 && arcAngles[0] >= 90) {
			setEffect(0, 2);
		}

	}

	/**
	 * Returns true while one of the 11 frames (wipeStep 0..10) is drawn; drawTransition ignores
	 * the result.
	 */
	private static boolean drawWipe(Graphics graphics) {
		++wipeStep;
		if (wipeStep >= 0 && wipeStep < 11) {
			graphics.setClip(0, 0, 240, 320);
			graphics.setColor(0);
			// Eight black stripes 30 pixels apart, each 2 * stripeStep wide. Mode 0 counts
			// stripeStep down from 11 to 1, so widths go 22 to 2 and the stripes thin out. Mode 1
			// counts up from 0 to 10, so widths go 0 to 20.
			int stripeStep = transitionMode == 0 ? 11 - wipeStep : wipeStep;

			for (int stripe = 0; stripe < 8; ++stripe) {
				graphics.fillRect(stripe * 30, 0, stripeStep * 2, 320);
			}

			return true;
		} else {
			// An opening wipe ends by clearing slot 2. A closing wipe parks at -2 and fills the
			// screen black. Each later call then moves it to -1, which is outside 0..10, so it
			// lands here again and the screen stays black.
			if (transitionMode == 0) {
				setEffect(0, 2);
				wipeStep = -1;
				transitionMode = -1;
			} else {
				wipeStep = -2;
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
			}

			return false;
		}
	}

	/**
	 * The first call only seeds the particles and draws nothing. Positions are kept in world
	 * coordinates and drawn minus the offsets, so the wrap below keeps them inside the visible
	 * window as the camera moves.
	 */
	private static void drawSnow(final Graphics graphics, final int offsetX, final int offsetY, final int width, final int height) {
		final Random random = new Random();
		int index = 0;
		if (!snowInitialized) {
			while (index < spriteCount) {
				// Random.nextInt() % 100 can be negative (-99..99), so seeds span about -width to
				// +width around the offset. For a width of 240 that is -237..237. The wrap on the
				// next frame folds them into range.
				spriteX[index] = random.nextInt() % 100 * width / 100 + offsetX;
				spriteY[index] = random.nextInt() % 100 * height / 100 + offsetY;
				// Both values fall in -1..1. A nonzero shape is drawn as a single point and 0 as a
				// 2x2 outline.
				spriteDX[index] = random.nextInt() % 2;
				spriteShape[index] = (byte) (random.nextInt() % 2);
				++index;
			}

			snowInitialized = true;
		} else {
			graphics.setColor(255, 0, 0);
			if (windEnabled) {
				if (windTimer > 1) {
					--windTimer;
				} else {
					// New gust: the countdown becomes gustInterval plus -7..7, and the direction
					// becomes -1 or 1, because the loop rejects 0.
					windTimer = gustInterval + random.nextInt() % 8;
					windDir = random.nextInt() % 2;

					while (windDir == 0) {
						windDir = random.nextInt() % 2;
					}
				}
			}

			while (index < spriteCount) {
				if (windEnabled) {
					spriteX[index] += spriteDX[index];
					++spriteY[index];
					// Adding width before the modulo keeps the result non-negative for any step
					// down to -width. For example, x - offsetX = -1 with width 240 becomes 239.
					spriteX[index] = (spriteX[index] - offsetX + width) % width + offsetX;
					spriteY[index] = (spriteY[index] - offsetY + height) % height + offsetY;
					// Particles get a new direction only when this branch runs. A roll of -9..-7
					// (3 of the 19 values) picks a random nonzero direction; any other roll
					// follows windDir.
					if (windTimer <= 1) {
						int roll;
						if ((roll = random.nextInt() % 10) < -6) {
							spriteDX[index] = random.nextInt() % 2;

							while (spriteDX[index] == 0) {
								spriteDX[index] = random.nextInt() % 2;
							}
						} else {
							spriteDX[index] = windDir;
						}
					}
				}

				if (spriteShape[index] != 0) {
					graphics.drawLine(spriteX[index] - offsetX, spriteY[index] - offsetY, spriteX[index] - offsetX, spriteY[index] - offsetY);
				} else {
					graphics.drawRect(spriteX[index] - offsetX, spriteY[index] - offsetY, 1, 1);
				}

				++index;
			}
		}

	}

	/**
	 * Uses the same particle arrays as drawSnow, so the two overwrite each other's particles. The
	 * first call only seeds and draws nothing. The loops index up to rainCount, which must not
	 * exceed spriteCount.
	 */
	private static void drawRain(final Graphics graphics, final int offsetX, final int offsetY, final int width, final int height) {
		final Random random = new Random();
		int index = 0;
		if (!rainInitialized) {
			while (index < rainCount) {
				// Drops start evenly spaced 8 pixels apart, covering x = 0..232 for 30 drops,
				// without the offset.
				spriteX[index] = index * 8;
				spriteY[index] = random.nextInt() % 100 * height / 100 + offsetY;
				spriteSpeed[index] = rainSpeedBase + random.nextInt() % 6;
				spriteDX[index] = Math.abs(rainSpeedRange + random.nextInt() % 5);
				// nextInt() % 6 gives -5..5. Only 0 selects the short drop. Every other value,
				// negative ones included, selects the long streak.
				spriteShape[index] = (byte) (random.nextInt() % 6);
				++index;
			}

			rainInitialized = true;
		} else {
			graphics.setColor(167, 167, 167);
			if (windEnabled && windTimer <= 1) {
				windTimer = gustInterval + random.nextInt() % 80;
				windDir = Math.abs(random.nextInt() % 5);
			}

			while (index < rainCount) {
				if (windEnabled) {
					// Short drops move 3 left and 5 down per frame; long ones move 5 left and 7
					// down, matching the slant of the lines drawn below.
					if (spriteShape[index] == 0) {
						spriteY[index] += 5;
						spriteX[index] -= 3;
					} else {
						spriteY[index] += 7;
						spriteX[index] -= 5;
					}

					spriteY[index] = (spriteY[index] - offsetY + height) % height + offsetY;
					spriteX[index] = (spriteX[index] - offsetX + width) % width + offsetX;
					int roll;
					// Random walk: a roll of 9 raises spriteDX and a roll of -9..1 lowers it. It
					// is then held at 0 or more, and a value above 5 drops to 4.
					if ((roll = random.nextInt() % 10) > 8) {
						++spriteDX[index];
					}

					if (roll < 2) {
						--spriteDX[index];
					}

					if (spriteDX[index] < 0) {
						spriteDX[index] = 0;
					}

					if (spriteDX[index] > 5) {
						spriteDX[index] = 4;
					}
				}

				if (spriteShape[index] == 0) {
					graphics.drawLine(spriteX[index] - offsetX, spriteY[index] - offsetY, spriteX[index] - offsetX - 1, spriteY[index] - offsetY + 1);
				} else {
					graphics.drawLine(spriteX[index] - offsetX, spriteY[index] - offsetY, spriteX[index] - offsetX - 7, spriteY[index] - offsetY + 13);
				}

				++index;
			}
		}

	}

	/**
	 * Modes 0, 1, 2, 4 and 5 set up the letterbox animation and enable slot 8. Mode 3 removes the
	 * bars and disables slot 8. Mode 6 clears the screen and keeps slot 8 as it was. Any other
	 * mode changes nothing.
	 */
	public static final void setScene(int mode) {
		if (mode == 1) {
			sceneMode = 1;
			sceneStep = 15;
			setEffect(1, 8);
		} else if (mode == 2) {
			sceneMode = 2;
			sceneStep = 0;
			setEffect(1, 8);
		} else if (mode == 4) {
			barBottomBase = barTopBase = 0;
			sceneMode = 4;
			sceneStep = 0;
			setEffect(1, 8);
		} else if (mode == 5) {
			barTopBase = 64;
			barBottomBase = 32;
			sceneMode = 5;
			sceneStep = 15;
			setEffect(1, 8);
		} else if (mode == 0) {
			sceneStep = 0;
			barTopBase = 64;
			barBottomBase = 32;
			sceneMode = 0;
			setEffect(1, 8);
		} else if (mode == 3) {
			sceneMode = 3;
			barBottomBase = barTopBase = 0;
			sceneStep = 0;
			setEffect(0, 8);
		} else if (mode == 6) {
			DrawUtil.clearScreen(GameState.screenGraphics, 0, 0, 320);
			sceneMode = 6;
		}

	}

	/**
	 * Moves sceneStep one step toward its end and, when it gets there, chains to the next scene.
	 * Mode 1 or 5 reaching 0 leads to mode 3, mode 2 reaching 15 leads to 6, and mode 4 reaching
	 * 15 leads to 0. It then fills the top and bottom bars.
	 */
	public static final void drawBars(Graphics graphics) {
		int bottomHeight = 0;
		int topHeight = 0;
		byte topTravel = 64;
		byte bottomTravel = 32;
		if (sceneMode == 1) {
			--sceneStep;
			if (sceneStep < 0) {
				sceneStep = 0;
				setScene(3);
			}
		} else if (sceneMode == 2) {
			++sceneStep;
			if (sceneStep > 15) {
				sceneStep = 15;
				setScene(6);
			}
		} else if (sceneMode == 4) {
			++sceneStep;
			if (sceneStep > 15) {
				sceneStep = 15;
				setScene(0);
			}
		} else if (sceneMode == 5) {
			--sceneStep;
			if (sceneStep < 0) {
				sceneStep = 0;
				setScene(3);
			}
		} else if (sceneMode == 0) {
			sceneStep = 0;
		}

		if (sceneMode == 6) {
			DrawUtil.clearScreen(GameState.screenGraphics, 0, 0, 320);
		}

		int step = 0;
		if (sceneMode != 2 && sceneMode != 1 && sceneMode != 0) {
			// Modes 4 and 5 scale from 0 up to a 64/32 letterbox. For example, step 8 gives 8 * 64
			// / 15 = 34 on top and 8 * 32 / 15 = 17 on the bottom. Other modes leave both heights
			// 0.
			if (sceneMode == 4 || sceneMode == 5) {
				step = sceneStep;
				topHeight = sceneStep * topTravel / 15;
				bottomHeight = sceneStep * bottomTravel / 15;
			}
		} else {
			// Modes 0 to 2 grow the bars from the base heights to 161 pixels each. With base 64
			// and step 15, the top is 64 + 15 * 97 / 15 = 161, so the bars overlap and cover the
			// screen.
			step = sceneStep > 15 ? 15 : sceneStep;
			topHeight = barTopBase + step * (160 - barTopBase + 1) / 15;
			bottomHeight = barBottomBase + step * (160 - barBottomBase + 1) / 15;
		}

		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, topHeight);
		graphics.fillRect(0, 320 - bottomHeight, 240, bottomHeight);
		// The two-tone edge lines are left off at step 15, where the bars meet.
		if (step != 15) {
			graphics.setColor(4276545);
			graphics.drawLine(0, topHeight, 240, topHeight);
			graphics.drawLine(0, 320 - bottomHeight - 1, 240, 320 - bottomHeight - 1);
			graphics.setColor(6974058);
			graphics.drawLine(0, topHeight + 1, 240, topHeight + 1);
			graphics.drawLine(0, 320 - bottomHeight - 2, 240, 320 - bottomHeight - 2);
		}

	}

	/**
	 * A zero argument keeps the current value. Duration is divided by 50 to give a count of
	 * updates, so 500 gives 10.
	 */
	public static final void setShake(int strength, int duration) {
		if (strength != 0) {
			shakeStrength = strength;
		}

		if (duration != 0) {
			shakeTime = duration / 50;
		}

	}

	public static final boolean isShaking() {
		return shakeTime > 0 ? true : false;
	}

	/**
	 * Moves Camera.cameraY down on even counts and up on odd ones. An even starting count, such as
	 * 10, ends with the camera back where it began; an odd one leaves it offset by shakeStrength.
	 */
	public static final void updateShake() {
		if (shakeTime > 0) {
			if ((shakeTime & 1) == 0) {
				Camera.cameraY += shakeStrength;
			} else {
				Camera.cameraY -= shakeStrength;
			}

			--shakeTime;
		}

	}

	/**
	 * unusedParam is not read. fadeStep is 12750 / duration, where 12750 = 255 * 50, so the alpha
	 * covers its full range in about duration / 50 frames. For duration 500 that is a step of 25,
	 * and 11 frames to clamp. A duration of 0 throws ArithmeticException, and one above 12750
	 * gives a step of 0.
	 */
	public static final void startFade(byte direction, int unusedParam, int duration) {
		if (direction == 1) {
			fadeAlpha = 0;
		} else {
			fadeAlpha = 255;
		}

		fadeDirection = direction;
		fadeStep = 12750 / duration;
		setEffect(1, 10);
	}

	/**
	 * Direction 1 darkens toward opaque and then keeps slot 10 enabled, holding a full cover. Any
	 * other direction clears slot 10 once the alpha reaches 0.
	 */
	public static final void drawFade(Graphics graphics) {
		if (fadeDirection == 1) {
			fadeAlpha += fadeStep;
			if (fadeAlpha >= 255) {
				fadeAlpha = 255;
			}
		} else {
			fadeAlpha -= fadeStep;
			if (fadeAlpha <= 0) {
				fadeAlpha = 0;
				setEffect(0, 10);
			}
		}

		int argb = fadeAlpha << 24 | fadeColorRgb;
		graphics.setClip(0, 0, 240, 320);
		// Draws through GameState.directGraphics with an ARGB color, because the Graphics argument
		// only supplies the clip here.
		GameState.directGraphics.fillPolygon(flashPolyX, 0, flashPolyY, 0, 4, argb);
	}

	public static final void resetFlashes() {
		flashBlackRed = flashWhiteRed = flashBlackWhite = flashActive = false;
		setPaused(false);
	}

	/**
	 * flashTick cycles through 1..101. Each enabled flag alternates two full-screen colors by
	 * parity, and flags drawn later paint over earlier ones. flashActive is not read here.
	 */
	public static final void drawFlashes(Graphics graphics) {
		if (flashTick > 101) {
			flashTick = 0;
		}

		++flashTick;
		if (flashBlackWhite) {
			if (flashTick % 2 == 0) {
				GameState.fillScreen(graphics, 0);
			} else {
				GameState.fillScreen(graphics, 16777215);
			}
		}

		if (flashWhiteRed) {
			if (flashTick % 2 == 0) {
				GameState.fillScreen(graphics, 16777215);
			} else {
				GameState.fillScreen(graphics, 16711680);
			}
		}

		if (flashBlackRed) {
			if (flashTick % 2 == 0) {
				GameState.fillScreen(graphics, 0);
			} else {
				GameState.fillScreen(graphics, 16711680);
			}
		}

	}

	/**
	 * Out-of-range slots are ignored without an error.
	 */
	public static final void setEffect(int value, int slot) {
		if (slot >= 0 && slot < effectSlots.length) {
			effectSlots[slot] = value;
			if (value <= 0) {
				return;
			}
		}
	}

	public static final int[] getEffects() {
		return effectSlots;
	}

	public static final void clearEffects() {
		for (int index = 0; index < effectSlots.length; ++index) {
			effectSlots[index] = 0;
		}

	}

	/**
	 * Fixed draw order: each effect paints over the ones before it, so the fade covers bars and
	 * particles, and progress, fireflies and ghosts are drawn over the fade.
	 */
	public static final void drawEffects(Graphics graphics) {
		if (activeEffects[0] > 0) {
			drawBorder(graphics);
		}

		if (activeEffects[2] > 0) {
			drawTransition(graphics);
		}

		if (activeEffects[5] > 0) {
			drawSnow(graphics, Camera.cameraX, Camera.cameraY, 240, 320);
		}

		if (activeEffects[6] > 0) {
			drawRain(graphics, Camera.cameraX, Camera.cameraY, 240, 320);
		}

		if (activeEffects[8] > 0) {
			drawBars(graphics);
		}

		if (activeEffects[10] > 0) {
			drawFade(graphics);
		}

		if (activeEffects[14] > 0) {
			drawProgressBar(graphics);
		}

		if (activeEffects[15] > 0) {
			drawFireflies(graphics);
		}

		if (activeEffects[16] > 0) {
			drawGhosts(graphics);
		}

	}

	public static final void setPaused(boolean value) {
		if (paused != value) {
			paused = value;
		}
	}

	/** Turns the debug toggles off. */
	public static final void resetFlags() {
		showHud = showBoxes = showFps = false;
	}

	/**
	 * Claims the first slot whose state is 0 and returns its index, or -1 when all six are busy.
	 * Setting index to 6 ends the loop after one claim. Passing state 0 fills the slot but leaves
	 * it looking free.
	 */
	public static final int openPanel(int x, int y, int width, int height, int state, int color, int phase) {
		int slot = -1;

		for (int index = 0; index < 6; ++index) {
			if (sprites[index][0] == 0) {
				sprites[index][0] = state;
				sprites[index][1] = x;
				sprites[index][2] = y;
				sprites[index][3] = width;
				sprites[index][4] = height;
				sprites[index][5] = color;
				// Inset counters count steps from the edges. State 4 counts in pixels up to a
				// quarter of the size. States 2, 5 and 6 count 6-pixel steps up to half the size,
				// with 6 fixing the x count at 0 and 5 fixing the y count at 0. For example, width
				// 120 and height 96 in state 2 give counts 9 and 7. Other states keep the slot's
				// earlier counts.
				if (sprites[index][0] == 4) {
					sprites[index][6] = width / 4 - 1;
					sprites[index][7] = height / 4 - 1;
				} else if (sprites[index][0] == 2) {
					sprites[index][6] = width / 2 / 6 - 1;
					sprites[index][7] = height / 2 / 6 - 1;
				} else if (sprites[index][0] == 6) {
					sprites[index][6] = 0;
					sprites[index][7] = height / 2 / 6 - 1;
				} else if (sprites[index][0] == 5) {
					sprites[index][6] = width / 2 / 6 - 1;
					sprites[index][7] = 0;
				}

				sprites[index][8] = phase;
				slot = index;
				index = 6;
			}
		}

		return slot;
	}

	public static final void closeAllPanels() {
		if (sprites == null) {
			return;
		}

		for (int index = 0; index < 6; ++index) {
			sprites[index][0] = 0;
		}

		spritesDone = false;
	}

	/**
	 * Only the lower bound of slot is checked.
	 */
	public static final void closePanel(int slot) {
		if (sprites != null && slot >= 0) {
			sprites[slot][0] = 0;
		}

	}

	public static final void startPanelClose(int slot) {
		if (sprites == null) {
			return;
		}

		// Field 9 holds the opening state (set when opening finishes), so closing mirrors the way
		// the panel opened: 2 becomes 3, 5 becomes 7, 6 becomes 8.
		if (sprites[slot][9] == 2) {
			sprites[slot][0] = 3;
		} else if (sprites[slot][9] == 5) {
			sprites[slot][0] = 7;
		} else if (sprites[slot][9] == 6) {
			sprites[slot][0] = 8;
		}

	}

	/**
	 * The clip is reset even when sprites is null, so callers always get the full-screen clip
	 * back.
	 */
	public static final void drawPanels(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		if (sprites == null) {
			return;
		}

		for (int slot = 0; slot < 6; ++slot) {
			drawPanel(graphics, slot);
		}

	}

	public static final void drawPanel(Graphics graphics, int slot) {
		if (slot >= 0) {
			int step;
			int targetX;
			int targetY;
			int insetX;
			int insetY;
			switch (sprites[slot][0]) {
			// A fully open panel. Its counter drives spritesDone: the fourth consecutive call sets
			// it.
			case 1:
				drawPanelFrame(graphics, sprites[slot][1], sprites[slot][2], sprites[slot][3], sprites[slot][4], sprites[slot][5], 0);
				++spriteFrames;
				if (spriteFrames > 3) {
					spritesDone = true;
				}
				break;
			// Opening: each sub-step shrinks the counts, and the frame is drawn inset by count * 6
			// pixels before the last shrink. With counts 9 and 7 and one sub-step per call, the
			// panel goes from 12x12 to full size in nine calls. When both counts reach 0, the
			// opening state is saved in field 9 and the panel becomes state 1.
			case 2:
			case 5:
			case 6:
				spriteFrames = 0;
				spritesDone = false;

				for (step = 0; step < spriteRepeat; ++step) {
					if (sprites[slot][0] == 2) {
						insetX = sprites[slot][6] * 6;
						insetY = sprites[slot][7] * 6;
					} else {
						insetX = sprites[slot][6] * 6;
						insetY = sprites[slot][7] * 6;
					}

					if (step == spriteRepeat - 1) {
						drawPanelFrame(graphics, sprites[slot][1] + insetX, sprites[slot][2] + insetY, sprites[slot][3] - 2 * insetX, sprites[slot][4] - 2 * insetY, sprites[slot][5], 0);
					}

					if (sprites[slot][0] == 2) {
						if (sprites[slot][6] > 0) {
							--sprites[slot][6];
						}

						if (sprites[slot][7] > 0) {
							--sprites[slot][7];
						}
					} else if (sprites[slot][0] == 5) {
						if (sprites[slot][6] > 0) {
							--sprites[slot][6];
						}
					} else if (sprites[slot][0] == 6 && sprites[slot][7] > 0) {
						--sprites[slot][7];
					}

					if (sprites[slot][6] == 0 && sprites[slot][7] == 0) {
						sprites[slot][9] = sprites[slot][0];
						sprites[slot][0] = 1;
					}
				}
				break;
			// Closing: the counts grow back to width / 12 - 1 and height / 12 - 1. State 3 grows
			// both, 7 only x and 8 only y. The slot returns to state 0, and so becomes free for
			// openPanel, once the counts that move reach their targets. With width 120 that takes
			// 9 calls from 0.
			case 3:
			case 7:
			case 8:
				spriteFrames = 0;
				spritesDone = false;

				for (step = 0; step < spriteRepeat; ++step) {
					if (sprites[slot][0] == 2) {
						insetX = sprites[slot][6] * 6;
						insetY = sprites[slot][7] * 6;
						targetX = sprites[slot][3] / 2 / 6 - 1;
						targetY = sprites[slot][4] / 2 / 6 - 1;
					} else {
						insetX = sprites[slot][6] * 6;
						insetY = sprites[slot][7] * 6;
						targetX = sprites[slot][3] / 2 / 6 - 1;
						targetY = sprites[slot][4] / 2 / 6 - 1;
					}

					if (step == spriteRepeat - 1) {
						drawPanelFrame(graphics, sprites[slot][1] + insetX, sprites[slot][2] + insetY, sprites[slot][3] - 2 * insetX, sprites[slot][4] - 2 * insetY, sprites[slot][5], 0);
					}

					if (sprites[slot][0] == 3) {
						if (sprites[slot][6] < targetX) {
							++sprites[slot][6];
						}

						if (sprites[slot][7] < targetY) {
							++sprites[slot][7];
						}
					} else if (sprites[slot][0] == 7) {
						if (sprites[slot][6] < targetX) {
							++sprites[slot][6];
						}
					} else if (sprites[slot][0] == 8 && sprites[slot][7] < targetY) {
						++sprites[slot][7];
					}

					if (sprites[slot][0] == 3) {
						if (sprites[slot][6] == targetX && sprites[slot][7] == targetY) {
							sprites[slot][0] = 0;
						}
					} else if (sprites[slot][0] == 7) {
						if (sprites[slot][6] == targetX) {
							sprites[slot][0] = 0;
						}
					} else if (sprites[slot][0] == 8 && sprites[slot][7] == targetY) {
						sprites[slot][0] = 0;
					}
				}
				break;
			// Pulsing panel: insets are in pixels and move 3 per call, because spriteRepeat is
			// forced to 3. Phase 0 grows them to a quarter of the size minus 1, then phase 1
			// shrinks them back to 0, and the cycle repeats. State 4 is passed on so the frame
			// skips its background fill.
			case 4:
				spriteFrames = 0;
				spriteRepeat = 3;
				if (sprites[slot][8] == 0) {
					for (step = 0; step < spriteRepeat; ++step) {
						insetX = sprites[slot][6];
						insetY = sprites[slot][7];
						if (step == spriteRepeat - 1) {
							drawPanelFrame(graphics, sprites[slot][1] + insetX, sprites[slot][2] + insetY, sprites[slot][3] - 2 * insetX, sprites[slot][4] - 2 * insetY, sprites[slot][5], sprites[slot][0]);
						}

						if (sprites[slot][6] < sprites[slot][3] / 4 - 1) {
							++sprites[slot][6];
						}

						if (sprites[slot][7] < sprites[slot][4] / 4 - 1) {
							++sprites[slot][7];
						}

						if (sprites[slot][6] == sprites[slot][3] / 4 - 1 && sprites[slot][7] == sprites[slot][4] / 4 - 1) {
							sprites[slot][8] = 1;
						}
					}
				} else {
					for (step = 0; step < spriteRepeat; ++step) {
						insetX = sprites[slot][6];
						insetY = sprites[slot][7];
						if (step == spriteRepeat - 1) {
							drawPanelFrame(graphics, sprites[slot][1] + insetX, sprites[slot][2] + insetY, sprites[slot][3] - 2 * insetX, sprites[slot][4] - 2 * insetY, sprites[slot][5], sprites[slot][0]);
						}

						if (sprites[slot][6] > 0) {
							--sprites[slot][6];
						}

						if (sprites[slot][7] > 0) {
							--sprites[slot][7];
						}

						if (sprites[slot][6] == 0 && sprites[slot][7] == 0) {
							sprites[slot][8] = 0;
						}
					}
				}
			}

		}
	}

	/**
	 * The background fill runs from 7 pixels above y to 2 pixels below the bottom edge. Edge tiles
	 * are drawn every 3 pixels and corners are centered near each corner, each part only when its
	 * images are loaded. Anchor 20 is Graphics.TOP | LEFT.
	 */
	public static final void drawPanelFrame(Graphics graphics, int x, int y, int width, int height, int color, int state) {
		if (state != 4) {
			graphics.setColor(14914923);
			graphics.fillRect(x, y - 7, width, height + 9);
		}

		int count;
		int index;
		if (GameState.frameEdges[0] != null) {
			// Height and width are shrunk only to count tiles and restored afterwards, so the
			// corner positions use the full size. For example, height 96 gives (96 - 32) / 3 = 21
			// side tiles, and width 120 gives (120 - 76) / 3 + 3 = 17 tiles along the top and
			// bottom.
			height -= 32;
			count = height / 3;

			for (index = 0; index < count; ++index) {
				graphics.drawImage(GameState.frameEdges[0], x - 7, y + 6 + index * 3, 20);
				graphics.drawImage(GameState.frameEdges[0], x - 2 + width, y + 6 + index * 3, 20);
			}

			height += 32;
		}

		if (GameState.frameEdges[1] != null) {
			width -= 76;
			count = width / 3 + 3;

			for (index = 0; index < count; ++index) {
				graphics.drawImage(GameState.frameEdges[1], x + index * 3 + 28, y - 8 + 16 - 23, 20);
				graphics.drawImage(GameState.frameEdges[1], x + index * 3 + 28, y + height - 8 + 10, 20);
			}
		}

		if (GameState.frameCorners[0] != null) {
			// Width is restored only in this branch, but nothing after it reads width when the
			// corners are absent.
			width += 76;
			int cornerHalfWidth = GameState.frameCorners[0].getWidth() >> 1;
			int cornerHalfHeight = GameState.frameCorners[0].getHeight() >> 1;
			graphics.drawImage(GameState.frameCorners[0], x - cornerHalfWidth + 9, y - cornerHalfHeight - 2, 20);
			graphics.drawImage(GameState.frameCorners[1], x - cornerHalfWidth + 9, y + height - cornerHalfHeight - 2, 20);
			graphics.drawImage(GameState.frameCorners[2], x + width - cornerHalfWidth - 9, y - cornerHalfHeight - 2, 20);
			graphics.drawImage(GameState.frameCorners[3], x + width - cornerHalfWidth - 9, y + height - cornerHalfHeight - 2, 20);
		}

	}

	/**
	 * The bar starts full.
	 */
	public static final void initProgress(int max) {
		progressMax = max;
		progressValue = progressMax;
	}

	public static final void setProgress(int value) {
		progressValue = value;
	}

	/**
	 * Fill width is 219 * value / max. For example, 50 of 100 gives 109 pixels inside the
	 * 221-pixel outline. A value above max draws past the outline, and a max of 0 throws
	 * ArithmeticException.
	 */
	public static final void drawProgressBar(Graphics graphics) {
		int fillWidth = 219 * progressValue / progressMax;
		int barHeight = 7;
		graphics.setColor(16777215);
		graphics.drawRect(10, 70, 220, barHeight);
		graphics.setColor(progressColor);
		graphics.fillRect(11, 71, fillWidth, barHeight - 1);
	}

	/**
	 * Spawns just off the left edge (-10) or the right edge (250), with speed 2..3 pointed toward
	 * the far side: positive when starting left, negative when starting right.
	 */
	public static final void resetGhost(int ghost) {
		ghostData[ghost * 5] = DrawUtil.random(0, 1) == 0 ? -10 : 250;
		ghostData[ghost * 5 + 1] = DrawUtil.random(40, 280);
		ghostData[ghost * 5 + 2] = DrawUtil.random(20, 25);
		ghostData[ghost * 5 + 3] = DrawUtil.random(2, 3) * (ghostData[ghost * 5] < 0 ? 1 : -1);
		ghostData[ghost * 5 + 4] = 0;
	}

	/**
	 * The flag is set before loading, so the image and the five ghosts are set up only once, even
	 * if loading returns null.
	 */
	public static final void initGhosts() {
		if (!ghostsLoaded) {
			ghostsLoaded = true;
			if (ghostImage == null) {
				ghostImage = DrawUtil.loadImage("ghostfire");
			}

			for (int ghost = 0; ghost < 5; ++ghost) {
				resetGhost(ghost);
			}

		}
	}

	/**
	 * Each call advances every ghost's counter, which picks one of four frames (counter % 4) and a
	 * bob phase (counter * 4 % 256, repeating every 64 calls). It then moves the ghost and
	 * respawns it once x reaches 260 or -20. Anchor 0 in drawRegion means top-left.
	 */
	public static final void drawGhosts(Graphics graphics) {
		initGhosts();

		for (int ghost = 0; ghost < 5; ++ghost) {
			int frame = ghostData[ghost * 5 + 4] % 4;
			++ghostData[ghost * 5 + 4];
			ghostData[ghost * 5] += ghostData[ghost * 5 + 3];
			int ghostX = ghostData[ghost * 5];
			int ghostY = ghostData[ghost * 5 + 1] + DrawUtil.sinScaled(ghostData[ghost * 5 + 2], ghostData[ghost * 5 + 4] * 4 % 256);
			graphics.drawRegion(ghostImage, ghostFrames[frame * 4], ghostFrames[frame * 4 + 1], ghostFrames[frame * 4 + 2], ghostFrames[frame * 4 + 3], 0, ghostData[ghost * 5], ghostY, 0);
			if (ghostX >= 260 || ghostX <= -20) {
				resetGhost(ghost);
			}
		}

	}

	/**
	 * Both branches build the same launch. x is 110..130 pixels, y is 81920 = 320 << 8, the bottom
	 * edge of the screen. The x speed is 2..8 pixels per frame in either direction, and the y
	 * speed is 6..8 pixels per frame upward.
	 */
	public static final void resetFirefly(int firefly) {
		int startX;
		if (DrawUtil.random(1, 2) % 2 == 0) {
			startX = DrawUtil.random(110, 130);
			fireflyPos[firefly][0] = startX << 8;
			fireflyPos[firefly][1] = 81920;
			fireflyVel[firefly][0] = -DrawUtil.random(512, 2048);
			if (DrawUtil.random(0, 1) == 0) {
				fireflyVel[firefly][0] = -fireflyVel[firefly][0];
			}

			fireflyVel[firefly][1] = -DrawUtil.random(1536, 2048);
		} else {
			startX = DrawUtil.random(110, 130);
			fireflyPos[firefly][0] = startX << 8;
			fireflyPos[firefly][1] = 81920;
			fireflyVel[firefly][0] = -DrawUtil.random(512, 2048);
			if (DrawUtil.random(0, 1) == 0) {
				fireflyVel[firefly][0] = -fireflyVel[firefly][0];
			}

			fireflyVel[firefly][1] = -DrawUtil.random(1536, 2048);
		}

	}

	/**
	 * The image is chosen by GameState.levelIndex, with levels 7 and up using the second one. It
	 * is loaded only while still null, so a later level change keeps the first image.
	 */
	public static final void initFireflies() {
		if (fireflyImage == null) {
			if (GameState.levelIndex >= 7) {
				fireflyImage = DrawUtil.loadImage("firefly1");
			} else {
				fireflyImage = DrawUtil.loadImage("firefly");
			}
		}

		int firefly;
		for (firefly = 0; firefly < 15; ++firefly) {
			fireflyAcc[firefly][1] = fireflyAcc[firefly][0] = 0;
			fireflyVel[firefly][1] = fireflyVel[firefly][0] = 0;
			fireflyPos[firefly][1] = fireflyPos[firefly][0] = 0;
		}

		for (firefly = 0; firefly < 15; ++firefly) {
			resetFirefly(firefly);
		}

		animTick = 0;
	}

	/**
	 * Draws at the old position, then moves. A firefly respawns only when it leaves through the
	 * left or top edge, that is, when either coordinate goes negative.
	 */
	public static final void drawFireflies(Graphics graphics) {
		if (!fireflyLoaded) {
			fireflyLoaded = true;
			initFireflies();
		}

		for (int firefly = 0; firefly < 15; ++firefly) {
			// Positions are 8-bit fixed point
			graphics.drawRegion(fireflyImage, animTick % 2 * 12, 0, 12, 13, 0, fireflyPos[firefly][0] >> 8, fireflyPos[firefly][1] >> 8, 0);
			fireflyPos[firefly][0] += fireflyVel[firefly][0];
			fireflyPos[firefly][1] += fireflyVel[firefly][1];
			if (fireflyPos[firefly][0] < 0 || fireflyPos[firefly][1] < 0) {
				resetFirefly(firefly);
			}
		}

		++animTick;
	}

	/**
	 * Scrolls the cloud image 3 pixels left per frame. Two copies sit side by side with their
	 * bottoms on y = 320 (anchor 36 is Graphics.BOTTOM | LEFT). The offset returns to 0 after one
	 * full image width, so the strip loops without a gap.
	 */
	public static final void drawClouds(Graphics graphics) {
		if (cloudImage == null) {
			cloudImage = DrawUtil.loadImage("cloud");
			animTick = 0;
		}

		animTick -= 3;
		graphics.drawImage(cloudImage, animTick, 320, 36);
		graphics.drawImage(cloudImage, animTick + cloudImage.getWidth(), 320, 36);
		if (animTick <= -cloudImage.getWidth()) {
			animTick = 0;
		}

	}
}
