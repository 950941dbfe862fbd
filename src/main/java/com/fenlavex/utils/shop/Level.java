/*
 * Holds level values per item, with each array indexed by item number within its category. CLOTHES
 * groups the clothing rows in category order, 0 shirt to 5 beard. AQUARIUM groups left, right,
 * sand and fish as categories 0 to 3. MAIN_ROOM nests rooms, then items, then variants, and Prices
 * uses the same nesting and order.
 */
package com.fenlavex.utils.shop;

public class Level {

	/**
	 * Values mostly climb by one every two items, but a few drop back, such as index 28 (0) and
	 * indices 38 to 42 (3 to 7).
	 */
	public static final int[] SHIRT = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 0, 14, 15, 15, 16, 16, 17, 17, 18, 18, 3, 4, 5, 6, 7, 21, 22};
	public static final int[] HAT = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 2, 13, 13, 3, 14, 15, 15, 16, 16, 17, 2, 3, 3, 4, 5, 6, 7, 22, 23, 23, 23, 24};
	public static final int[] GLASSES = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 1, 2, 3, 4, 0, 6, 7, 14, 14, 15, 15, 16, 16, 16, 17, 17, 18, 18, 18};
	public static final int[] PUPILS = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15, 16, 16};
	/**
	 * Steps by two per skin item, from 0 at index 0 to 16 at index 8.
	 */
	public static final int[] SKIN = {0, 2, 4, 6, 8, 10, 12, 14, 16};
	public static final int[] BEARD = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 14, 14};

	public static final int[][] CLOTHES = {SHIRT, HAT, GLASSES, PUPILS, SKIN, BEARD};

	/**
	 * These aquarium and outdoor rows are not final, yet AQUARIUM holds the original array
	 * objects: reassigning a field leaves the table pointing at the old array, while changing an
	 * element shows through both.
	 */
	public static int[] FISH = {0, 0, 0, 0, 0, 0, 0, 0, 0};
	public static int[] AQ_LEFT = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	public static int[] AQ_RIGHT = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	public static int[] AQ_SAND = {0, 0, 0, 0, 0};
	public static int[][] AQUARIUM = {AQ_LEFT, AQ_RIGHT, AQ_SAND, FISH};

	/**
	 * No grouped table includes OUTDOOR_THEME.
	 */
	public static int[] OUTDOOR_THEME = {0, 0, 0, 0, 0};
	/**
	 * Room rows each hold four values, 1 to 4 by variant index.
	 */
	public static int[] KITCHEN_FLOOR = {1, 2, 3, 4};
	public static int[] KITCHEN_WALL = {1, 2, 3, 4};
	public static final int[] KITCHEN_FRIDGE = {1, 2, 3, 4};
	public static final int[] KITCHEN_STOVE = {1, 2, 3, 4};
	public static final int[] KITCHEN_CABINETS = {1, 2, 3, 4};
	public static final int[] KITCHEN_FAN = {1, 2, 3, 4};

	public static int[] BATHROOM_FLOOR = {1, 2, 3, 4};
	public static int[] BATHROOM_WALL = {1, 2, 3, 4};
	public static final int[] BATHROOM_SINK = {1, 2, 3, 4};
	public static final int[] BATHROOM_TOILET = {1, 2, 3, 4};
	public static final int[] BATHROOM_WASHER = {1, 2, 3, 4};

	public static int[] BEDROOM_FLOOR = {1, 2, 3, 4};
	public static int[] BEDROOM_WALL = {1, 2, 3, 4};
	public static int[] BEDROOM_LEFT = {1, 2, 3, 4};
	public static int[] BEDROOM_RIGHT = {1, 2, 3, 4};
	public static final int[] BEDROOM_LAMP = {1, 2, 3, 4};
	public static final int[] BEDROOM_SHEETS = {1, 2, 3, 4};
	public static final int[] BEDROOM_DECORATION = {1, 2, 3, 4};

	public static final int[] GYM_WALL = {1, 2, 3, 4};
	public static final int[] GYM_FLOOR = {1, 2, 3, 4};
	public static final int[] GYM_BALL = {1, 2, 3, 4};
	public static final int[] GYM_MIRROR = {1, 2, 3, 4};
	public static final int[] GYM_WALL_BARS = {1, 2, 3, 4};
	public static final int[] GYM_TREADMILL = {1, 2, 3, 4};

	/**
	 * Rows follow MainRoom's item indices (floor, wall, then the furniture); Prices.KITCHEN uses
	 * the same order.
	 */
	public static final int[][] KITCHEN = {KITCHEN_FLOOR, KITCHEN_WALL, KITCHEN_FRIDGE, KITCHEN_STOVE, KITCHEN_CABINETS, KITCHEN_FAN};
	/**
	 * Toilet comes before washer, as MainRoom.TOILET and WASHER, and Prices.BATHROOM must keep
	 * that order.
	 */
	public static final int[][] BATHROOM = {BATHROOM_FLOOR, BATHROOM_WALL, BATHROOM_SINK, BATHROOM_TOILET, BATHROOM_WASHER};
	/**
	 * Sheets come before lamp here, unlike the declaration order, so MAIN_ROOM[2][4] is
	 * BEDROOM_SHEETS and MAIN_ROOM[2][5] is BEDROOM_LAMP.
	 */
	public static final int[][] BEDROOM = {BEDROOM_FLOOR, BEDROOM_WALL, BEDROOM_LEFT, BEDROOM_RIGHT, BEDROOM_SHEETS, BEDROOM_LAMP, BEDROOM_DECORATION};
	/**
	 * Floor is row 0 and wall is row 1, though GYM_WALL is declared first.
	 */
	public static final int[][] GYM = {GYM_FLOOR, GYM_WALL, GYM_BALL, GYM_MIRROR, GYM_WALL_BARS, GYM_TREADMILL};

	/**
	 * Rooms run kitchen, bathroom, bedroom, gym; for example MAIN_ROOM[3][0][2] reads
	 * GYM_FLOOR[2], which is 3.
	 */
	public static final int[][][] MAIN_ROOM = {KITCHEN, BATHROOM, BEDROOM, GYM};

}
