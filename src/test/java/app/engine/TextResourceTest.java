/*
 * Tests TextResource on a stream built in its layout: a short line count, one length byte per
 * line, an int byte count, then the UTF-8 text.
 */
package app.engine;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;

import org.junit.Test;

public class TextResourceTest {

	/**
	 * Each entry of lengths is written as a single byte, so a line length above 255 cannot be
	 * expressed here.
	 */
	private static TextResource read(String text, int[] lengths) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(lengths.length);
		for (int i = 0; i < lengths.length; i++) {
			out.writeByte(lengths[i]);
		}
		byte[] utf8 = text.getBytes("UTF-8");
		out.writeInt(utf8.length);
		out.write(utf8);
		return new TextResource(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
	}

	@Test
	public void linesAreCutByCharacterCountsNotBytes() throws Exception {
		// The four CJK characters take 12 bytes in UTF-8, so a cut of 4 only yields them whole if
		// lengths count characters.
		TextResource text = read("关于游戏ab下一行", new int[] { 4, 2, 3 });
		assertEquals(3, text.lineCount);
		assertEquals("关于游戏", text.getLine(0));
		assertEquals("ab", text.getLine(1));
		assertEquals("下一行", text.getLine(2));
	}

	@Test
	public void anIndexOutOfRangeGivesAnEmptyString() throws Exception {
		TextResource text = read("ab", new int[] { 2 });
		// Both -1 and lineCount fall outside the range 0..lineCount-1.
		assertEquals("", text.getLine(-1));
		assertEquals("", text.getLine(1));
	}
}
