/*
 * Stand-in for the Urban Airship push and analytics SDK: no push service and nothing sent. As with
 * the SDK, takeOff(Application) must run (in the application's onCreate) before shared() is used.
 */
package com.urbanairship;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

public final class UAirship {
	private static UAirship shared;

	private final Analytics analytics = new Analytics();

	private UAirship() {
	}

	public static synchronized void takeOff(Application application) {
		// The application is ignored; the SDK reads its settings and starts its services here.
		shared = new UAirship();
	}

	public static synchronized UAirship shared() {
		if (shared == null) {
			throw new IllegalStateException("UAirship.takeOff must be called first");
		}
		return shared;
	}

	public Analytics getAnalytics() {
		return analytics;
	}

	/** Logs the activities' starts and stops. */
	public static final class Analytics {
		public void activityStarted(Activity activity) {
			Log.d("UAirship", "started " + activity.getClass().getSimpleName());
		}

		public void activityStopped(Activity activity) {
			Log.d("UAirship", "stopped " + activity.getClass().getSimpleName());
		}
	}
}
