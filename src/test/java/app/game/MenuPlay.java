package app.game;

import app.engine.GameCanvas;
import app.engine.MidiPlayer;

/** Keys and waits for the menu tests, down to a stage: stage 22, from the level list with progress saved. */
final class MenuPlay {

	/** Waits (up to 3 s) for what a key did: a frame that loads music can take longer than a key press. */
	static void expect(String what, Phone.Condition condition) {
		Phone.waitUntil(what, 3000, condition);
	}

	static int field(String name) {
		return ((Integer) Phone.read(Phone.story(), name)).intValue();
	}

	static boolean flag(String name) {
		return ((Boolean) Phone.read(Phone.story(), name)).booleanValue();
	}

	/** 故事模式, then 是 on the continue prompt: the level list. */
	static void toTheLevelList() {
		Phone.chooseMenuItem(1);
		expect("继续游戏？", () -> StoryScene.aContinueAsk);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForScene(32, 3000);
		Phone.frames(2);
	}

	/** On the level list: 5 on the chosen level, then waits for its stage to load. */
	static void startTheStage(int scene) {
		Phone.press(Phone.FIRE);
		Phone.waitForScene(scene, 3000);
		waitForTheStage();
	}

	static void waitForTheStage() {
		Phone.waitUntil("the stage loads", 20000, () -> StoryScene.aLoadProgress >= 60 && Phone.story().aLoadDone);
	}

	/** Pages the opening dialogue of the StageScene stage with 5 until the player has control. */
	static void playThroughTheOpening() {
		Phone.waitUntil("the opening ends", 30000, () -> {
			if (GameScreen.message != null && !GameScreen.messageDone) {
				Phone.press(53);
			}
			return !((Boolean) Phone.read(StoryScene.battleScene, "cutsceneActive")).booleanValue() && StoryScene.aSoundOn;
		});
	}

	static MidiPlayer music() {
		expect("music", () -> GameCanvas.music != null);
		return GameCanvas.music;
	}

	/** The left soft key in a stage that has given the player control: the pause list. */
	static void pause() {
		Phone.waitUntil("the pause list", 3000, () -> {
			if (!StoryScene.aPauseOpen) {
				Phone.press(Phone.SOFT_LEFT);
			}
			return StoryScene.aPauseOpen;
		});
	}

	/** In the pause list, moves to the item (1..4) with ↑/↓ and selects it with 5. */
	static void pauseItem(int item) {
		while (field("aPauseIndex") != item) {
			int at = field("aPauseIndex");
			Phone.press(at < item ? Phone.DOWN : Phone.UP);
			expect("the pause cursor moves", () -> field("aPauseIndex") != at);
		}
		Phone.press(53);
	}

	/** In a StageScene stage: the left soft key, then 回主菜单. */
	static void pauseToTheMenu() {
		playThroughTheOpening();
		pause();
		pauseItem(2);
		Phone.waitForScene(2, 3000);
	}
}
