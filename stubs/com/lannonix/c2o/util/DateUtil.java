/*
 * Stand-in for the host platform's date helpers.
 */
package com.lannonix.c2o.util;

public class DateUtil {
	public static String getLongDateTimeFormat() {
		return "yyyy-MM-dd HH:mm:ss";
	}
}
