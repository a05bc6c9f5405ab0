/*
 * Checks stage 24's spear rules on a bare BattleScreen whose private lane fields are set by
 * reflection. flyTo then steps updateSlots until a spear reaches a target y or its lane dies. One
 * test covers a block in the hero's own lane by a strike far enough along; the other covers the
 * damage and blinking icon of a spear on another lane.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Stage 24's spear rule, BattleScreen.updateSlots called directly, once a frame per thrower as
 * updateLevel does (here once a step, 1 px). The hero stands at laneIndex 2, under lane 1.
 */
public class BattleRulesTest {
	private BattleScreen stage;

	@Before
	public void oneSpearInFlight() throws Exception {
		// There are four lanes, but laneDone has a fifth entry, which lets the second test check
		// that a neighbouring index stays false.
		stage = new BattleScreen(1);
		stage.hero = new Character(1, 72, 190);
		stage.laneAlive = new boolean[4];
		stage.laneHit = new boolean[4];
		stage.laneDone = new boolean[5];
		set("laneY", new int[4]);
		set("laneIndex", Integer.valueOf(2));
		set("activeBullets", Integer.valueOf(1));
		stage.hero.health = 10;
	}

	/**
	 * Sets a private BattleScreen field by name on the current stage.
	 */
	private void set(String field, Object value) throws Exception {
		java.lang.reflect.Field f = BattleScreen.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(stage, value);
	}

	private int spearY(int lane) {
		return ((int[]) Phone.read(stage, "laneY"))[lane];
	}

	private void flyTo(int lane, int y) {
		// The 300-step cap ends the loop when a spear stops moving, so a blocked spear cannot hang
		// the test.
		for (int step = 0; step < 300 && stage.laneAlive[lane] && spearY(lane) < y; step++) {
			stage.updateSlots();
		}
	}

	@Test
	public void aStrikeUnderWayBlocksTheSpearInItsLaneFromY90() {
		stage.laneAlive[1] = true;
		// State 27 is the strike. At animTick 1 the spear still flies on to y 100 unblocked.
		stage.hero.setState(27);
		stage.hero.animTick = 1;
		flyTo(1, 100);
		assertFalse("the strike's first ticks do not block", stage.laneHit[1]);
		stage.hero.animTick = 2;
		// The spear, stopped by flyTo at 100, moves to 101 in this step, and the strike at tick 2
		// blocks it.
		stage.updateSlots();
		assertTrue(stage.laneHit[1]);
		flyTo(1, 240);
		// The second flyTo ends by its cap or a dead lane, with the spear still at 101 and health
		// still 10.
		assertEquals("a blocked spear stops there and costs nothing", 101, spearY(1));
		assertEquals(10, stage.hero.health);
	}

	@Test
	public void aSpearOnAnotherLaneCostsTwoPastY175AndThatLaneBlinks() {
		stage.laneAlive[3] = true;
		// Stops with the spear at 175; the next step takes it past and costs 2 health, 10 to 8.
		flyTo(3, 175);
		assertEquals(10, stage.hero.health);
		stage.updateSlots();
		assertFalse(stage.laneAlive[3]);
		assertEquals(8, stage.hero.health);
		assertTrue("the lane's icon blinks", stage.laneDone[3]);
		assertFalse(stage.laneDone[4]);
	}
}
