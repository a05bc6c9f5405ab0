/*
 * Checks TrigTable's fixed-point trigonometry, scaled by 1024, against Math in every quadrant, and
 * checks atan2Degrees on the axes and in each quadrant.
 */
package app.engine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrigTableTest {

	@Test
	public void cosAndSinHaveTheSignOfEachQuadrant() {
		int[] angles = { 30, 120, 210, 300 };
		for (int i = 0; i < angles.length; i++) {
			double r = Math.toRadians(angles[i]);
			// A tolerance of 2 out of 1024 allows table rounding. For 120 degrees, cos is about
			// -512 and sin about 887.
			assertEquals("cos " + angles[i], Math.cos(r) * 1024, TrigTable.cos(angles[i]), 2);
			assertEquals("sin " + angles[i], Math.sin(r) * 1024, TrigTable.sin(angles[i]), 2);
		}
		// The scaled forms multiply by the given length: cos 60 = 0.5 gives 50 of 100, and sin 210
		// = -0.5 gives -50.
		assertEquals(50, TrigTable.cosScaled(60, 100));
		assertEquals(-50, TrigTable.sinScaled(210, 100));
	}

	@Test
	public void atan2DegreesInEachQuadrantAndOnTheAxes() {
		assertEquals(45, TrigTable.atan2Degrees(10, 10));
		// The first argument is x and the second y: (-10, 10) lies in the second quadrant, 135.
		assertEquals(135, TrigTable.atan2Degrees(-10, 10));
		assertEquals(225, TrigTable.atan2Degrees(-10, -10));
		assertEquals(315, TrigTable.atan2Degrees(10, -10));
		assertEquals(0, TrigTable.atan2Degrees(10, 0));
		assertEquals(180, TrigTable.atan2Degrees(-10, 0));
		assertEquals(90, TrigTable.atan2Degrees(0, 5));
		assertEquals(270, TrigTable.atan2Degrees(0, -5));
		// The true angle is just under 360 degrees; the expected result is 0 rather than 359.
		assertEquals("just below the x axis", 0, TrigTable.atan2Degrees(2000, -1));
	}
}
