/*
 * Global flags; defaultMode is fixed once, when the class loads, from debugMode's starting value,
 * so it is 0.
 */
package app.game;

public class Config {
   public static boolean debugMode = true;
   public static final byte defaultMode = debugMode ? (byte)0 : 1;
}
