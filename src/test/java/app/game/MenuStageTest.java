/*
 * Checks the level list, the pause list inside stage 22, the platform pausing and restarting the
 * MIDlet during a stage, and when each scene's music starts. A single MIDlet start with unlocked
 * level 2 saved serves every test. Each test therefore returns to the main menu, and the @After
 * check requires scene 2 and no stack trace on System.err.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import app.engine.GameCanvas;
import app.engine.MidiPlayer;

/**
 * The level list, the pause list of a stage, the phone hiding the game in a stage, and the music of
 * the scenes, from one start with two stages won (so the list opens on 空中大战, stage 22).
 */
public class MenuStageTest {

	/**
	 * The level is saved after the menu is reached, so the level list opens on level 2 and level 3
	 * stays locked.
	 */
	@BeforeClass
	public static void startToMenu() {
		Phone.watchErrors();
		Phone.startToMenu(Phone.SOFT_LEFT);
		StoryScene.aUnlockedLevel = 2; // as after winning stages 20 and 21
		StoryScene.saveUnlockedLevel();
	}

	@After
	public void backOnTheMenuWithNoException() {
		assertEquals(2, StoryScene.aScene);
		assertEquals("", Phone.exceptions());
	}

	@Test
	public void levelListMovesShowsClosedLevelsAndStartsAnOpenOne() {
		// Up and down move aLevel by one. Choosing level 3, above the unlocked 2, shows the locked
		// notice and stays in scene 32 until fire closes it.
		MenuPlay.toTheLevelList();
		assertEquals(2, MenuPlay.field("aLevel"));
		Phone.press(Phone.UP);
		MenuPlay.expect("level 1", () -> MenuPlay.field("aLevel") == 1);
		Phone.press(Phone.DOWN);
		MenuPlay.expect("level 2", () -> MenuPlay.field("aLevel") == 2);
		Phone.press(Phone.DOWN);
		MenuPlay.expect("level 3", () -> MenuPlay.field("aLevel") == 3);
		Phone.press(Phone.FIRE);
		MenuPlay.expect("未开启", () -> MenuPlay.flag("aLevelLocked"));
		assertEquals(32, StoryScene.aScene);
		Phone.press(Phone.FIRE);
		MenuPlay.expect("the notice closes", () -> !MenuPlay.flag("aLevelLocked"));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForScene(2, 3000);

		MenuPlay.toTheLevelList();
		Phone.press(Phone.FIRE);
		Phone.waitForScene(22, 3000);
		// Just after entry the load progress is still under 60, the value SideScroll waits for as
		// loaded.
		assertTrue("the loading bar", StoryScene.aLoadProgress < 60);
		MenuPlay.waitForTheStage();
		assertNotNull(StoryScene.battleScene);
		MenuPlay.pauseToTheMenu();
	}

	@Test
	public void pauseListContinuesOpensSettingsAndHelpOverTheStageAndGoesBackToTheMenu() {
		MenuPlay.toTheLevelList();
		MenuPlay.startTheStage(22);
		StageScene stage = StoryScene.battleScene;
		MenuPlay.playThroughTheOpening();
		MenuPlay.pause();
		// Pause items by position: 1 closes the list, 3 opens settings and 4 opens help over it,
		// and 2 leaves for the menu. Settings and help come back to the pause list with the same
		// StageScene.
		MenuPlay.pauseItem(1);
		MenuPlay.expect("继续游戏", () -> !StoryScene.aPauseOpen);

		MenuPlay.pause();
		MenuPlay.pauseItem(3);
		MenuPlay.expect("游戏设置", () -> StoryScene.aSoundOpen);
		Phone.press(Phone.LEFT);
		MenuPlay.expect("sound off", () -> GameCanvas.volume == 0);
		Phone.press(Phone.RIGHT);
		MenuPlay.expect("sound on", () -> GameCanvas.volume == 34);
		MenuPlay.music();
		Phone.press(Phone.SOFT_RIGHT);
		MenuPlay.expect("settings close", () -> !StoryScene.aSoundOpen);
		assertTrue("back on the pause list", StoryScene.aPauseOpen);

		MenuPlay.pauseItem(4);
		MenuPlay.expect("游戏帮助", () -> StoryScene.aHelpOpen);
		Phone.frames(2);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		MenuPlay.expect("help closes", () -> !StoryScene.aHelpOpen);
		assertTrue("back on the pause list", StoryScene.aPauseOpen);
		assertEquals(22, StoryScene.aScene);
		assertSame("the same stage goes on", stage, StoryScene.battleScene);

		MenuPlay.pauseItem(2);
		Phone.waitForScene(2, 3000);
		MenuPlay.expect("the pause list closes", () -> !StoryScene.aPauseOpen);
		assertEquals("the next pause list opens on 继续游戏", 1, MenuPlay.field("aPauseIndex"));
	}

	/**
	 * Reads the private paused flag of GameCanvas by reflection.
	 */
	private static boolean paused() {
		return ((Boolean) Phone.read(GameCanvas.class, "paused")).booleanValue();
	}

	@Test
	public void hiddenGameStopsItsMusicShowsPausedAndResumesWithTheLeftSoftKeyLeavingOutThePausedTime() throws Exception {
		MenuPlay.toTheLevelList();
		MenuPlay.startTheStage(22);
		StageScene stage = StoryScene.battleScene;
		MenuPlay.playThroughTheOpening();
		Phone.frames(20);
		MenuPlay.music();
		int clock = GameScreen.elapsedSec;

		// Calling pauseApp, as the platform does when it hides the game, must set paused and drop
		// the music player. After startApp, fire leaves the game paused and the left soft key
		// resumes it.
		MIDletBridge.getMIDletAccess().pauseApp();
		assertTrue("游戏暂停中", paused());
		assertNull("the music stops", GameCanvas.music);
		Phone.frames(60); // hidden for about four seconds
		MIDletBridge.getMIDletAccess().startApp();
		Phone.press(Phone.FIRE);
		assertTrue("only the left soft key resumes", paused());
		Phone.press(Phone.SOFT_LEFT);
		MenuPlay.expect("resumed", () -> !paused());
		MenuPlay.music();
		assertFalse("the pause list stays closed", StoryScene.aPauseOpen);
		assertEquals(22, StoryScene.aScene);
		assertSame(stage, StoryScene.battleScene);
		Phone.frames(5);
		// Five frames of play may add at most one second. With clock 3 before hiding, a value near
		// 7 would mean the four hidden seconds were counted.
		assertTrue("the stage clock leaves out the paused time: " + clock + " then " + GameScreen.elapsedSec,
				GameScreen.elapsedSec <= clock + 1);

		MenuPlay.pauseToTheMenu();
	}

	@Test
	public void eachSceneStartsItsMusicOnceWhenEntered() {
		MenuPlay.toTheLevelList();
		MenuPlay.startTheStage(22);
		// The music player is compared by identity: the same object 30 frames later shows the
		// stage music was not restarted, and the menu gets a different object.
		MidiPlayer stageMusic = MenuPlay.music();
		Phone.frames(30);
		assertSame("the stage music is not restarted", stageMusic, GameCanvas.music);

		MenuPlay.pauseToTheMenu();
		MidiPlayer menuMusic = MenuPlay.music();
		assertTrue(menuMusic != stageMusic);
		Phone.frames(20);
		assertSame("the menu music is not restarted", menuMusic, GameCanvas.music);
	}
}
