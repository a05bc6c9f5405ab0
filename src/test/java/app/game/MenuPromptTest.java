/*
 * Starts the emulator once to the menu, then drives the story-mode prompts with progress saved.
 * Each test sets the unlocked level to 2 first and must end on scene 2 with no recorded exception,
 * which @After checks after every test. The last test checks the packed save-field rule directly
 * on a byte array swapped in for the save.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import app.engine.GameCanvas;

/** 故事模式 with progress saved: the continue and new-game prompts, from one start. */
public class MenuPromptTest {

	@BeforeClass
	public static void startToMenu() {
		// Errors are watched before start-up, so exceptions raised while loading are counted too.
		Phone.watchErrors();
		Phone.startToMenu(Phone.SOFT_LEFT);
	}

	@After
	public void backOnTheMenuWithNoException() {
		assertEquals(2, StoryScene.aScene);
		assertEquals("", Phone.exceptions());
	}

	/** Progress as two won stages leave it (20 and 21), saved. */
	private static void twoStagesWon() {
		StoryScene.aUnlockedLevel = 2;
		StoryScene.saveUnlockedLevel();
	}

	private static void backToTheMenu() {
		Phone.frames(2);
		// From the level list, the right soft key goes back to the menu scene 2.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForScene(2, 3000);
	}

	@Test
	public void continuePromptOpensTheLevelListAtTheLastOpenLevel() {
		twoStagesWon();
		MenuPlay.toTheLevelList();
		assertEquals(2, MenuPlay.field("aLevel"));
		// The save's field 114, slot 0, holds the open level 2.
		assertEquals(2, GameCanvas.readPacked(114, 0));
		backToTheMenu();
	}

	@Test
	public void newGamePromptErasesProgressSoOnlyTheFirstLevelStaysOpen() {
		twoStagesWon();
		Phone.chooseMenuItem(1);
		MenuPlay.expect("继续游戏？", () -> StoryScene.aContinueAsk);
		// On the continue prompt, the left key opens the new-game prompt instead and closes the
		// first.
		Phone.press(Phone.SOFT_LEFT);
		MenuPlay.expect("开始新游戏？", () -> StoryScene.aNewGameAsk);
		assertFalse(StoryScene.aContinueAsk);
		// Confirming on the new-game prompt erases progress and goes to scene 31.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForScene(31, 3000);
		assertEquals(0, StoryScene.aUnlockedLevel);
		assertEquals("erased in the save", 0, GameCanvas.readPacked(114, 0));

		// After 15 frames, the right key leaves scene 31 for the level list, scene 32.
		Phone.frames(15);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForScene(32, 3000);
		Phone.frames(2);
		// Moving down to level 1, which is closed after the reset, and firing shows the notice
		// while staying on scene 32.
		Phone.press(Phone.DOWN);
		MenuPlay.expect("level 1", () -> MenuPlay.field("aLevel") == 1);
		Phone.press(Phone.FIRE);
		MenuPlay.expect("the second level is closed", () -> MenuPlay.flag("aLevelLocked"));
		assertEquals(32, StoryScene.aScene);
		Phone.press(Phone.FIRE);
		MenuPlay.expect("the notice closes", () -> !MenuPlay.flag("aLevelLocked"));
		backToTheMenu();
	}

	/** The rule the prompts rest on: the packed save fields, here on a fresh record. */
	@Test
	public void packedFieldsAreLittleEndianAtTheirOffsetAndKeepTheirLowBytes() throws Exception {
		// The array has 77 bytes, matching a save record on first run.
		byte[] save = new byte[77]; // as the first run creates it
		Field data = GameCanvas.class.getDeclaredField("saveData");
		data.setAccessible(true);
		Object saved = data.get(null);
		// The real save is swapped out here and put back in finally, so the tests that follow keep
		// their progress.
		data.set(null, save);
		try {
			// 114: the open stage, 2 bytes at 7; 146: nine gate slots of 2 bytes from 9
			GameCanvas.writePacked(3, 114, 0);
			// The value 3 at offset 7 is stored low byte first, so byte 8 stays 0.
			assertEquals(3, save[7]);
			assertEquals(0, save[8]);
			assertEquals(3, GameCanvas.readPacked(114, 0));

			// Slot 2 of field 146 starts at 9 + 2 × 2 = 13, with 0x34 at 13 and 0x12 at 14.
			GameCanvas.writePacked(0x1234, 146, 2);
			assertEquals(0x34, save[13]);
			assertEquals(0x12, save[14]);
			assertEquals(0x1234, GameCanvas.readPacked(146, 2));
			// Slots 1 and 3, at bytes 11–12 and 15–16, are left untouched.
			assertEquals(0, GameCanvas.readPacked(146, 1));
			assertEquals(0, GameCanvas.readPacked(146, 3));

			// Only the field's two low bytes are kept, so 0x12345 reads back as 0x2345.
			GameCanvas.writePacked(0x12345, 114, 0);
			assertEquals("bytes past the field's length are dropped", 0x2345, GameCanvas.readPacked(114, 0));

			// Slot 40 would start at 9 + 80 = 89, past the 77 bytes, so the write is dropped and
			// the read gives 0.
			GameCanvas.writePacked(7, 146, 40);
			assertEquals("past the 77 bytes nothing is read or written", 0, GameCanvas.readPacked(146, 40));
		} finally {
			data.set(null, saved);
		}
	}
}
