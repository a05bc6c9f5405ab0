/*
 * Public static but non-final grid, layout and limit values shared across the game package, so any
 * class can change them at runtime.
 */
package app.game;

public class GameConstants {

    public static int rowCount = 6;
    public static int rowHeight = 20;
    public static int columnCount = 10;
    public static int columnWidth = 10;
    public static int tileSize = 10;
    public static int playerStart = 42;
    public static int enemyLimit = 25;
    public static int goalOffset = 38;
    public static int textLeft = 25;

}
