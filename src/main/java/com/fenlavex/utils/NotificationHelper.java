/*
 * Integer identifiers for notification kinds. No constant uses the value 4.
 */
package com.fenlavex.utils;

public class NotificationHelper {
	
	public final static int HUNGER = 0, HYGIENE = 1,
			SLEEP = 2, FITNESS = 3, GIFT = 5;

}
