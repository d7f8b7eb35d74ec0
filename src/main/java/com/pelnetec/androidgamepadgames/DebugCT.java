/*
 * Writes debug log lines prefixed with whole milliseconds since the previous log call, 0 for the
 * first; 2,500,000 ns shows 2.0.
 */
package com.pelnetec.androidgamepadgames;

import android.util.Log;

public class DebugCT {
	public static String id = "psid";
	static long lastNano = 0;
	public static void log(String msg) {
		log(id, msg);
	}
	public static void log(String useId, String msg) {
		long elapsed = System.nanoTime() - lastNano;
		if (lastNano < 1) elapsed = 0;
		double elapsedMils = (elapsed/1000000);
		Log.d(useId, ":" + elapsedMils + "ms :: " + msg);
		lastNano = System.nanoTime();
	}
}
