/*
 * Stand-in for the Flurry analytics SDK: sends nothing; it counts the open sessions in memory and
 * logs each start and end.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static int openSessions;

	private FlurryAgent() {
	}

	/**
	 * The apiKey is ignored; the SDK sends data under it.
	 */
	public static synchronized void onStartSession(Context context, String apiKey) {
		openSessions++;
		Log.d("FlurryAgent", "session start " + context.getClass().getSimpleName() + ", open: " + openSessions);
	}

	public static synchronized void onEndSession(Context context) {
		openSessions--;
		Log.d("FlurryAgent", "session end " + context.getClass().getSimpleName() + ", open: " + openSessions);
	}
}
