/*
 * Integer trigonometry in whole degrees, with results scaled by 1024. cos and sin fold an angle
 * from 0 to 359 into the 0 to 90 table, and atan2Degrees searches the tangent table.
 */
package app.engine;

public class TrigTable {
	private static int[] cosTable = { 1024, 1024, 1023, 1023, 1022, 1020,
			1018, 1016, 1014, 1011, 1008, 1005, 1002, 998, 994,
			989, 984, 979, 974, 968, 962, 956, 949, 943,
			935, 928, 920, 912, 904, 896, 887, 878, 868,
			859, 849, 839, 828, 818, 807, 796, 784, 773,
			761, 749, 737, 724, 711, 698, 685, 672, 658,
			644, 630, 616, 602, 587, 573, 558, 543, 527,
			512, 496, 481, 465, 449, 433, 416, 400, 384,
			367, 350, 333, 316, 299, 282, 265, 248, 230, 213,
			195, 178, 160, 143, 125, 107, 89, 71, 54, 36, 18,
			0 };
	private static int[] tanTable = { 0, 18, 36, 54, 72, 90,
			108, 126, 144, 162, 181, 199, 218, 236, 255,
			274, 294, 313, 333, 353, 373, 393, 414, 435,
			456, 477, 499, 522, 544, 568, 591, 615, 640,
			665, 691, 717, 744, 772, 800, 829, 859, 890,
			922, 955, 989, 1024, 1060, 1098, 1137, 1178, 1220,
			1265, 1311, 1359, 1409, 1462, 1518, 1577, 1639, 1704,
			1774, 1847, 1926, 2010, 2100, 2196, 2300, 2412, 2534,
			2668, 2813, 2974, 3152, 3349, 3571, 3822, 4107, 4435,
			4818, 5268, 5807, 6465, 7286, 8340, 9743, 11704,
			14644, 19539, 29324, 58665 };

	public static int cosScaled(int ax, int trig) {
		// Scales a length by cosine; for example cosScaled(60, 100) = 512 * 100 >> 10 = 50.
		return (cos(ax) * trig) >> 10;
	}

	public static int sinScaled(int ax, int trig) {
		return (sin(ax) * trig) >> 10;
	}

	// return True * 1024
	public static int cos(int ax) {
		// ax / 90 picks the quadrant and mirrors into the table; for example cos(120) =
		// -cosTable[60] = -512. Angles outside 0 to 359 are not folded.
		int indexType = ax / 90;
		switch (indexType) {
		case 0:
			return cosTable[ax];
		case 1:
			return -cosTable[180 - ax];
		case 2:
			return -cosTable[ax - 180];
		case 3:
			return cosTable[360 - ax];
		}
		return 0;
	}

	public static int sin(int ax) {
		int indexType = ax / 90;
		switch (indexType) {
		case 0:
			return cosTable[90 - ax];
		case 1:
			return cosTable[ax - 90];
		case 2:
			return -cosTable[270 - ax];
		case 3:
			return -cosTable[ax - 270];
		}
		return 0;
	}

	// Return integer Degree
	public static int atan2Degrees(int cx, int cy) {
		// query is |cy / cx| times 1024, and the first tangent entry at or above it gives the
		// angle, which is then placed by quadrant. For example, cx=-10, cy=10 gives 1024, which
		// matches i=45, so the result is 135.
		if (cx == 0) {
			return (cy >= 0) ? 90 : 270;
		}
		int query = Math.abs((cy << 10) / cx);
		for (int i = 0; i < 90; i++) {
			if (query <= tanTable[i]) {
				return (cy >= 0) ? (cx > 0) ? i : 180 - i
						: (cx > 0) ? (360 - i) % 360 : 180 + i;
			}
		}
		return (cy >= 0) ? 90 : 270;
	}
}
