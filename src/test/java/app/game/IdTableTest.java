/*
 * Checks that IdTable.allocSlot on a fresh table gives id 0 its own slot with a sprite, and gives
 * another id a different slot.
 */
package app.game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.image.BinImageLoader;

public class IdTableTest {

	@Test
	public void idZeroOnAFreshTableGetsASlotOfItsOwnWithItsFrame() throws Exception {
		// GameScreen.simpleSprite is loaded before the first allocSlot call.
		GameScreen.simpleSprite = new BinImageLoader("simple");
		int slot = IdTable.allocSlot(0);
		assertNotNull(IdTable.slotSprites[slot]);
		assertTrue(IdTable.allocSlot(5) != slot);
	}
}
