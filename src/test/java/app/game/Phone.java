package app.game;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;


/**
 * Runs the MIDlet on MicroEmulator headless in this JVM (one start a test JVM) and sends it key
 * codes as a phone does.
 */
public final class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	public static final int FRAME_MS = 70;

	public interface Condition {
		boolean holds();
	}

	/** Starts the MIDlet with the given record store kind ("memory" or "file"). */
	public static void start(String rms) {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--rms", rms, "--appclassloader", "system", "app.game.STA" });
		waitUntil("the canvas runs", 10000, new Condition() {
			public boolean holds() {
				return STA.instance != null && STA.instance.gameCanvas != null;
			}
		});
	}

	/** Starts, answers the sound prompt with the key, and presses a key on the title for the menu. */
	public static void startToMenu(int soundKey) {
		start("memory");
		toMenu(soundKey);
	}

	public static void toMenu(final int soundKey) {
		waitForScene(4, 20000);
		waitUntil("the sound prompt takes a key", 20000, new Condition() {
			public boolean holds() {
				press(soundKey);
				return StoryScene.aScene != 4;
			}
		});
		pressUntilScene(53, 2, 30000);
	}

	/** Presses the key once a frame or so until the scene is reached: screens that are still loading drop keys. */
	public static void pressUntilScene(final int keyCode, final int scene, long timeoutMs) {
		waitUntil("scene " + scene, timeoutMs, new Condition() {
			public boolean holds() {
				if (StoryScene.aScene != scene) {
					press(keyCode);
				}
				return StoryScene.aScene == scene;
			}
		});
	}

	public static void press(int keyCode) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		frames(2);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		frames(2);
	}

	public static void hold(int keyCode, int frameCount) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		frames(frameCount);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		frames(1);
	}

	public static void frames(int count) {
		try {
			Thread.sleep(count * FRAME_MS);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static void waitForScene(final int scene, long timeoutMs) {
		waitUntil("scene " + scene, timeoutMs, new Condition() {
			public boolean holds() {
				return StoryScene.aScene == scene;
			}
		});
	}

	public static void waitUntil(String what, long timeoutMs, Condition condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " (scene " + StoryScene.aScene + ")");
			}
			frames(1);
		}
	}
}
