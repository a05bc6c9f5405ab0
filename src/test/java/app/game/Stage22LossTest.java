/*
 * Steers the plane in stage 22 into enemy fire until every life is gone. It then checks the card
 * noted for each lost life, the game-over jingle and that progress is kept. Entering the stage
 * again must build a new StageScene with lives, cutscene, clock and flags reset.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.engine.GameCanvas;

/**
 * Stage 22 flown into the shots with the arrow keys: each empty health bar costs a life, the last
 * one the stage; entered again from the level list it starts afresh.
 */
public class Stage22LossTest {

	@Test
	public void everyLifeLostEndsTheStageAndTheNextEntryStartsAfresh() {
		Phone.startToMenu(Phone.SOFT_LEFT);
		final StageScene stage = Stage22WinTest.enterAndPageTheCutscene(2);
		final Character plane = (Character) Phone.read(stage, "player");
		final Object stageMusic = GameCanvas.music;
		assertNotNull(stageMusic);
		int x = plane.posX;
		int y = plane.posY;
		Phone.hold(Phone.LEFT, 3);
		assertTrue("← moves left", plane.posX < x);
		Phone.hold(Phone.RIGHT, 6);
		assertTrue("→ moves right", plane.posX > x);
		Phone.hold(Phone.UP, 3);
		assertTrue("↑ moves up", plane.posY < y);
		Phone.hold(Phone.DOWN, 3);
		assertTrue("↓ moves down", plane.posY > y);
		final StringBuffer seen = new StringBuffer();
		Phone.waitUntil("the stage lost", 180000, new Phone.Condition() {
			public boolean holds() {
				if (Stage22WinTest.lostNotingCards(stage, plane, seen)) {
					return true;
				}
				// Shortens the two-minute wait for the boss, whose volleys are the quickest end.
				if (GameScreen.elapsedSec < 120 && !Stage22WinTest.flag(stage, "pauseAfterHit")) {
					GameScreen.startTimeMs -= 120000;
				}
				// A negative weight makes steer pick the move that meets the most shots. The array
				// maps that move index to a held key, and 0 releases it.
				Stage22WinTest.holdKey(new int[] { 0, Phone.LEFT, Phone.RIGHT, Phone.UP, Phone.DOWN }[Stage22WinTest.steer(stage, -1000)]);
				return false;
			}
		});
		// Releases the last held key so it is not still down when play returns to the menu.
		Stage22WinTest.holdKey(0);
		// Starting from 2 lives, each lost life is noted once, with health refilled to 10.
		assertEquals("X 1 health 10, X 0 health 10, ", seen.toString());
		Phone.waitUntil("the game-over panel and its jingle", 3000, new Phone.Condition() {
			public boolean holds() {
				// A music player other than the stage's, shown with the panel, marks the jingle.
				return GameScreen.introShown && GameCanvas.music != null && GameCanvas.music != stageMusic;
			}
		});
		Phone.waitForScene(2, 15000);
		// Losing leaves the unlocked level at 2.
		assertEquals(2, StoryScene.aUnlockedLevel);

		Phone.frames(10);
		Phone.enterLevel(2);
		final Object jingle = GameCanvas.music;
		Phone.waitUntil("stage 22 loaded again, its music playing", 8000, new Phone.Condition() {
			public boolean holds() {
				// Waits for a player other than the jingle, so the check sees the new stage's own
				// music.
				return StoryScene.aConfirming && GameCanvas.music != null && GameCanvas.music != jingle;
			}
		});
		StageScene again = StoryScene.battleScene;
		assertTrue(again != stage);
		assertEquals(2, Stage22WinTest.number(again, "lives"));
		assertTrue("the cutscene plays again", Stage22WinTest.flag(again, "cutsceneActive"));
		assertEquals("the clock (and so the boss) starts again", 0, GameScreen.elapsedSec);
		assertFalse(GameScreen.timerStarted);
		assertFalse("the game-over jingle can play again", GameScreen.introShown);
	}
}
