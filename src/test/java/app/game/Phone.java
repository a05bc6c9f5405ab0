package app.game;

import javax.microedition.rms.RecordStore;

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

	private static StringBuffer errText;

	/** From now on keeps a copy of System.err, where MicroEmulator prints an exception thrown in paint. */
	public static void watchErrors() {
		if (errText != null) {
			return;
		}
		errText = new StringBuffer();
		final java.io.PrintStream err = System.err;
		System.setErr(new java.io.PrintStream(new java.io.OutputStream() {
			public void write(int b) {
				err.write(b);
				errText.append((char) b);
			}

			public void write(byte[] b, int off, int len) {
				err.write(b, off, len);
				errText.append(new String(b, off, len));
			}
		}, true));
	}

	/** What was printed to System.err since watchErrors if it holds a stack trace, else "". */
	public static String exceptions() {
		String text = errText == null ? "" : errText.toString();
		return text.indexOf("\tat ") >= 0 ? text : "";
	}

	private static java.util.Vector<String> requests;

	/** From now on keeps the URLs the MIDlet hands to platformRequest (MicroEmulator logs each). */
	public static java.util.Vector<String> watchPlatformRequests() {
		if (requests == null) {
			requests = new java.util.Vector<String>();
			final String prefix = "MIDlet requests that the device handle the following URL: ";
			org.microemu.log.Logger.addAppender(new org.microemu.log.LoggerAppender() {
				public void append(org.microemu.log.LoggingEvent event) {
					String m = event.getMessage();
					if (m != null && m.indexOf(prefix) >= 0) {
						requests.addElement(m.substring(m.indexOf(prefix) + prefix.length()));
					}
				}
			});
		}
		return requests;
	}

	/** The running StoryScene, which the canvas holds. */
	public static StoryScene story() {
		return (StoryScene) read(app.engine.GameCanvas.class, "controller");
	}

	/** On the main menu: once it takes keys, moves the cursor down to the item (1..6) and presses 5. */
	public static void chooseMenuItem(final int item) {
		waitUntil("the menu takes keys", 5000, new Condition() {
			public boolean holds() {
				return StoryScene.aScene == 2 && StoryScene.aTick > 5;
			}
		});
		while (story().aMenuIndex != item) {
			final int at = story().aMenuIndex;
			press(DOWN);
			waitUntil("the menu cursor moves", 3000, new Condition() {
				public boolean holds() {
					return story().aMenuIndex != at;
				}
			});
		}
		press(53);
	}

	/**
	 * On the main menu with some progress saved: 开始游戏, 是 on the continue prompt, then the level
	 * (0..4) on the level list and 5, which enters stage 20 + level.
	 */
	public static void enterLevel(final int level) {
		chooseMenuItem(1);
		pressUntilScene(SOFT_RIGHT, 32, 5000);
		waitUntil("level " + level + " on the list", 5000, new Condition() {
			public boolean holds() {
				int at = ((Integer) read(story(), "aLevel")).intValue();
				if (at != level) {
					press(at < level ? DOWN : UP);
				}
				return ((Integer) read(story(), "aLevel")).intValue() == level;
			}
		});
		pressUntilScene(53, 20 + level, 5000);
	}

	/** The unlocked level as the save record holds it (packed field 114). */
	public static int savedLevel() throws Exception {
		RecordStore record = RecordStore.openRecordStore("gamename_v1", false);
		byte[] saved = record.getRecord(1);
		record.closeRecordStore();
		return saved[114 >> 4];
	}

	/** The value of a field of the object (of the class, if owner is a Class), private or not. */
	public static Object read(Object owner, String field) {
		try {
			Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			java.lang.reflect.Field f = c.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(owner instanceof Class ? null : owner);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the MIDlet with the given record store kind ("memory" or "file"). */
	public static void start(String rms) {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--rms", rms, "--appclassloader", "system", "app.game.STA" });
		waitUntil("the canvas runs", 30000, new Condition() {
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
		waitForScene(4, 60000);
		waitUntil("the sound prompt takes a key", 60000, new Condition() {
			public boolean holds() {
				press(soundKey);
				return StoryScene.aScene != 4;
			}
		});
		pressUntilScene(53, 2, 60000);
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
