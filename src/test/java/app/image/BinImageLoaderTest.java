package app.image;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BinImageLoaderTest {

	@Test
	public void theWholePackIsHandedOverWithTheKeyTakenOff() throws Exception {
		// The pack "keyed" has key 5 and one entry, "abc", stored as "fgh".
		BinImageLoader pack = new BinImageLoader("keyed");
		assertEquals(3, pack.getOffset(1));
		assertEquals("abc", new String(pack.getRawData(), "US-ASCII"));
	}
}
