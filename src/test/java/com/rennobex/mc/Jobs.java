/*
 * Robolectric doesn't run the app's services or open the activities it starts by itself, so the
 * job tests go through these helpers. waitFor alternates between the condition, creating every
 * queued service and idling the main looper, with a short sleep so that background threads can
 * progress. next builds the activity that another one asked for, checking its class first.
 */
package com.rennobex.mc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.rennobex.mc.stub.StubServer;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the phone does for a job test: the stand-in server, the main looper, started services and
 * the next activity.
 */
public final class Jobs {
	private Jobs() {
	}

	public static void server() throws Exception {
		StubServer.start();
	}

	/**
	 * Runs the main looper and the started services until the condition holds (20 s at most).
	 */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// The 20 s deadline is checked only between polls; a condition that already holds returns
		// after one idle.
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			runStartedServices();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Flushes messages posted while the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	public static void runStartedServices() throws Exception {
		Intent i;
		// Drains the queue, including services started by the services created in this loop.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> c = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
			// Runs onCreate and then onStartCommand with flags 0 and start id 1.
			Robolectric.buildService(c, i).create().startCommand(0, 1);
		}
	}

	/**
	 * Starts the activity that the given one started last, as the phone would.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Fails with the actual intent, or null, in the message.
		if (i == null || !expected.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getName() + ", got " + i);
		}
		return Robolectric.buildActivity(expected, i).setup().get();
	}
}
