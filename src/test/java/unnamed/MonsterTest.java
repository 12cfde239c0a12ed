package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

@RunWith(EmulatorRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MonsterTest {

	@BeforeClass
	public static void startGame() {
		Emulator.startGame(-7);
	}

	/** Enters the scene as a map entrance does, the hero at x facing right; play is held meanwhile. */
	private static void enter(int scene, int x) {
		GameState.switchState(2);
		Emulator.frames(2);
		GameState.enterScene(scene, x, 320, 1, false);
		GameState.switchState(4);
		Emulator.frames(3);
	}

	/** The monster of table row r, null while it has none. */
	private static Monster at(int r) {
		return (Monster) GameState.getActor(GameState.actorSlots[r]);
	}

	/** The hero, 20 pixels left of the target and facing it, lands the striking frame of its first blow. */
	private static void strike(Sprite2 target) {
		GameState.switchState(2);
		Emulator.frames(2);
		BattleHero hero = GameState.player;
		hero.posX = target.posX - (20 << 8);
		hero.posY = target.posY;
		hero.attributes[0] = hero.attributes[1];
		hero.stunTimer = 40; // the monsters' blows pass meanwhile
		hero.setFacing(1);
		hero.animation.setFrameAt(16, 1, 0);
		hero.applyContact();
		GameState.switchState(4);
		Emulator.frames(2);
	}

	/** Strikes until the monster of row r has fallen and left the actor table. */
	private static void kill(final int r) {
		for (int i = 0; i < 40 && at(r) != null && at(r).attributes[0] > 0; i++) {
			strike(at(r));
		}
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return at(r) == null;
			}
		}, 5000);
	}

	@Test
	public void a_aMonsterBesideTheHeroFallsToItsBlowsGivingExpAndMoney() {
		enter(4, 290);
		// Row 13: a grunt of level 1 (StatTable row 3: 30 HP, 35 exp) that drops money (row 4).
		final Monster grunt = at(13);
		assertEquals(30, grunt.attributes[0]);
		int exp = GameState.player.attributes[35];
		int level = GameState.player.attributes[19];
		int gold = GameState.player.slot;
		for (int i = 0; i < 200 && grunt.attributes[0] > 0; i++) {
			Emulator.press(grunt.posX < GameState.player.posX ? Canvas.KEY_NUM4 : Canvas.KEY_NUM6);
			Emulator.press(Canvas.KEY_NUM5);
			Emulator.frames(4);
		}
		assertTrue(grunt.attributes[0] <= 0);
		// The kill throws the money (row 4's kind 8) out at once; the hero may pick it up at once.
		boolean money = GameState.player.slot > gold;
		for (int i = GameState.firstActive; i != -1; i = GameState.nextIndex[i]) {
			money |= GameData.tileFlags[GameState.actors[i].typeId] == 8;
		}
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return at(13) == null;
			}
		}, 5000);
		int gained = 35 * (ItemStore.statBonuses[11] + 100) / 100;
		assertTrue(GameState.player.attributes[19] > level || GameState.player.attributes[35] == exp + gained);
		assertTrue("the grunt dropped money", money);
	}

	@Test
	public void b_aBlowDealsAttackLessDefenceAtLeastOneAndACritScalesItWithItsDigitsFloating() throws Exception {
		enter(4, 290);
		Monster grunt = at(14); // level 2: 40 HP, defence 2
		assertEquals(40, grunt.attributes[0]);
		assertEquals(2, grunt.attributes[5]);
		short[] a = GameState.player.attributes;
		short attack = a[4];
		short chance = a[6];
		int bonus = Frames.attackBonus[a[37] == 2 ? 3 : a[37]][0];
		BattleHero.comboHits = 0;
		a[6] = -1;
		a[4] = (short) (12 - bonus);
		strike(grunt);
		assertEquals(40 - 10, grunt.attributes[0]);
		a[4] = (short) (1 - bonus);
		strike(grunt);
		assertEquals(30 - 1, grunt.attributes[0]);
		// A critical blow: (150 + attribute 7)% of the attack, here 10 * 170 / 100 - 2 = 15.
		a[6] = 100;
		a[7] = 20;
		a[4] = (short) (10 - bonus);
		GameState.switchState(2);
		Emulator.frames(2);
		FloatingText.effects.removeAllElements();
		strike(grunt);
		assertEquals(29 - 15, grunt.attributes[0]);
		// The damage shows as the critical group's digits (object 3, animations 10-19): 1, 5.
		assertEquals(2, FloatingText.effects.size());
		assertEquals(11, digit(0));
		assertEquals(15, digit(1));
		a[4] = attack;
		a[6] = chance;
		// A new scene drops the digits: their sprites' data is replaced with the scene's.
		enter(4, 290);
		assertEquals(0, FloatingText.effects.size());
	}

	/** The animation (digit + 10 * group) of floating digit i. */
	private static int digit(int i) throws Exception {
		Field sprite = FloatingText.class.getDeclaredField("sprite");
		sprite.setAccessible(true);
		return ((Sprite) sprite.get(FloatingText.effects.elementAt(i))).animId;
	}

	@Test
	public void c_clearingAWaveBringsTheNextFromTheSceneRows() {
		enter(5, 40);
		// Rows 11-12 stand in the scene (wave 0); rows 13-15 (wave 1) and 16-17 (wave 2) have no box.
		assertEquals(2, Monster.spawnCounts[0][0]);
		assertEquals(3, Monster.spawnCounts[1][0]);
		assertEquals(2, Monster.spawnCounts[2][0]);
		assertNull(at(13));
		kill(11);
		assertNull("one of wave 0 still stands", at(13));
		kill(12);
		for (int r = 13; r <= 15; r++) {
			// Wave 1 is of level 2: 10 * 2 + 20 HP by StatTable row 3.
			assertNotNull(at(r));
			assertEquals(40, at(r).attributes[1]);
			// Placed at x 10-230, then walking a few frames: on the screen.
			assertTrue(at(r).posX >> 8 >= 0 && at(r).posX >> 8 <= 240);
		}
		assertNull(at(16));
		kill(13);
		kill(14);
		kill(15);
		assertEquals(50, at(16).attributes[1]);
		assertEquals(50, at(17).attributes[1]);
		kill(16);
		kill(17);
		assertEquals(0, Monster.spawnCounts[3][0]);
	}

	@Test
	public void d_bossBarsFollowTheBossHealth() {
		// The 105 boss drives the screen's progress bar.
		enter(4, 1400);
		Monster boss = at(22);
		assertEquals(1, ScreenEffects.activeEffects[14]);
		assertEquals(120, ScreenEffects.progressMax);
		strike(boss);
		assertEquals(boss.attributes[0], ScreenEffects.progressValue);
		assertTrue(boss.attributes[0] < 120);
		kill(22);
		assertEquals(0, ScreenEffects.activeEffects[14]);
		// The 606 boss of scene 12 draws its portrait (erenBOSS) and a bar cut to its health.
		enter(12, 40);
		boss = at(11);
		strike(boss);
		Image screen = Image.createImage(240, 320);
		boss.paint(screen.getGraphics());
		assertEquals(160 * boss.attributes[0] / boss.attributes[1],
				Emulator.countPixels(screen, 44, 0xffffff, 0xdc1e1e));
		int[] row = new int[1];
		screen.getRGB(row, 0, 1, 239, 1, 1, 1);
		assertEquals(0x8c2864, row[0] & 0xffffff);
	}

	@Test
	public void e_aTurretsShotCarriesItsDamageToTheHero() {
		// Row 18: a turret facing left; its striking frame fires the shot of row 7 with 5 damage.
		enter(4, 860);
		final BattleHero hero = GameState.player;
		hero.attributes[5] = 0;
		final int hp = hero.attributes[0];
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return hero.attributes[0] < hp;
			}
		}, 5000);
		assertEquals(hp - 5, hero.attributes[0]);
		boolean shot = false;
		for (int i = GameState.firstActive; i != -1; i = GameState.nextIndex[i]) {
			shot |= GameState.actors[i].typeId == 16 && GameState.actors[i] instanceof ScriptedEntity;
		}
		assertTrue(shot);
	}

	@Test
	public void f_aNewHeroStandingAmongTheGruntsDiesWithinSecondsAndTheGameIsOver() {
		GameState.switchState(2);
		Emulator.frames(2);
		GameState.newGame();
		enter(4, 380); // between the grunts of level 1 and 2
		// At 22 and 32 a blow, some five blows; at 1 a blow the 110 HP would last minutes.
		Emulator.waitFor(Emulator.inMode(2), 30000);
		assertTrue(GameState.player.attributes[0] <= 0);
	}
}
