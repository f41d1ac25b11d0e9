/*
 * Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): no statistics leave the phone.
 * It keeps and logs what the game tells it, one line per call, for the host to read.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
	private static final List<String> reports = new ArrayList<String>();

	public static void onResume(Context context) {
		keep("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		keep("onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		keep("onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		keep("onEvent " + eventId + " " + label);
	}

	public static void reportError(Context context, String error) {
		keep("reportError " + error);
	}

	public static void onKillProcess(Context context) {
		keep("onKillProcess");
	}

	/** What the game has told it, oldest first: "onEvent key", "onEvent key label", "reportError text"... */
	public static List<String> reports() {
		synchronized (reports) {
			return new ArrayList<String>(reports);
		}
	}

	private static void keep(String report) {
		synchronized (reports) {
			reports.add(report);
		}
		Log.i("MobclickAgent", report);
	}
}
