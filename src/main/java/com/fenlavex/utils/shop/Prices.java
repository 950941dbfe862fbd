/*
 * Lists item prices in the same layout as Level: per-category arrays indexed by item number,
 * gathered into CLOTHES, AQUARIUM and MAIN_ROOM with the same category, room and item order.
 * Besides positive amounts, entries can be 0 or -1. FOOD stands alone and has no counterpart in
 * Level.
 */
package com.fenlavex.utils.shop;

public class Prices {

	/**
	 * In SHIRT the -1 entries fall at indices 2, 7, 12, 17, 22 and 27, one in every five after the
	 * first pair.
	 */
	public static final int[] SHIRT = {0, 200, -1, 800, 1250, 1400, 1800, -1, 1800, 2000, 2100, 2400, -1, 1500, 1700, 4200, 3500, -1, 2500, 2700, 4500, 4000, -1, 2250, 3750, 4000, 4500, -1, 0, 4000, 4500};
	public static final int[] HAT = {400, 800, -1, 900, 1200, 1300, 1450, -1, 1600, 1600, 1900, 1900, -1, 2200, 2400, 2500, 2500, -1, 2750, 2750, 3000, 3000, -1, 3500, 3700, 3800, -1};
	public static final int[] GLASSES = {250, 750, -1, 1500, 1250, 1250, 1750, -1, 2500, 2500, 2700, 2700, -1, 3400, 3600, -1};
	public static final int[] PUPILS = {0, 200, -1, 500, 750, 750, 1200, -1, 1500, 1500, 1700, 1700, -1, 1750, 1900, 1900, -1, 1950};
	public static final int[] SKIN = {0, 1000, 3000, -1};
	public static final int[] BEARD = {500, 750, -1, 1250, 1500, 1750, 1750, -1, 1500, 1750, 1750, 2000, -1, 2200};

	public static final int[][] CLOTHES = {SHIRT, HAT, GLASSES, PUPILS, SKIN, BEARD};
	/**
	 * FOOD has 24 entries and belongs to no grouped table.
	 */
	public static final int[] FOOD = {60, 70, 60, 50, 50, 70, 60, 60, 60, 65, 60, 55, 60, 60, 65, 50, 65, 60, 55, 50, 55, 55, 70, 70};

	/**
	 * Like the other aquarium and outdoor rows, this one is not final. AQUARIUM keeps the arrays
	 * these fields first pointed to, so reassigning a field does not change the table, but editing
	 * an element does.
	 */
	public static int[] FISH = {350, 400, 500, 750, 1250, 500, 2000, 2500, 3500};
	/**
	 * Index 0 of each aquarium decoration row costs 0, and only AQ_SAND rises steadily with index.
	 */
	public static int[] AQ_LEFT = {0, 400, 750, 500, 750, 1000, 1250, 1500, 1500, 1500};
	public static int[] AQ_RIGHT = {0, 400, 500, 1000, 750, 2000, 2000, 2500, 3000, 3250, 3250, 3250};
	public static int[] AQ_SAND = {0, 300, 500, 700, 1200};
	/**
	 * The order left, right, sand, fish follows Helper.getAquariumIndex, so AQUARIUM[3][6] is
	 * FISH[6], which is 2000.
	 */
	public static int[][] AQUARIUM = {AQ_LEFT, AQ_RIGHT, AQ_SAND, FISH};

	/**
	 * Rises by 2000 per index, from 0 to 8000, and no grouped table includes it.
	 */
	public static int[] OUTDOOR_THEME = {0, 2000, 4000, 6000, 8000};
	/**
	 * Each room row holds four values: index 0 is always 0, and exactly one of the other three is
	 * -1.
	 */
	public static final int[] KITCHEN_FLOOR = {0, 500, -1, 700};
	public static final int[] KITCHEN_WALL = {0, 600, 1000, -1};
	public static final int[] KITCHEN_FRIDGE = {0, -1, 900, 1500};
	public static final int[] KITCHEN_STOVE = {0, 400, -1, 1300};
	public static final int[] KITCHEN_CABINETS = {0, -1, 700, 1300};
	public static final int[] KITCHEN_FAN = {0, 400, 700, -1};

	public static final int[] BATHROOM_FLOOR = {0, -1, 900, 1300};
	public static final int[] BATHROOM_WALL = {0, 700, -1, 1300};
	public static final int[] BATHROOM_SINK = {0, 500, -1, 1100};
	public static final int[] BATHROOM_TOILET = {0, -1, 800, 1100};
	public static final int[] BATHROOM_WASHER = {0, 500, 800, -1};

	/**
	 * BEDROOM_WALL is declared first, yet BEDROOM puts floor at row 0 and wall at row 1.
	 */
	public static final int[] BEDROOM_WALL = {0, 400, -1, 1300};
	public static final int[] BEDROOM_FLOOR = {0, -1, 700, 1300};
	public static final int[] BEDROOM_LEFT = {0, 300, -1, 1100};
	public static final int[] BEDROOM_RIGHT = {0, 300, 500, -1};
	public static final int[] BEDROOM_LAMP = {0, -1, 500, 1100};
	public static final int[] BEDROOM_SHEETS = {0, 400, 600, -1};
	public static final int[] BEDROOM_DECORATION = {0, 200, -1, 500};

	public static final int[] GYM_WALL = {0, -1, 700, 1300};
	public static final int[] GYM_FLOOR = {0, 600, 850, -1};
	public static final int[] GYM_BALL = {0, 700, -1, 1100};
	public static final int[] GYM_MIRROR = {0, 500, 700, -1};
	public static final int[] GYM_WALL_BARS = {0, -1, 700, 1100};
	public static final int[] GYM_TREADMILL = {0, 500, -1, 1100};

	/**
	 * Rows follow MainRoom's item indices (floor, wall, then the furniture), and each row has four
	 * entries, paired by index with the matching Level row.
	 */
	public static final int[][] KITCHEN = {KITCHEN_FLOOR, KITCHEN_WALL, KITCHEN_FRIDGE, KITCHEN_STOVE, KITCHEN_CABINETS, KITCHEN_FAN};
	/**
	 * Toilet comes before washer, as MainRoom.TOILET and WASHER, and Level.BATHROOM must keep
	 * that order.
	 */
	public static final int[][] BATHROOM = {BATHROOM_FLOOR, BATHROOM_WALL, BATHROOM_SINK, BATHROOM_TOILET, BATHROOM_WASHER};
	/**
	 * Sheets precede lamp in this row order, matching Level.BEDROOM, so MAIN_ROOM[2][4][2] is
	 * BEDROOM_SHEETS[2], which is 600.
	 */
	public static final int[][] BEDROOM = {BEDROOM_FLOOR, BEDROOM_WALL, BEDROOM_LEFT, BEDROOM_RIGHT, BEDROOM_SHEETS, BEDROOM_LAMP, BEDROOM_DECORATION};
	/**
	 * Floor is row 0 and wall is row 1, though GYM_WALL is declared first, so MAIN_ROOM[3][0][2]
	 * gives 850.
	 */
	public static final int[][] GYM = {GYM_FLOOR, GYM_WALL, GYM_BALL, GYM_MIRROR, GYM_WALL_BARS, GYM_TREADMILL};

	/**
	 * Rooms run kitchen, bathroom, bedroom, gym, in the same order as Level.MAIN_ROOM.
	 */
	public static final int[][][] MAIN_ROOM = {KITCHEN, BATHROOM, BEDROOM, GYM};

}
