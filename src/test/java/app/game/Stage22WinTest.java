package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.engine.TrigTable;

/** Stage 22 (空中大战) flown with 2/4/6/8 to a win: pickups taken, the boss destroyed. */
public class Stage22WinTest {
	private static int heldKey;

	/** Enters stage 20 + level from the level list (progress = level opens it) and pages its cutscene with 5. */
	static StageScene enterAndPageTheCutscene(int level) {
		StoryScene.aUnlockedLevel = level;
		Phone.enterLevel(level);
		final StageScene stage = StoryScene.battleScene;
		Phone.waitUntil("the cutscene paged with 5", 40000, new Phone.Condition() {
			public boolean holds() {
				boolean playing = StoryScene.aConfirming && !flag(stage, "cutsceneActive");
				if (!playing) {
					Phone.press(53);
				}
				return playing;
			}
		});
		return stage;
	}

	/** Notes each X n card once (the lives left, with health full again); whether the stage is lost. */
	static boolean lostNotingCards(StageScene stage, Character player, StringBuffer seen) {
		if (flag(stage, "pauseAfterHit") && seen.indexOf("X " + number(stage, "lives")) < 0) {
			seen.append("X " + number(stage, "lives") + " health " + player.health + ", ");
		}
		return flag(stage, "stageLost");
	}

	static boolean flag(StageScene stage, String field) {
		return ((Boolean) Phone.read(stage, field)).booleanValue();
	}

	static int number(StageScene stage, String field) {
		return ((Integer) Phone.read(stage, field)).intValue();
	}

	/** Keeps one key down as a thumb does: releases the last one when the key changes (0: none). */
	static void holdKey(int key) {
		if (key != heldKey) {
			if (heldKey != 0) {
				MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(heldKey);
			}
			if (key != 0) {
				MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
			}
			heldKey = key;
		}
	}

	/**
	 * The move (0 none, 1 left, 2 right, 3 up, 4 down) a pilot looking at the screen makes: to win
	 * (weight > 0), towards a pickup, else just left of the boss or the enemy (their own shots then
	 * miss) or the cannon; to lose (weight < 0), right under them. Of the moves, the one that meets
	 * the fewest (or most) shots, drops and flyers over the next 8 frames.
	 */
	static int steer(StageScene stage, int weight) {
		Character plane = (Character) Phone.read(stage, "player");
		Creature boss = (Creature) Phone.read(stage, "bossShot");
		Creature enemy = ((Creature[]) Phone.read(stage, "enemies"))[0];
		int[] missileState = (int[]) Phone.read(stage, "missileState");
		int target = flag(stage, "cannonActive") ? number(stage, "cannonX") - 6 : 88;
		int targetY = 200;
		if (enemy != null) {
			target = enemy.posX - (weight > 0 ? 24 : 0);
		}
		if (boss != null) {
			// Closer, and leading the swinging boss (3 degrees a frame) by the frames a shot takes.
			targetY = 150;
			int angle = number(stage, "bossAngle");
			if (boss.state == 2) {
				angle += (flag(stage, "bossAngleDir") ? 3 : -3) * (plane.posY - 50 - boss.posY) / 8;
			}
			target = 88 + TrigTable.cosScaled(Math.max(0, Math.min(180, angle)), 68) - (weight > 0 ? 22 : 0);
		}
		for (int i = 0; i < missileState.length; i++) {
			if (missileState[i] == 1 && weight > 0) {
				target = ((int[]) Phone.read(stage, "missileX"))[i] + 7;
			}
		}
		int[][] moves = { { 0, 0 }, { -6, 0 }, { 6, 0 }, { 0, -4 }, { 0, 12 } };
		int best = 0;
		int bestScore = Integer.MAX_VALUE;
		for (int m = 0; m < moves.length; m++) {
			int[] move = moves[m];
			int x = GameScreen.clamp(0, 176, plane.posX + move[0]);
			int y = GameScreen.clamp(0, 220, plane.posY + move[1]);
			int score = Math.abs(x - target) + Math.abs(y - targetY);
			for (int t = 1; t <= 8; t++) {
				HitBox box = new HitBox(GameScreen.clamp(0, 176, plane.posX + move[0] * t) - 8, GameScreen.clamp(0, 220, plane.posY + move[1] * t) - 30, 16, 30);
				score += weight * (9 - t) * hits(stage, box, t);
			}
			if (score < bestScore) {
				bestScore = score;
				best = m;
			}
		}
		return best;
	}

