/*
 * Tests DataLoaderService's scheduled refresh. Starting the service with setNextLoadTimeIntent
 * sets an RTC alarm, and sending that alarm's PendingIntent reloads the lists into the cache read
 * by ProviderManager.getFromBD. nextLoadingTime is also called directly to check the weekend rule.
 */
package com.rennobex.mc.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.google.gson.JsonObject;
import com.rennobex.mc.Jobs;
import com.rennobex.mc.provider.ProviderManager;
import com.rennobex.mc.stub.StubServer;

import java.util.Calendar;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The scheduled refresh of the list cache.
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshTest {

	@BeforeClass
	public static void server() throws Exception {
		Jobs.server();
	}

	@After
	public void reset() {
		// Removes the category the alarm test adds, so other tests see the unchanged StubServer
		// data.
		StubServer.reset();
	}

	private static String cached(Context c, String name) {
		byte[] b = ProviderManager.getFromBD(c, name);
		// An absent entry reads as an empty string, so a wait on contains() keeps going instead of
		// failing on null.
		return b == null ? "" : new String(b);
	}

	@Test
	public void theAlarmsBroadcastStoresTheChangedListInTheCache() throws Exception {
		final Context app = RuntimeEnvironment.getApplication();
		JsonObject c = new JsonObject();
		c.addProperty("id", 4);
		c.addProperty("name", "Desserts");
		StubServer.data().getAsJsonArray("menu_categories").add(c);

		app.startService(DataLoaderManager.setNextLoadTimeIntent(app));
		final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The test waits for the alarm to appear before taking it off the queue.
		Jobs.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.type);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(9, at.get(Calendar.HOUR_OF_DAY));

		// Sending the operation runs the refresh as the alarm would; the cache then holds the list
		// with the new category.
		alarm.operation.send();
		Jobs.waitFor(() -> cached(app, "menu_category").contains("Desserts"));
	}

	private static long next(int day, int hour) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// clear() first leaves minutes, seconds and milliseconds at zero, so the results compare
		// exactly.
		c.set(2013, Calendar.JUNE, day, hour, 0);
		return DataLoaderService.nextLoadingTime(c);
	}

	@Test
	public void theNextLoadFromFridayEveningOrTheWeekendIsMonday9() {
		Calendar monday = Calendar.getInstance();
		monday.clear();
		monday.set(2013, Calendar.JUNE, 10, 9, 0);
		// 7 June 2013 was a Friday.
		assertEquals(monday.getTimeInMillis(), next(7, 20));
		// The Friday at 20:00, the Saturday at 8:00 and 12:00 and the Sunday at 8:00 all give the
		// following Monday at 9:00.
		assertEquals(monday.getTimeInMillis(), next(8, 8));
		assertEquals(monday.getTimeInMillis(), next(8, 12));
		assertEquals(monday.getTimeInMillis(), next(9, 8));
	}
}
