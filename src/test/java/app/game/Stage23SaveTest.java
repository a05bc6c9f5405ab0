/*
 * Checks that a stage 23 win is kept across a restart. The test first deletes the emulator's
 * folder under the home directory, then runs main in a second JVM with the same home and
 * classpath. That run wins stage 23 and exits with 0 only when level 4 is unlocked. Only the files
 * under the shared home link the two runs, and this JVM then starts with "file" and expects level
 * 4 and scene 24.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class Stage23SaveTest {

	/** The first start, in its own JVM: stage 23 won, which saves the progress it opens. */
	public static void main(String[] args) {
		try {
			Phone.start("file");
			Phone.toMenu(Phone.SOFT_RIGHT);
			Stage23WinTest.climbToTheTop(Stage22WinTest.enterAndPageTheCutscene(3));
			Phone.waitForScene(24, 10000);
		} finally {
			// Exiting in finally ends the child JVM even when a wait throws; any outcome other
			// than level 4 gives exit code 1.
			System.exit(StoryScene.aUnlockedLevel == 4 ? 0 : 1);
		}
	}

	@Test
	public void aWinSavedByOneStartOpensStage24OnTheNext() throws Exception {
		// With no earlier record left, level 4 in the second start can only come from the child's
		// save.
		deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
		Process first = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + System.getProperty("user.home"), "-cp", System.getProperty("java.class.path"),
				Stage23SaveTest.class.getName()).inheritIO().start();
		// waitFor returns false after 120 s without an exit, which fails here rather than at
		// exitValue.
		assertTrue(first.waitFor(120, TimeUnit.SECONDS));
		assertEquals(0, first.exitValue());

		Phone.start("file");
		Phone.toMenu(Phone.SOFT_RIGHT);
		assertEquals(4, StoryScene.aUnlockedLevel);
		Phone.enterLevel(4);
		assertEquals(24, StoryScene.aScene);
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}
}