	/** How many of the stage's shots, drops and flyers are in the box t frames from now. */
	private static int hits(StageScene stage, HitBox box, int t) {
		int count = 0;
		for (String name : new String[] { "leftTargets", "rightTargets", "bossLeftBox", "bossRightBox" }) {
			for (HitBox shot : (HitBox[]) Phone.read(stage, name)) {
				if (shot.top < 250 && HitBox.intersects(box, new HitBox(shot.left, shot.top + 6 * t, 13, 20))) {
					count++;
				}
			}
		}
		for (int i = 0; i < 5; i++) {
			if (stage.dropActive[i] && box.overlaps(stage.dropX[i] + t * TrigTable.cosScaled(stage.dropAngle[i], 6), stage.dropY[i] + t * TrigTable.sinScaled(stage.dropAngle[i], 6))) {
				count++;
			}
			if (stage.flyActive[i] && HitBox.intersects(box, new HitBox(stage.flyX[i] - 9 + t * TrigTable.cosScaled(stage.flyAngle, 4), stage.flyY[i] - 6 + t * TrigTable.sinScaled(stage.flyAngle, 4), 18, 13))) {
				count++;
			}
		}
		boolean[] cannonAlive = (boolean[]) Phone.read(stage, "cannonAlive");
		for (int i = 0; i < cannonAlive.length; i++) {
			int angle = number(stage, "attackType") == 1 ? ((int[]) Phone.read(stage, "cannonAngles"))[i] : number(stage, "aimAngle");
			if (cannonAlive[i] && box.overlaps(((int[]) Phone.read(stage, "cannonHitX"))[i] + t * TrigTable.cosScaled(angle, 6), ((int[]) Phone.read(stage, "cannonHitY"))[i] + t * TrigTable.sinScaled(angle, 6))) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void destroyingTheBossWinsSavesTheProgressAndStage23Follows() throws Exception {
		Phone.startToMenu(Phone.SOFT_RIGHT);
		final StageScene stage = enterAndPageTheCutscene(2);
		Character plane = (Character) Phone.read(stage, "player");
		int x = plane.posX;
		int y = plane.posY;
		Phone.hold(52, 3);
		assertTrue("4 moves left", plane.posX < x);
		Phone.hold(54, 6);
		assertTrue("6 moves right", plane.posX > x);
		Phone.hold(50, 3);
		assertTrue("2 moves up", plane.posY < y);
		Phone.hold(56, 3);
		assertTrue("8 moves down", plane.posY > y);
		final int[] pickups = { 0 };
		Phone.waitUntil("the boss destroyed", 180000, new Phone.Condition() {
			public boolean holds() {
				if (flag(stage, "stageClearFlag")) {
					return true;
				}
				pickups[0] = Math.max(pickups[0], (16 - number(stage, "fireCycle")) / 4);
				// Shortens the two-minute wait for the boss, once three pickups fire fastest or, when a
				// flyer that drops one got away, after 40 s.
				if ((number(stage, "fireCycle") == 4 || GameScreen.elapsedSec >= 40) && GameScreen.elapsedSec < 120) {
					GameScreen.startTimeMs -= 120000;
				}
				holdKey(new int[] { 0, 52, 54, 50, 56 }[steer(stage, 1000)]);
				return false;
			}
		});
		holdKey(0);
		Phone.waitUntil("the clear panel and its jingle", 3000, new Phone.Condition() {
			public boolean holds() {
				return GameScreen.introShown;
			}
		});
		assertTrue("air-cannon pickups taken", pickups[0] > 0);
		assertEquals("stage 23 opened", 3, StoryScene.aUnlockedLevel);
		assertEquals("the unlocked level in the record", 3, Phone.savedLevel());
		Phone.waitForScene(23, 15000);
		assertTrue(StoryScene.battleScene != stage);
	}
}
