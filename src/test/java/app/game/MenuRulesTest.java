package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules the menu lists rest on: how they wrap and clamp. */
public class MenuRulesTest {

	@Test
	public void listsWrapToTheOppositeEnd() {
		// main menu 1..6, pause list 1..4, level list 0..4
		assertEquals(1, GameScreen.wrapValue(1, 6, 7));
		assertEquals(6, GameScreen.wrapValue(1, 6, 0));
		assertEquals(3, GameScreen.wrapValue(1, 6, 3));
		assertEquals(1, GameScreen.wrapValue(1, 4, 5));
		assertEquals("a pause index of 0 is the last item", 4, GameScreen.wrapValue(1, 4, 0));
		assertEquals(0, GameScreen.wrapValue(0, 4, 5));
		assertEquals(4, GameScreen.wrapValue(0, 4, -1));
	}

	@Test
	public void clampHoldsAValueWithinBoundsGivenInEitherOrder() {
		// the level list opens at the highest open stage, within its six positions
		assertEquals(5, GameScreen.clamp(0, 5, 9));
		assertEquals(0, GameScreen.clamp(0, 5, -1));
		assertEquals(3, GameScreen.clamp(0, 5, 3));
		assertEquals(5, GameScreen.clamp(5, 0, 9));
	}
}
