/*
 * Holds the static style tables used to draw roads and routes: color and width per road type, a
 * color per code, and the route line, accent and highlight colors. The load methods overwrite
 * entries from a Hashtable keyed by Integer. The lookup methods turn a byte into an index by
 * subtracting the first key, then clamp it to the table bounds.
 */
package unnamed;

import java.util.Hashtable;

public final class RoadPalette {

	public static int minIndex = 0;
	public static int maxIndex = 15;
	public static int defaultIndex = 6;

	// road related colors
	public static byte[] typeIndices = { 0, 1, 2, 3, 4, 5, 6 };
	/**
	 * codeColors[i] belongs to codeKeys[i]. colorFor assumes the keys run consecutively from
	 * codeKeys[0].
	 */
	public static byte codeKeys[] = { 10, 11, 12, 13, 14, 15, 16, 17, 18 };
	public static int roadColors[] = { 0xffcccccc, 0xfff1be23, 0xfff1be23, 0xffffcc66,
			0xffffcc66, 0xffffcc66, 0xffffcc66 };
	public static int roadWidths[] = { 6, 6, 4, 2, 6, 6, 6 };
	public static int codeColors[] = { 0xfff18923, 0xff0000ff, 0xff0000ff, 0xff00ff00,
			0xff808080, 0xff0000ff, 0xff0000ff, 0xff0000ff, 0xfff2f2c7 };

	// distance step rules
	public static final int distanceSteps[] = { 65, 130, 260, 520, 1040 };

	// route color
	public static int lineColor = 0xff999999;
	public static int accentColor = 0xff107f14;
	public static int highlightColor = 0xfff2f2c7;
	private static String typeLabels[] = { "无名路", "路口", "左转专用道", "右转专用道" };
	private static int speedLimits[] = { 502, 243, 318, 500, 1080 };
	private static int stepTargets[] = { 250, 331, 293, 306, 632 };
	private static int levelK[] = { 1, 1, 1, 2, 3 };
	private static int scoreB[] = { 66, 91, 94, 37, 134 };

	// batch
	public static void loadRoadStyles(Hashtable value) {
		if (value == null)
			return;

		long valueArr[] = null;
		for (int i = 0; i < typeIndices.length; i++) {
			// Each road type's value is a long[] whose element 0 is the color and element 1 is the
			// width. Types that are absent keep their defaults.
			if ((valueArr = (long[]) value.get(new Integer(typeIndices[i]))) != null) {
				roadColors[i] = (int) valueArr[0];
				roadWidths[i] = (int) valueArr[1];
			}
		}
	}

	// batch
	public static void loadRoadColors(Hashtable value) {
		if (value == null)
			return;

		Object valueObj = null;
		for (int i = 0; i < codeKeys.length; i++) {
			if ((valueObj = value.get(new Integer(codeKeys[i]))) != null) {
				// Values are Long. The int cast keeps the low 32 bits, which hold the ARGB color.
				codeColors[i] = (int) ((Long) valueObj).longValue();
			}
		}
	}

	// single
	public static void loadColors(Hashtable value) {
		if (value == null)
			return;

		Object valueObj = null;
		// Keys 18, 19 and 20 set lineColor, accentColor and highlightColor.
		if ((valueObj = value.get(new Integer(18))) != null) {
			lineColor = (int) ((Long) valueObj).longValue();
		}
		if ((valueObj = value.get(new Integer(19))) != null) {
			accentColor = (int) ((Long) valueObj).longValue();
		}
		if ((valueObj = value.get(new Integer(21))) != null) {
			((Long) valueObj).longValue();
		}
		if ((valueObj = value.get(new Integer(20))) != null) {
			highlightColor = (int) ((Long) valueObj).longValue();
		}
	}

	public static int distanceFor(int level) {
		// level 小于0按照0处理
		if (level < 0) {
			return distanceSteps[0];
		}
		// level 大于等于5按照4处理
		else if (level >= 5) {
			return distanceSteps[4];
		}

		return distanceSteps[level];
	}

	public static int colorFor(byte value) {
		// Code 12 gives index 2 (0xff0000ff). Code 30 clamps to index 8, and code 5 clamps to
		// index 0.
		int index = (int) (value - codeKeys[0]);
		if (index < 0) {
			index = 0;
		} else if (index > (int) (codeColors.length - 1)) {
			index = codeColors.length - 1;
		}
		return codeColors[index];
	}

	public static int roadColorFor(byte value) {
		// typeIndices is public, so the offset is whatever typeIndices[0] holds at call time (0 by
		// default).
		int index = (int) (value - typeIndices[0]);
		if (index < 0) {
			index = 0;
		} else if (index > (int) (roadColors.length - 1)) {
			index = roadColors.length - 1;
		}
		return roadColors[index];
	}

	public static int roadWidthFor(byte value) {
		int index = (int) (value - typeIndices[0]);
		if (index < 0) {
			index = 0;
		} else if (index > (int) (roadWidths.length - 1)) {
			index = roadWidths.length - 1;
		}
		return roadWidths[index];
	}

	/**
	 * 根据速度调整路的宽度
	 * 
	 * @param levelClass
	 *            道路等级
	 * @param speed
	 *            速度
	 * @return 根据速度调整路的宽度
	 */
	public static int widthFor(byte levelClass, int speed) {
		int iw;
		// Class 3 borrows half of the type 1 width above speed 100, otherwise half of the type 2
		// width. With the default widths that is 6>>1 = 3 or 4>>1 = 2.
		if (levelClass == 3) {
			if (speed > 100)
				iw = roadWidthFor((byte) 1) >> 1;
			else
				iw = roadWidthFor((byte) 2) >> 1;
		} else {
			// Classes above 3 fall back to type 0. Negative classes are clamped to type 0 by
			// roadWidthFor.
			if (levelClass > 3) {
				levelClass = 0;
			}
			iw = roadWidthFor((byte) levelClass);
		}
		return iw;
	}
}
