/*
 * Checks single rules of StageScene without playing a stage. Each test builds a StageScene and a
 * Character directly and injects private fields with set. It runs private no-argument methods with
 * call, then reads health, lives and flags. Only the formation test starts a phone, because
 * spawning draws on the canvas's random numbers.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

/** The rules stages 22 and 23 rest on, run on StageScene's own methods (a phone only for random numbers). */
public class StageRulesTest {

	/**
	 * Only fields declared in StageScene itself are found; a field inherited from a superclass
	 * throws NoSuchFieldException.
	 */
	private static void set(Object owner, String field, Object value) throws Exception {
		Field f = StageScene.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(owner, value);
	}

	/**
	 * Only methods without parameters; updateFlyers takes an int, so it is looked up separately
	 * further down.
	 */
	private static void call(Object owner, String method) throws Exception {
		Method m = StageScene.class.getDeclaredMethod(method);
		m.setAccessible(true);
		m.invoke(owner);
	}

	@Test
	public void boxesMeetAtTheirEdgesAndMissOnePixelApart() {
		Character plane = new Character(5, 88, 200);
		plane.updateHitBox();
		// The plane's box is 16 x 30 above its point: x 80..96, y 170..200.
		assertTrue(HitBox.intersects(plane.hitBox, new HitBox(96, 150, 13, 20)));
		// Touching at x 96 counts as a hit, but starting at 97 misses, so right edges are
		// inclusive.
		assertFalse(HitBox.intersects(plane.hitBox, new HitBox(97, 150, 13, 20)));
		// This box spans 67 + 12 = 79, one pixel short of the plane's 80.
		assertFalse(HitBox.intersects(plane.hitBox, new HitBox(67, 150, 12, 20)));
		// This box spans 149 + 20 = 169, one pixel above the plane's 170.
		assertFalse(HitBox.intersects(plane.hitBox, new HitBox(90, 149, 13, 20)));
	}

	@Test
	public void aBossVolleyCostsOneHealthAndNoneMoreWhileThePlaneBlinks() throws Exception {
		StageScene stage = new StageScene(5);
		Character plane = new Character(5, 88, 200);
		plane.updateHitBox();
		set(stage, "player", plane);
		// At y 250, below the plane's 170..200, so only the first box of each side can hit.
		HitBox parked = new HitBox(0, 250, 13, 20);
		set(stage, "bossLeftBox", new HitBox[] { new HitBox(73, 180, 13, 20), parked, parked });
		set(stage, "bossRightBox", new HitBox[] { new HitBox(91, 180, 13, 20), parked, parked });
		// Both first boxes overlap the plane (73..86 and 91..104 against 80..96), yet health drops
		// by one only.
		stage.checkBossShotHits();
		assertEquals(9, plane.health);
		assertTrue(plane.invincible);
		// While invincible, the same overlap costs nothing more.
		stage.checkBossShotHits();
		assertEquals(9, plane.health);
	}

	@Test
	public void aStrikeHurtsInThePlayersLaneOnly() throws Exception {
		StageScene stage = new StageScene(3);
		Character player = new Character(3, 68, 200);
		set(stage, "player", player);
		set(stage, "canAttack", Boolean.FALSE);
		set(stage, "airStrike", new HitBox(108, 188, 40, 40));
		call(stage, "updateAirStrike");
		assertEquals("lane 3 passes lane 2 by", 10, player.health);
		set(stage, "airStrike", new HitBox(68, 188, 40, 40));
		call(stage, "updateAirStrike");
		assertEquals(9, player.health);
		assertTrue(player.invincible);
	}

	@Test
	public void emptyHealthCostsALifeWithThePauseAndTheLastLifeTheStage() throws Exception {
		StageScene stage = new StageScene(5);
		Character plane = new Character(5, 88, 200);
		set(stage, "player", plane);
		set(stage, "lives", Integer.valueOf(1));
		// Health 1 is not empty, so lives stay at 1.
		plane.health = 1;
		call(stage, "checkPlayerDeath");
		assertEquals(1, ((Integer) Phone.read(stage, "lives")).intValue());
		// With one life left, empty health uses it up and refills health to 10, and stageLost
		// stays false.
		plane.health = 0;
		call(stage, "checkPlayerDeath");
		assertEquals(0, ((Integer) Phone.read(stage, "lives")).intValue());
		assertEquals("health is full again", 10, plane.health);
		assertTrue("the X n pause", ((Boolean) Phone.read(stage, "pauseAfterHit")).booleanValue());
		assertFalse(((Boolean) Phone.read(stage, "stageLost")).booleanValue());
		// At 0 lives, the next empty health loses the stage.
		plane.health = 0;
		call(stage, "checkPlayerDeath");
		assertTrue(((Boolean) Phone.read(stage, "stageLost")).booleanValue());
	}

	@Test
	public void aFlyerThatReachesThePlaneCostsHealthWithNoBulletInFlight() throws Exception {
		StageScene stage = new StageScene(5);
		Character plane = new Character(5, 88, 200);
		plane.updateHitBox();
		set(stage, "player", plane);
		set(stage, "leftTargets", new HitBox[0]);
		set(stage, "rightTargets", new HitBox[0]);
		set(stage, "bullets", new HitBox[0]);
		set(stage, "cannonHitX", new int[0]);
		// Parked at y -30, above the screen; only flyer 0 is put over the plane, at 88, 185. The
		// empty target, bullet and cannon arrays leave nothing else for checkCollisions to match.
		stage.flyBoxes = new HitBox[5];
		for (int i = 0; i < 5; i++) {
			stage.flyBoxes[i] = new HitBox(0, -30, 18, 13);
		}
		stage.flyActive[0] = true;
		stage.flyX[0] = 88;
		stage.flyY[0] = 185;
		stage.checkCollisions();
		assertEquals(9, plane.health);
		assertFalse(stage.flyActive[0]);
	}

	@Test
	public void aNewFormationWaitsTheCooldownAgainOnceTheScreenIsClear() throws Exception {
		// A formation takes its course from the canvas's random numbers.
		Phone.start("memory");
		GameScreen.viewport = new HitBox(-31, 0, 238, 220);
		StageScene stage = new StageScene(5);
		set(stage, "player", new Character(5, 88, 200));
		Method updateFlyers = StageScene.class.getDeclaredMethod("updateFlyers", int.class);
		updateFlyers.setAccessible(true);
		// A timer of 40 means the wait before the first formation is over.
		stage.flyTimer = 40;
		updateFlyers.invoke(stage, Integer.valueOf(4));
		assertTrue("the first formation comes after 40 empty frames", stage.flyActive[0]);
		for (int i = 0; i < 5; i++) {
			stage.flyActive[i] = false;
		}
		// Once every flyer is cleared, the same call spawns nothing, because the wait starts
		// again.
		updateFlyers.invoke(stage, Integer.valueOf(4));
		assertFalse("the next one waits 40 frames more", stage.flyActive[0]);
	}
}
