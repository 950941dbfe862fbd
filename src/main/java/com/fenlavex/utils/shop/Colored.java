/*
 * Per clothing category, the item index lists that Helper.getColoredItemsArray hands out; SKIN
 * lists none.
 */
package com.fenlavex.utils.shop;

public class Colored {

	public static final int[] SHIRT = {0, 2};
	public static final int[] HAT = {1, 2, 3, 5, 6, 7, 13, 25, 26};
	public static final int[] GLASSES = {6, 11, 12};
	public static final int[] BEARD = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
	public static final int[] SKIN = {};

}
