package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Falling into the pit of stage 20 costs a life; with none left the stage is lost. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Stage20LossTest {

	/** Runs right, over the box and the platform, and into the pit at 960. */
	private static void fallIntoThePit(int livesBefore) {
		GameScene stage = StoryScene.gameScene;
		for (int i = 0; i < 200 && stage.lives == livesBefore; i++) {
			int x = stage.player.posX;
			if ((x > 350 && x < 400 || x > 590 && x < 640) && stage.player.state <= 2) {
				Phone.press(51);
			} else {
				Phone.hold(Phone.RIGHT, 3);
			}
		}
	}

	@Test
	public void a_aFallIntoThePitCostsALifeAndPlayResumesAtTheStart() {
		SideScroll.enterStage20();
		fallIntoThePit(2);
		GameScene stage = StoryScene.gameScene;
		assertEquals(1, stage.lives);
		assertTrue("the X n card shows", stage.pauseAfterHit);
		Phone.frames(40);
		assertEquals(GameConstants.playerStart, stage.player.posX);
		assertEquals(10, stage.player.health);
		Phone.hold(Phone.RIGHT, 4);
		assertTrue("play resumes", stage.player.posX > GameConstants.playerStart);
	}

	@Test
	public void b_withNoLifeLeftTheStageIsLostAndTheMenuFollows() {
		fallIntoThePit(1);
		Phone.frames(40);
		fallIntoThePit(0);
		Phone.waitForScene(2, 10000);
		assertEquals(0, StoryScene.aUnlockedLevel);
	}
}
