package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * The phone hiding the game in a stage, and the music of the scenes, from one start with two stages
 * won (stage 22 opens from the level list).
 */
public class MenuHideTest {

	@BeforeClass
	public static void startToMenu() {
		Phone.watchErrors();
		Phone.startToMenu(Phone.SOFT_LEFT);
		StoryScene.aSpaceshipIndex = 2; // as after winning stages 20 and 21
		StoryScene.flushCaches();
	}

	@After
	public void backOnTheMenuWithNoException() {
		assertEquals(2, StoryScene.aScene);
		assertEquals("", Phone.exceptions());
	}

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
		int clock = GameScreen2.elapsedSec;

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
		assertTrue("the stage clock leaves out the paused time: " + clock + " then " + GameScreen2.elapsedSec,
				GameScreen2.elapsedSec <= clock + 1);

		MenuPlay.pauseToTheMenu();
	}

	@Test
	public void eachSceneStartsItsMusicOnceWhenEntered() {
		MenuPlay.toTheLevelList();
		MenuPlay.startTheStage(22);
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
