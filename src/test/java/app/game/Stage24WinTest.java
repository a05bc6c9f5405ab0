package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Stage 24 (极大挑战) played to its end with 4/6 and 5: one MIDlet start, one win. */
public class Stage24WinTest {
	private static boolean started;
	private static BattleScreen stage;
	private static int lowestHealth = 10;
	private static boolean clearPanelShown;
	private static boolean itemListClosedBefore;
	private static boolean mainMenuFollowed;

	/** Enters stage 24 from the level list and pages its intro cutscene with 5. */
	static BattleScreen enterAndPageTheIntro() {
		Phone.enterLevel(4);
		final BattleScreen stage = StoryScene.cutsceneScene;
		Phone.waitUntil("the intro cutscene paged with 5", 60000, new Phone.Condition() {
			public boolean holds() {
				boolean playing = StoryScene.aConfirming && !((Boolean) Phone.read(stage, "inCutscene")).booleanValue();
				if (!playing) {
					Phone.press(53);
				}
				return playing;
			}
		});
		return stage;
	}

	/** Plays the win once for both tests: progress 4 opens stage 24 on the level list. */
	static synchronized void win() {
		if (started) {
			assertTrue("the win was played", mainMenuFollowed);
			return;
		}
		started = true;
		Phone.startToMenu(Phone.SOFT_LEFT);
		StoryScene.aUnlockedLevel = 4;
		Phone.chooseMenuItem(2);
		itemListClosedBefore = StoryScene.aScene == 2 && ((Boolean) Phone.read(Phone.story(), "aLockShown")).booleanValue();
		Phone.waitUntil("the notice gone", 5000, new Phone.Condition() {
			public boolean holds() {
				return !((Boolean) Phone.read(Phone.story(), "aLockShown")).booleanValue();
			}
		});
		stage = enterAndPageTheIntro();
		Phone.waitUntil("the stage won", 120000, new Phone.Condition() {
			public boolean holds() {
				if (((Boolean) Phone.read(stage, "stageWon")).booleanValue()) {
					clearPanelShown = StoryScene.aScene == 24;
					return true;
				}
				lowestHealth = Math.min(lowestHealth, stage.hero.health);
				// Shortens the wait between throws (shotCooldown > 25 throws), no more.
				if (stage.shotCooldown < 25) {
					stage.shotCooldown = 25;
				}
				// The lane of the spear in flight, else of the thrower that began its throw last.
				int target = -1;
				for (int i = 0; i < 4; i++) {
					if (stage.units[i].state == 3 && (target < 0 || stage.units[i].stateTimer < stage.units[target].stateTimer)) {
						target = i;
					}
				}
				for (int i = 0; i < 4; i++) {
					if (stage.laneAlive[i] && !stage.laneHit[i]) {
						target = i;
					}
				}
				int lane = (stage.hero.posX - 14) / 29;
				if (target >= 0) {
					Phone.press(lane < target + 1 ? 54 : lane > target + 1 ? 52 : 53);
				}
				return false;
			}
		});
		Phone.waitForScene(2, 15000);
		mainMenuFollowed = true;
	}

	@Test
	public void blockingEverySpearWinsAfterTheLastThrowAndTheMainMenuFollows() {
		win();
		assertTrue("the clear panel showed in the stage", clearPanelShown);
		assertEquals("won on throw 31", 31, ((Integer) Phone.read(stage, "lanceCount")).intValue());
		assertEquals("no spear got through", 10, lowestHealth);
		assertEquals(2, stage.lives);
		assertTrue("the main menu followed", mainMenuFollowed);
	}

	@Test
	public void theWinIsSavedAndOpensTheItemList() throws Exception {
		win();
		assertTrue("the item list was closed before", itemListClosedBefore);
		assertEquals(5, StoryScene.aUnlockedLevel);
		assertEquals("the unlocked level in the record", 5, Phone.savedLevel());
		Phone.chooseMenuItem(2);
		Phone.waitForScene(33, 3000);
	}
}
