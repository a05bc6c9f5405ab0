/*
 * Plays stage 20's side-scrolling scene with simulated keys and frames, entering it once for the
 * whole class. All tests share the one scene and run in name order, a_ to d_, so what one test
 * changes, such as removing enemy 2 in b_, stays for the tests after it. Each test first puts the
 * player on the floor at y 200 at the x where its rule applies.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rules of the side-scrolling stage, played in stage 20: the player is put where each rule
 * applies, then moved with keys.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameSceneRulesTest {

	@BeforeClass
	public static void enterStage() {
		SideScroll.enterStage20();
	}

	/**
	 * Three frames let the scene apply the new position before keys are pressed.
	 */
	private static Character placePlayer(int x) {
		Character player = StoryScene.gameScene.player;
		player.setPosition(x, 200);
		Phone.frames(3);
		return player;
	}

	/**
	 * Key 51 is pressed again each check until the player's state is 3, the jump, giving up after
	 * 5 s.
	 */
	private static void jump(final Character player) {
		Phone.waitUntil("a jump", 5000, new Phone.Condition() {
			public boolean holds() {
				Phone.press(51);
				return player.state == 3;
			}
		});
	}

	private static void waitUntilOnFoot(final Character player) {
		Phone.waitUntil("landing", 5000, new Phone.Condition() {
			public boolean holds() {
				// States 1 and 2 count as standing on solid ground.
				return player.state == 1 || player.state == 2;
			}
		});
	}

	@Test
	public void a_aJumpLandsOnThePlatformAndAFallLandsOnTheFloor() {
		// From x 610, a jump lands on the platform whose top is at 160.
		Character player = placePlayer(610);
		jump(player);
		waitUntilOnFoot(player);
		assertEquals("on the platform, whose top is at 160", 160, player.posY);
		// Holding right for 8 frames walks off the platform's edge, and the fall ends back on the
		// floor.
		Phone.hold(Phone.RIGHT, 8);
		waitUntilOnFoot(player);
		assertEquals("back on the floor", 200, player.posY);
	}

	@Test
	public void b_aWallStopsWalking() {
		// The enemy that walks by this wall is taken away, so that no hit pushes the player back.
		StoryScene.gameScene.enemies[2] = null;
		Character player = placePlayer(1300);
		Phone.hold(Phone.RIGHT, 40);
		// posX is the centre, so the wall at x 1360 stops the player half a width before it.
		assertEquals(1360 - player.halfWidth, player.posX);
		assertEquals(200, player.posY);
	}

	@Test
	public void c_touchingAnEnemyCostsHealthAndTheAttackDefeatsIt() {
		GameScene stage = StoryScene.gameScene;
		Creature enemy = stage.enemies[1];
		// Standing on the enemy's x overlaps it; two more frames let the hit register and start
		// the invincibility.
		Character player = placePlayer(enemy.posX);
		Phone.frames(2);
		assertTrue("hit", player.health < 10 && player.invincible);
		placePlayer(stage.enemies[1].posX - 25);
		player.facingRight = true;
		// The player is put back 25 px left of the enemy before each press of 53, up to 20 times,
		// until the enemy slot is cleared.
		for (int i = 0; i < 20 && stage.enemies[1] != null; i++) {
			player.setPosition(enemy.posX - 25, 200);
			Phone.press(53);
		}
		assertNull("defeated", stage.enemies[1]);
	}

	@Test
	public void d_aShotsBoxFollowsItWithItsOwnOffset() {
		Enemy shot = new Enemy(2);
		shot.reset(true, 100, 150);
		shot.updatePosition();
		// The shot reset at (100, 150) has its box at left 95 and top 138, offsets of -5 and -12
		// from its position.
		assertEquals(95, shot.hitBox.left);
		assertEquals(138, shot.hitBox.top);
	}
}
