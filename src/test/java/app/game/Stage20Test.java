/*
 * Plays a new save through stages 20 and 21 in one MIDlet start. After each win the test checks
 * that the unlocked level rises, both in memory and in packed save field 114. Method order is
 * fixed because the second test goes on in stage 21, where the first one left the game.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.engine.GameCanvas;

/** From a new save, stage 20 and then stage 21 are played to their goal, and on into 22. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Stage20Test {

	@Test
	public void a_stage20IsWonAndOpens21() {
		SideScroll.enterStage20();
		assertEquals(0, StoryScene.aUnlockedLevel);
		SideScroll.runToTheGoal(20);
		Phone.waitForScene(21, 10000);
		assertEquals(1, StoryScene.aUnlockedLevel);
		assertEquals(1, GameCanvas.readPacked(114, 0));
	}

	@Test
	public void b_stage21IsWonAndOpens22() {
		SideScroll.waitUntilReady();
		SideScroll.runToTheGoal(21);
		Phone.waitForScene(22, 10000);
		assertEquals(2, StoryScene.aUnlockedLevel);
		assertEquals(2, GameCanvas.readPacked(114, 0));
	}
}
