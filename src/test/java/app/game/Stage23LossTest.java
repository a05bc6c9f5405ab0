package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Stage 23 climbed holding ↑ into the strikes and hazard cells with ← and →: each empty health
 * bar costs a life, the last one the stage, and the main menu follows; entered again from the
 * level list it starts afresh.
 */
public class Stage23LossTest {

	@Test
	public void strikesAndCellsTakeEveryLifeAndTheNextEntryStartsAfresh() {
		Phone.startToMenu(Phone.SOFT_RIGHT);
		final StageScene stage = Stage22WinTest.enterAndPageTheCutscene(3);
		final Character player = (Character) Phone.read(stage, "player");
		final StringBuffer seen = new StringBuffer();
		// Health lost elsewhere (to strikes) and on or just past a hazard cell; last health and lane.
		final int[] hurt = { 0, 0, player.health, 2 };
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Phone.UP);
		Phone.waitUntil("the stage lost", 180000, new Phone.Condition() {
			public boolean holds() {
				if (Stage22WinTest.lostNotingCards(stage, player, seen)) {
					return true;
				}
				int lane = Stage22WinTest.number(stage, "laneIndex");
				HitBox strike = (HitBox) Phone.read(stage, "airStrike");
				// The lane of a cell just ahead, else of the strike.
				int target = strike.top > -20 && strike.top < 180 ? (strike.left + 12) / 40 : lane;
				for (int l = 1; l <= 4; l++) {
					if (Stage23WinTest.cell(stage, l, 0, 48)) {
						target = l;
					}
				}
				if (target != lane && !Stage22WinTest.flag(stage, "pauseAfterHit")) {
					// Lifts ↑, taps the arrow and holds ↑ again.
					MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Phone.UP);
					Phone.frames(1);
					Phone.press(target < lane ? Phone.LEFT : Phone.RIGHT);
					MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Phone.UP);
				}
				if (player.health < hurt[2]) {
					hurt[Stage23WinTest.cell(stage, hurt[3], -24, 8) || Stage23WinTest.cell(stage, Stage22WinTest.number(stage, "laneIndex"), -24, 8) ? 1 : 0]++;
				}
				hurt[2] = player.health;
				hurt[3] = Stage22WinTest.number(stage, "laneIndex");
				return false;
			}
		});
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Phone.UP);
		assertEquals("X 1 health 10, X 0 health 10, ", seen.toString());
		assertTrue("strikes hurt", hurt[0] > 0);
		assertTrue("cells hurt", hurt[1] > 0);
		Phone.waitUntil("the game-over panel", 3000, new Phone.Condition() {
			public boolean holds() {
				return GameScreen.introShown;
			}
		});
		Phone.waitForScene(2, 15000);
		assertEquals(3, StoryScene.aUnlockedLevel);

		Phone.frames(10);
		Phone.enterLevel(3);
		Phone.waitUntil("stage 23 loaded again", 5000, new Phone.Condition() {
			public boolean holds() {
				return StoryScene.aConfirming;
			}
		});
		StageScene again = StoryScene.battleScene;
		assertTrue(again != stage);
		assertEquals(2, Stage22WinTest.number(again, "lives"));
		assertEquals("back at the foot of the tower", -5540, GameScreen.camera.top);
		assertTrue("the cutscene plays again", Stage22WinTest.flag(again, "cutsceneActive"));
		assertFalse("the game-over jingle can play again", GameScreen.introShown);
	}
}
