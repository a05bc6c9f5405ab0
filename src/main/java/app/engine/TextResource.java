package app.engine;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class TextResource {
	private String[] lines;
	public int lineCount;

	public static Vector cache = null;

	// 不应出现在行首的标点
	private static String closingPunctuation = ".,;\u3002\uff0c\uff1b\uff1f\uff01?!\u3001)]}>\uff09'`\u201d";
	
	public TextResource(DataInputStream dis) throws IOException {
		// 读取行数
		lineCount = dis.readUnsignedShort();
		Log.printNamedValue("lines", lineCount);
		int[] offsets = new int[lineCount + 1];
		for (int i = 1; i <= lineCount; i++) {
			offsets[i] = dis.readUnsignedByte() + offsets[i - 1];
		}
		
		byte[] rawbuf;
		int rawlen;
		rawlen = dis.readInt();
		rawbuf = new byte[rawlen];
		dis.readFully( rawbuf, 0, rawlen );
		String original = new String(rawbuf, 0, rawlen, "UTF-8");
		lines = new String[lineCount];
		for (int i = 0; i < lineCount; i++) {
			lines[i] = original.substring( offsets[i], offsets[i + 1] );
		}
		original = null;
		rawbuf = null;
		dis = null;
		Log.printTagged("Load", "Text File End, Lines = " + lineCount);

		// Garbage collection
		System.gc();
	}

	public String getLine(int index) {
		// Out-of-range indices give an empty string instead of throwing.
		if (index >= 0 && index < lineCount) {
			return lines[index];
		}
		return "";
	}
}
