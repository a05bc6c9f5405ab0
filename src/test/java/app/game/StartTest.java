/*
 * Starts with the left soft key and expects the main menu, scene 2, at volume 50 with the menu
 * music playing.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import app.engine.GameCanvas;

public class StartTest {

	@Test
	public void soundOnThenTitleThenMainMenu() {
		Phone.startToMenu(Phone.SOFT_LEFT);
		assertEquals(2, StoryScene.aScene);
		assertEquals(50, GameCanvas.volume);
		assertNotNull("the menu music plays", GameCanvas.music);
	}
}
