/*
 * Answering the sound prompt with the right soft key reaches the menu with volume 0 and no music
 * player.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import app.engine.GameCanvas;

public class SoundOffTest {

	@Test
	public void theRightSoftKeyOnTheSoundPromptMutes() {
		Phone.startToMenu(Phone.SOFT_RIGHT);
		assertEquals(0, GameCanvas.volume);
		assertNull("no music plays", GameCanvas.music);
	}
}
