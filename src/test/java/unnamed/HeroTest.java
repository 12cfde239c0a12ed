/*
 * Drives the running game through EmulatorRunner to check the hero's controls, collisions, flag
 * words, animations, actor list, camera, levelling and death. The tests run in name order and
 * share one game, started once by startGame, so each one begins from where the last left the hero
 * and the game mode. Tests that set state directly first pause play with GameState.switchState(2)
 * and resume it with switchState(4). Timing is handled by polling game fields through
 * Emulator.waitFor, not by fixed delays.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

import game.GameMIDlet;

@RunWith(EmulatorRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HeroTest {

	@BeforeClass
	public static void startGame() {
		Emulator.startGame(-7);
	}

	/**
	 * The hero is settled when camp is 0 and he stands on the ground; tests wait for this before
	 * and after each move.
	 */
	static Emulator.Condition idle() {
		return new Emulator.Condition() {
			public boolean holds() {
				return GameState.player.camp == 0 && GameState.player.onGround;
			}
		};
	}

	@Test
	public void a_keysMoveJumpAndAttack() {
		final BattleHero hero = GameState.player;
		Emulator.waitFor(idle(), 2000);
		// Positions are fixed point with 8 fractional bits, so >> 8 gives pixels.
		final int ground = hero.posY >> 8;
		Emulator.press(Canvas.KEY_NUM2);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return (hero.posY >> 8) < ground - 40;
			}
		}, 2000);
		Emulator.waitFor(idle(), 3000);
		assertEquals("back on the ground", ground, hero.posY >> 8);
		// An attack in the air holds the hero still; then he falls.
		Emulator.press(Canvas.KEY_NUM2);
		Emulator.frames(4);
		Emulator.press(Canvas.KEY_NUM5);
		assertEquals(25, hero.animation.animId);
		Emulator.waitFor(idle(), 3000);

		int x = hero.posX >> 8;
		// Holding 6 for six frames must move him more than 10 pixels; a single tap might not.
		GameMIDlet.gameState.keyPressed(Canvas.KEY_NUM6);
		Emulator.frames(6);
		GameMIDlet.gameState.keyReleased(Canvas.KEY_NUM6);
		Emulator.waitFor(idle(), 2000);
		assertTrue("walked right", (hero.posX >> 8) > x + 10);

		Emulator.press(Canvas.KEY_NUM5);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				short[] attack = new short[4];
				// Box 2 is the attack box; a right edge past the left edge means frame data with a
				// real width.
				hero.getBox(2, attack);
				return hero.animation.animId == 16 && attack[2] > attack[0];
			}
		}, 1000);
		Emulator.waitFor(idle(), 2000);

		// Forward and jump pressed together from idle: a jump, not a walk.
		GameMIDlet.gameState.keyPressed(Canvas.KEY_NUM6);
		Emulator.press(Canvas.KEY_NUM2);
		GameMIDlet.gameState.keyReleased(Canvas.KEY_NUM6);
		assertEquals("jumping", 6, hero.camp);
		Emulator.waitFor(idle(), 3000);
	}

	@Test
	public void b_theHerosAttackBoxTouchesButMissesHisOwnBody() {
		GameState.switchState(2);
		Emulator.frames(2);
		BattleHero hero = GameState.player;
		short[] body = { -12, -40, 12, 0 };
		// The body spans -12 to 12, so a box that starts at 12 only shares an edge and must not
		// count, while one starting at 11 overlaps by a pixel.
		assertFalse("touching edges", DrawUtil.intersects(body, new short[] { 12, -38, 40, -4 }));
		assertTrue(DrawUtil.intersects(body, new short[] { 11, -38, 40, -4 }));
		// applyContact tests every actor in the list, the hero among them.
		hero.playAnimation(16);
		hero.animation.setFrame(1);
		int hits = BattleHero.comboHits;
		hero.applyContact();
		assertEquals(hits, BattleHero.comboHits);
		// The flag word checked here must stay clear, since the hero's own attack must not queue a
		// hit on him.
		assertFalse("no hit pending", hero.hasState(1082130432));
	}

	@Test
	public void c_tilesStopFallsWallsAndOnlyDownwardOnTheLedge() {
		BattleHero hero = GameState.player;
		hero.startAction(0, -1, true);
		// Lands on the ground at x 40: falling 30 from 320 would reach 350, but the tile top stops
		// him at 335.
		fall(hero, 40, 320, 30);
		assertEquals("on the ground's top edge", 335, hero.posY >> 8);
		assertTrue(hero.onGround);
		// Moving up 40 from 270 passes through the ledge to 230, because the ledge only blocks
		// downward motion.
		fall(hero, 120, 270, -40);
		assertEquals("up through the one-way ledge", 230, hero.posY >> 8);
		assertFalse(hero.onGround);
		// From 230, a fall of 20 would end at 250, but the ledge top catches him at 239.
		fall(hero, 120, 230, 20);
		assertEquals("down onto it", 239, hero.posY >> 8);
		assertTrue(hero.onGround);
		// The ladder step (code 11, column 13, two tiles high) blocks like a wall; facing it from the
		// ground flags onLadder.
		hero.setPosition(190, 335);
		hero.setFacing(1);
		hero.velY = 0;
		hero.velX = 10 << 8;
		hero.updatePhysics();
		// A 10-pixel step from 190 stops at 195, against the ladder step's side.
		assertEquals(195, hero.posX >> 8);
		assertTrue(hero.onLadder);
		hero.turnAround();
		hero.velX = 0;
		hero.updatePhysics();
		assertFalse("nothing ahead", hero.onLadder);
	}

	/**
	 * One physics step with no gravity, so the landing comes from velY alone.
	 */
	private static void fall(BattleHero hero, int x, int y, int vy) {
		hero.setPosition(x, y);
		hero.velY = vy << 8;
		hero.accelY = 0;
		hero.updatePhysics();
	}

	@Test
	public void d_flagWordsStoreTheLowBitsAndNeedEveryBitOfAMask() {
		Sprite2 s = new Sprite2();
		// -2147483647 is the sign bit plus bit 1: only bit 1 is stored, and it turns the direction
		// to -1.
		s.setFlag(-2147483647);
		assertEquals("the marker bit is not stored", 1, s.statusFlags);
		assertEquals(-1, s.getDirection());
		s.setFlag(-2147483640);
		assertTrue(s.hasState(9));
		// This mask also needs bit 4, which is not set, so the check fails even though bits 1 and
		// 8 are.
		assertFalse(s.hasState(-2147483636));
		s.clearState(-2147483647);
		assertEquals(1, s.getDirection());
		assertTrue(s.hasState(8));
	}

	@Test
	public void e_animationsEndOnceLoopAndHold() {
		Sprite s = new Sprite(GameData.objects[0]);
		// Animation 6 plays once: two advances end it, set status 4 and leave the frame at 0.
		s.setAnim(6);
		s.advance();
		s.advance();
		assertTrue("played once", s.hasStatus(4));
		assertEquals(0, s.frame);
		s.setAnim(3);
		assertFalse(s.hasStatus(4));
		// Animation 3 holds each of its two frames for four ticks, so frame = i / 4, and after
		// eight ticks it loops to 0.
		for (int i = 0; i < 8; i++) {
			assertEquals(i / 4, s.frame);
			s.advance();
		}
		assertEquals("looped", 0, s.frame);
		assertTrue(s.hasStatus(4));
		// Flag 8 makes the animation stop on its last frame, 1, instead of looping.
		s.setFlag(8);
		for (int i = 0; i < 12; i++) {
			s.advance();
		}
		assertEquals("held", 1, s.frame);
		s.dir = -1;
		s.setFrame(1);
		s.setAnim(16);
		assertEquals("started at the frame set before", 1, s.frame);
		assertTrue(s.isAttackFrame(16, 1));
		// Facing left, the attack box 12..40 becomes -40..-12.
		assertEquals("attack box mirrored", -40, s.box[4]);
		assertEquals(-12, s.box[6]);
	}

	@Test
	public void f_theActorListSurvivesRemovalsInTheLoop() {
		BattleHero hero = GameState.player;
		hero.setPosition(40, 335);
		hero.startAction(0, -1, true);
		// Hit sparks remove themselves when their animation ends: two short ones side by side, then
		// a longer one.
		Sprite2 a = Sprite2.spawn(2, 100 << 8, 200 << 8, false);
		Sprite2 b = Sprite2.spawn(2, 120 << 8, 200 << 8, false);
		final Sprite2 c = Sprite2.spawn(2, 140 << 8, 200 << 8, false);
		// Animation 4 outlives the others, so c is still linked after a and b have removed
		// themselves.
		c.playAnimation(4);
		int slotA = a.state;
		int slotB = b.state;
		assertEquals(4, count());
		GameState.switchState(4);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return count() == 2;
			}
		}, 1000);
		assertTrue(GameState.actors[slotA] == null && GameState.actors[slotB] == null);
		// The hero is first, so after the removals c must come right after him in the list.
		assertEquals(GameState.nextIndex[GameState.firstActive], c.state);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return c.state == -1;
			}
		}, 1000);
		assertEquals(1, count());
		assertTrue(GameState.actors[GameState.firstActive] == hero);
	}

	@Test
	public void g_theViewFollowsTheHero() {
		final BattleHero hero = GameState.player;
		hero.setPosition(600, 335);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// Centred 12 pixels ahead of him; vertically on the page of his feet, clamped to the map.
				return Camera.cameraX == 600 + 12 * hero.getDirection() - 120;
			}
		}, 4000);
		assertEquals(TileMap.getInstance().height - 321, Camera.cameraY);
	}

	@Test
	public void h_enoughExpLevelsUpAndRefills() {
		final BattleHero hero = GameState.player;
		BattleHero.skillCooldowns[0] = 2;
		int maxHp = hero.attributes[1];
		hero.attributes[0] = 1;
		hero.attributes[2] = 0;
		// 99 points leave him at level 1 (attributes[19]); the next point raises him to level 2.
		hero.addExp(99);
		Emulator.frames(2);
		assertEquals(1, hero.attributes[19]);
		hero.addExp(1);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return hero.attributes[19] == 2;
			}
		}, 1000);
		assertEquals("20 more at level 2", maxHp + 20, hero.attributes[1]);
		assertEquals(hero.attributes[1], hero.attributes[0]);
		assertEquals(hero.attributes[3], hero.attributes[2]);
		assertEquals(0, hero.attributes[35]);
		assertEquals("cooled down", 0, BattleHero.skillCooldowns[0]);
	}

	@Test
	public void i_aLethalHitPlaysTheDeathThenGoesToTheMainMenu() {
		GameState.switchState(2);
		Emulator.frames(2);
		// 1000 damage exceeds his HP, so the death plays once play resumes.
		GameState.player.takeDamage(1000);
		GameState.switchState(4);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return GameState.player.animation.animId == 26;
			}
		}, 1000);
		Emulator.waitFor(Emulator.inMode(2), 3000);
		// Returning to mode 2 sets the scene to -1.
		assertEquals("the scene is released", -1, GameState.mode);
	}

	/**
	 * Walks the active list from firstActive through nextIndex to -1, counting the hero as well.
	 */
	private static int count() {
		int n = 0;
		for (int i = GameState.firstActive; i != -1; i = GameState.nextIndex[i]) {
			n++;
		}
		return n;
	}
}
