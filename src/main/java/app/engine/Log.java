/*
 * Thin logging helpers that write to standard output, except printError, which prints the
 * exception's stack trace.
 */
package app.engine;

public class Log {

	public static void printError(Exception e) {
		e.printStackTrace();
	}
	public static void printLong(long m) {
		System.out.println(Long.toString(m));
	}
	public static void printLine(String m) {
		System.out.println(m);
	}
	public static void printNamedValue(String tag, long value) {
		System.out.println(tag + " = " + value);
	}
	public static void printTagged(String tag, String content) {
		System.out.println("[" + tag + "]" + "\t\t" + content);
	}
}
