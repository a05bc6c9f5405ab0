package app.game;

/** Plays the side-scrolling stages (GameScene) the way a player does. */
final class SideScroll {
	/** The obstacles of each level (boxes, platform, pit and wall) that a player jumps over. */
	static final int[][] OBSTACLES = { { 400, 640, 960, 1360 }, { 560, 880, 1120, 1408, 1600 } };

	/** From a new save: the menu, the story skipped, the first level of the list. */
	static void enterStage20() {
		Phone.startToMenu(Phone.SOFT_RIGHT);
		Phone.pressUntilScene(53, 31, 10000);
		Phone.pressUntilScene(Phone.SOFT_RIGHT, 32, 20000);
		Phone.pressUntilScene(53, 20, 10000);
		waitUntilReady();
	}

	static void waitUntilReady() {
		Phone.waitUntil("the stage is ready", 20000, new Phone.Condition() {
			public boolean holds() {
				return StoryScene.aConfirming && StoryScene.aLoadProgress >= 60 && StoryScene.gameScene.player != null;
			}
		});
	}

	/** Runs right, jumping (key 3) just before each obstacle, until the scene changes. */
	static void runToTheGoal(int scene) {
		int[] obstacles = OBSTACLES[scene - 20];
		for (int i = 0; i < 300 && StoryScene.aScene == scene; i++) {
			Character player = StoryScene.gameScene.player;
			boolean jump = false;
			for (int o : obstacles) {
				jump |= o - player.posX > 0 && o - player.posX < 50;
			}
			if (jump && (player.state == 1 || player.state == 2)) {
				Phone.press(51);
			} else {
				Phone.hold(Phone.RIGHT, 3);
			}
		}
	}
}
