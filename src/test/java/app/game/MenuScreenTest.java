/*
 * Drives the running MIDlet through each main-menu item with key presses, then checks the scene,
 * static game state and saved progress that follow. All tests share one MIDlet start, so each must
 * end on the main menu (scene 2) with no stack trace printed. The @After check enforces this.
 * Waits are polled with timeouts because the game runs on its own thread.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import app.engine.GameCanvas;
import app.engine.TextResource;

/**
 * The main-menu jobs of a new save, sound on, from one start: each test begins and ends on the menu.
 */
public class MenuScreenTest {
	private static Vector<String> requests;

	/**
	 * Error watching and platform-request capture are set up before the MIDlet starts, so output
	 * and requests made during start-up are kept too. The left soft key on the sound prompt leaves
	 * the sound on.
	 */
	@BeforeClass
	public static void startToMenu() {
		Phone.watchErrors();
		requests = Phone.watchPlatformRequests();
		Phone.startToMenu(Phone.SOFT_LEFT);
	}

	/**
	 * Runs after every test: a test that leaves another scene open, or makes a stack trace appear
	 * on System.err, fails here instead of breaking the next test's menu start.
	 */
	@After
	public void backOnTheMenuWithNoException() {
		assertEquals(2, StoryScene.aScene);
		assertEquals("", Phone.exceptions());
	}

	@Test
	public void storyOnANewSavePagesWithFiveSkipsWithTheRightSoftKeyAndEndsInTheLevelList() {
		// Item 1 on a new save opens the story (scene 31). Key 53 pages to a different line, and
		// the right soft key skips to the level list (scene 32) with the saved unlocked level
		// still 0.
		Phone.chooseMenuItem(1);
		Phone.waitForScene(31, 3000);
		MenuPlay.expect("the first line", () -> GameScreen.message != null);
		String first = GameScreen.message;
		Phone.press(53);
		MenuPlay.expect("the next line", () -> GameScreen.message != null && !GameScreen.message.equals(first));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForScene(32, 3000);
		assertEquals(0, GameCanvas.readPacked(114, 0));

		Phone.frames(2);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForScene(2, 3000);
		MenuPlay.music();
	}

	@Test
	public void itemListIsClosedUntilTheLastStageIsWonThenListsAndScrolls() {
		Phone.chooseMenuItem(2);
		MenuPlay.expect("it says it opens after the last stage", () -> MenuPlay.flag("aLockShown"));
		assertEquals(2, StoryScene.aScene);
		Phone.waitUntil("the notice closes", 5000, () -> !MenuPlay.flag("aLockShown"));

		// The raised level is restored in finally, so the other tests, which share this start,
		// still see a new save even if an assertion fails.
		StoryScene.aUnlockedLevel = 5; // as after winning the last stage
		try {
			Phone.chooseMenuItem(2);
			Phone.waitForScene(33, 3000);
			Phone.frames(2);
			Phone.press(Phone.DOWN);
			MenuPlay.expect("the list scrolls", () -> GameScreen.scrollIndex > 0);
			Phone.press(Phone.SOFT_RIGHT);
			Phone.waitForScene(2, 3000);
		} finally {
			StoryScene.aUnlockedLevel = 0;
		}
	}

	@Test
	public void settingsTurnSoundOffAndOnWithLeftAndRight() {
		// Left sets volume 0 and drops the music player, and aSoundScale becomes 0. Right sets
		// volume 34 again, and aSoundScale becomes 1. The volume is kept after settings close.
		Phone.chooseMenuItem(3);
		Phone.waitForScene(30, 3000);
		Phone.frames(2);
		Phone.press(Phone.LEFT);
		MenuPlay.expect("sound off", () -> GameCanvas.volume == 0);
		assertNull(GameCanvas.music);
		MenuPlay.expect("the label says off", () -> MenuPlay.field("aSoundScale") == 0);
		Phone.press(Phone.RIGHT);
		MenuPlay.expect("sound on", () -> GameCanvas.volume == 34);
		MenuPlay.music();
		MenuPlay.expect("the label says on", () -> MenuPlay.field("aSoundScale") == 1);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForScene(2, 3000);
		assertEquals(34, GameCanvas.volume);
	}

	@Test
	public void helpHasThreePagesThatEachScroll() {
		Phone.chooseMenuItem(5);
		Phone.waitForScene(3, 3000);
		Phone.frames(2);
		int page = MenuPlay.field("aHelpPage");
		// Pages wrap modulo 3: starting on page 0, three presses of right visit 1, 2, 0, and left
		// then lands on (0 + 2) % 3 = 2.
		for (int i = 1; i <= 3; i++) {
			int next = (page + i) % 3;
			Phone.press(Phone.RIGHT);
			MenuPlay.expect("page " + next, () -> MenuPlay.field("aHelpPage") == next);
		}
		Phone.press(Phone.LEFT);
		MenuPlay.expect("the page before", () -> MenuPlay.field("aHelpPage") == (page + 2) % 3);

		String[] texts = { "aControlsRes", "aStoryRes", "aServiceRes" };
		for (int p = 0; p < 3; p++) {
			while (MenuPlay.field("aHelpPage") != p) {
				int was = MenuPlay.field("aHelpPage");
				Phone.press(Phone.RIGHT);
				MenuPlay.expect("the next page", () -> MenuPlay.field("aHelpPage") != was);
			}
			Phone.frames(2);
			Phone.press(Phone.DOWN);
			// Whether a page must scroll is decided from its text resource. If its line count
			// times 17 is above 159, down must raise scrollIndex and up must lower it; otherwise
			// scrollIndex must stay 0.
			if (((TextResource) Phone.read(Phone.story(), texts[p])).lineCount * 17 > 159) {
				MenuPlay.expect("page " + p + " scrolls down", () -> GameScreen.scrollIndex > 0);
				int down = GameScreen.scrollIndex;
				Phone.press(Phone.UP);
				MenuPlay.expect("page " + p + " scrolls up", () -> GameScreen.scrollIndex < down);
			} else {
				Phone.frames(2);
				assertEquals("page " + p + " fits its box", 0, GameScreen.scrollIndex);
			}
		}
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForScene(2, 3000);
	}

	@Test
	public void aboutShowsItsTextAndGoesBack() {
		Phone.chooseMenuItem(6);
		Phone.waitForScene(34, 3000);
		MenuPlay.expect("the about page takes keys", () -> StoryScene.aTick > 11);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForScene(2, 3000);
	}

	@Test
	public void moreGamesAsksThePlatformAndTheMenuGoesOn() {
		// The count is taken first because the shared list keeps requests from earlier tests.
		// After the request the menu must stay on scene 2 with aExitConfirm false.
		int before = requests.size();
		Phone.chooseMenuItem(4);
		MenuPlay.expect("the platform request", () -> requests.size() > before);
		Phone.frames(3);
		assertEquals(2, StoryScene.aScene);
		assertFalse(StoryScene.aExitConfirm);
		MenuPlay.music();
	}
}
