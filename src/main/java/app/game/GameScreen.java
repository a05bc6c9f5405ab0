package app.game;

import java.io.InputStream;

/**
 * The thread that STA starts on its first startApp, and the static side that the rest of the game
 * reaches as GameScreen: what GameScreen2 holds, the clock, resources, the two freeze guards and
 * the cell map of the side-scrolling stage.
 */
public class GameScreen extends GameScreen2 implements Runnable {
    private STA midlet;

    public GameScreen(STA midlet, int mode) {
        this.midlet = midlet;
    }

    public void startThread() {
        new Thread(this).start();
    }

    public void run() {
        midlet.resume();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * An absolute name is a file of the suite's own jar, found through one of its classes.
     */
    public static InputStream openStream(Class c, String name) {
        return GameScreen.class.getResourceAsStream(name);
    }

    public static InputStream openResource(Class c, String name) {
        return openStream(c, name);
    }

    /** Every caller returns when this is true; the game never freezes, so it is false. */
    public static boolean checkKey0() {
        return false;
    }

    public static boolean checkKey1() {
        return false;
    }

    /** The cell value (1 floor, 2 wall, 3 pit, 4 platform) of the side-scrolling stage's map. */
    public static int tileAt(int x, int y) {
        return StoryScene.gameScene.tileAt(x, y);
    }

    public static boolean isBlocked(int x, int y) {
        return tileAt(x, y) == 2;
    }
}
