/*
 * Stand-in for Umeng's log switch (com.umeng.common.Log): when LOG is on, the Umeng update
 * stand-in logs what it does.
 */
package com.umeng.common;

public class Log {
	public static boolean LOG = false;

	public static void d(String tag, String message) {
		if (LOG) {
			android.util.Log.d(tag, message);
		}
	}
}
