package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SaveTest {

	/** The first start, in its own JVM: it creates the record and saves progress as a win does. */
	public static void main(String[] args) {
		try {
			Phone.start("file");
			Phone.toMenu(Phone.SOFT_RIGHT);
			StoryScene.aSpaceshipIndex = 3;
			StoryScene.flushCaches();
		} finally {
			System.exit(StoryScene.aSpaceshipIndex == 3 ? 0 : 1);
		}
	}

	@Test
	public void theRecordWrittenByOneStartIsReadByTheNext() throws Exception {
		deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
		Process first = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + System.getProperty("user.home"), "-cp", System.getProperty("java.class.path"),
				SaveTest.class.getName()).inheritIO().start();
		assertTrue(first.waitFor(120, TimeUnit.SECONDS));
		assertEquals(0, first.exitValue());

		Phone.start("file");
		Phone.toMenu(Phone.SOFT_RIGHT);
		assertEquals(3, StoryScene.aSpaceshipIndex);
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
