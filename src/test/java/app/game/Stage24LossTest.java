/*
 * Plays one stage 24 loss and lets two tests check it. Both tests call lose(), which plays the
 * loss on the first call only and keeps what it saw in static fields, so neither test depends on
 * which runs first. Each frame, the wait logs every level card with the lives left and checks that
 * health is full when play resumes. It also shortens the wait between throws and steers the hero
 * away from every live spear, until gameOver is set.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.engine.GameCanvas;

/** Stage 24 (极大挑战) lost by standing under the spears, then entered again from the level list. */
public class Stage24LossTest {
	private static boolean started;
	private static boolean lost;
	private static BattleScreen stage;
	private static String cards = "";
	private static boolean resumedAfterEachCard = true;
	private static boolean gameOverPanelShown;

	/** Plays the loss once for both tests: progress 4 opens stage 24 on the level list. */
	static synchronized void lose() {
		// A later caller only checks that the first call finished; if that call threw, lost stays
		// false and this fails.
		if (started) {
			assertTrue("the loss was played", lost);
			return;
		}
		started = true;
		Phone.startToMenu(Phone.SOFT_LEFT);
		// Set by hand so that the level list offers stage 24 without an earlier win.
		StoryScene.aUnlockedLevel = 4;
		stage = Stage24WinTest.enterAndPageTheIntro();
		Phone.waitUntil("the game over", 90000, new Phone.Condition() {
			boolean inCard;

			public boolean holds() {
				if (((Boolean) Phone.read(stage, "gameOver")).booleanValue()) {
					// Recorded at the frame gameOver turns true, to show the panel came while
					// still in scene 24.
					gameOverPanelShown = StoryScene.aScene == 24;
					return true;
				}
				boolean card = ((Boolean) Phone.read(stage, "levelCardShown")).booleanValue();
				// Logs on the frame a card appears, not on every frame it stays up.
				if (card && !inCard) {
					cards += "X " + stage.lives + ";";
				}
				if (!card && inCard) {
					// The &= keeps false once any card ends with health other than 10.
					resumedAfterEachCard &= stage.hero.health == 10;
				}
				inCard = card;
				// Shortens the wait between throws (shotCooldown > 25 throws), no more.
				if (stage.shotCooldown < 25) {
					stage.shotCooldown = 25;
				}
				// Steps under the spear in flight and does not block it.
				for (int i = 0; i < 4; i++) {
					if (stage.laneAlive[i]) {
						// For example, posX 72 gives (72 - 14) / 29 = 2, which matches spear index
						// 1, so no key is pressed.
						int lane = (stage.hero.posX - 14) / 29;
						if (lane != i + 1) {
							Phone.press(lane < i + 1 ? 54 : 52);
						}
					}
				}
				return false;
			}
		});
		Phone.waitForScene(2, 15000);
		lost = true;
	}

	@Test
	public void unblockedSpearsCostEveryLifeThenGameOverAndTheMainMenu() {
		lose();
		assertEquals("a card at 0 health for each life", "X 1;X 0;", cards);
		assertTrue("play resumed with full health after each card", resumedAfterEachCard);
		assertTrue("the game-over panel showed in the stage", gameOverPanelShown);
		assertEquals(4, StoryScene.aUnlockedLevel);
	}

	@Test
	public void enteringAgainAfterTheLossStartsAfresh() {
		lose();
		// Kept so the test can show that the stage starts its own music rather than keeping the
		// menu's.
		Object menuMusic = GameCanvas.music;
		Phone.enterLevel(4);
		final BattleScreen again = StoryScene.cutsceneScene;
		Phone.waitUntil("loaded and the intro begun", 15000, new Phone.Condition() {
			public boolean holds() {
				// Progress 60 and non-null music mark a load far enough along for the checks
				// below.
				return StoryScene.aConfirming && StoryScene.aLoadProgress >= 60 && GameCanvas.music != null;
			}
		});
		assertNotSame("a new stage object, loaded anew", stage, again);
		assertEquals(8, StoryScene.aLoading);
		assertTrue("the intro plays again", ((Boolean) Phone.read(again, "inCutscene")).booleanValue());
		assertEquals(2, again.lives);
		assertEquals(10, again.hero.health);
		assertEquals("no throw yet", 0, ((Integer) Phone.read(again, "lanceCount")).intValue());
		assertFalse(((Boolean) Phone.read(again, "gameOver")).booleanValue());
		assertFalse("the result jingle can play again", GameScreen.introShown);
		assertEquals("the clock restarted", 0L, StoryScene.aGameTime);
		assertNotSame("the stage music started anew", menuMusic, GameCanvas.music);
	}
}
