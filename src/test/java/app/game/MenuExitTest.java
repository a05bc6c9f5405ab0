/*
 * Walks the menu's exit path in the emulator. Two answers are tried: no returns to the menu with
 * its music, and yes shows the exit page. On that page the left key makes one platform request and
 * returns to the menu, and the right key destroys the MIDlet. Errors are watched throughout, and
 * none may be recorded.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.engine.GameCanvas;

public class MenuExitTest {

	private static void rightSoftKeyOnTheMenu() {
		// Scene 2 is the menu; keys are only sent after its tick passes 5.
		Phone.waitUntil("the menu takes keys", 5000, () -> StoryScene.aScene == 2 && StoryScene.aTick > 5);
		Phone.press(Phone.SOFT_RIGHT);
		MenuPlay.expect("确认退出", () -> StoryScene.aExitConfirm);
		// Opening the confirm prompt stops the menu music, and answering no starts it again.
		assertNull("the menu music stops", GameCanvas.music);
	}

	@Test
	public void exitAsksNoGoesBackYesShowsTheExitPageWhoseKeysOpenTheLinkAndQuit() {
		Phone.watchErrors();
		// Platform requests are recorded from here on, so the exit page's left key must add
		// exactly one.
		Vector<String> requests = Phone.watchPlatformRequests();
		Phone.startToMenu(Phone.SOFT_LEFT);

		rightSoftKeyOnTheMenu();
		Phone.press(Phone.SOFT_LEFT);
		MenuPlay.expect("否: the menu", () -> !StoryScene.aExitConfirm);
		MenuPlay.music();

		rightSoftKeyOnTheMenu();
		Phone.press(Phone.SOFT_RIGHT);
		MenuPlay.expect("是: the exit page", () -> StoryScene.aQuitted);
		Phone.press(Phone.SOFT_LEFT);
		MenuPlay.expect("the link", () -> requests.size() == 1);
		MenuPlay.expect("the menu again", () -> !StoryScene.aQuitted && !StoryScene.aExitConfirm);
		assertEquals(2, StoryScene.aScene);

		rightSoftKeyOnTheMenu();
		Phone.press(Phone.SOFT_RIGHT);
		MenuPlay.expect("the exit page", () -> StoryScene.aQuitted);
		// Before the quit key, the running MIDlet is still this game's instance.
		assertSame(STA.instance, MIDletBridge.getCurrentMIDlet());
		// pressed only: the MIDlet is gone before the key would be released
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Phone.SOFT_RIGHT);
		MenuPlay.expect("the MIDlet is destroyed", () -> MIDletBridge.getCurrentMIDlet() != STA.instance);
		// An empty string means no exception was recorded during the whole walk.
		assertEquals("", Phone.exceptions());
	}
}
