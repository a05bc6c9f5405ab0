package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Stage 23 (逆风而行) climbed to the top holding 2, out of the way of strikes and cells with 4/6. */
public class Stage23WinTest {

	/** Whether lane 1..4 has the strike in it or a hazard cell in the 48 px ahead of the player. */
	static boolean danger(StageScene stage, int lane) {
		HitBox strike = (HitBox) Phone.read(stage, "airStrike");
		return (strike.left + 12) / 40 == lane && strike.top > -20 && strike.top < 210 || cell(stage, lane, 0, 48);
	}

	/** Whether lane 1..4 has a hazard cell from `from` to `to` px ahead of the player. */
	static boolean cell(StageScene stage, int lane, int from, int to) {
		Character player = (Character) Phone.read(stage, "player");
		for (String name : new String[] { "planeA", "planeB" }) {
			SpriteGroup plane = (SpriteGroup) Phone.read(stage, name);
			for (int ahead = from; ahead <= to; ahead += 8) {
				int y = player.screenY - ahead - plane.originY;
				if (y > 0 && y < plane.height && stage.tileAt(plane, lane * 40 - 12, y) >= 3) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Climbs the last 700 px (the camera is moved there, which only shortens the climb) holding 2,
	 * and with 4 or 6 leaves a lane with danger for the nearest one without.
	 */
	static void climbToTheTop(final StageScene stage) {
		GameScreen.camera.top = -700;
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(50);
		Phone.waitUntil("the top", 40000, new Phone.Condition() {
			public boolean holds() {
				if (Stage22WinTest.flag(stage, "inBattle")) {
					return true;
				}
				int lane = Stage22WinTest.number(stage, "laneIndex");
				if (danger(stage, lane)) {
					for (int step = 1; step < 4; step++) {
						if (lane - step >= 1 && !danger(stage, lane - step)) {
							Phone.press(52);
							break;
						}
						if (lane + step <= 4 && !danger(stage, lane + step)) {
							Phone.press(54);
							break;
						}
					}
				}
				return false;
			}
		});
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(50);
	}

	@Test
	public void reachingTheTopPlaysTheEndWinsSavesAndStage24Follows() throws Exception {
		Phone.startToMenu(Phone.SOFT_RIGHT);
		final StageScene stage = Stage22WinTest.enterAndPageTheCutscene(3);
		Phone.press(54);
		assertEquals("6 changes to the lane on the right", 3, Stage22WinTest.number(stage, "laneIndex"));
		Phone.press(52);
		assertEquals("4 back to the left", 2, Stage22WinTest.number(stage, "laneIndex"));
		int top = GameScreen.camera.top;
		Phone.hold(50, 10);
		assertTrue("holding 2 goes forward", GameScreen.camera.top > top + 20);
		top = GameScreen.camera.top;
		Phone.hold(53, 10);
		assertTrue("holding 5 goes forward", GameScreen.camera.top > top + 20);
		top = GameScreen.camera.top;
		Phone.frames(10);
		assertTrue("letting go blows back", GameScreen.camera.top < top - 15);

		climbToTheTop(stage);
		assertTrue("the end cutscene plays", Stage22WinTest.flag(stage, "cutsceneActive"));
		Phone.waitUntil("the clear panel", 10000, new Phone.Condition() {
			public boolean holds() {
				return Stage22WinTest.flag(stage, "stageClearFlag");
			}
		});
		Phone.waitUntil("the clear jingle", 3000, new Phone.Condition() {
			public boolean holds() {
				return GameScreen.introShown;
			}
		});
		assertEquals("stage 24 opened", 4, StoryScene.aUnlockedLevel);
		assertEquals("the unlocked level in the record", 4, Phone.savedLevel());
		Phone.waitForScene(24, 15000);
	}
}
