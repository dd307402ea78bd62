/*
 * Drives LoadingActivity under Robolectric against StubServer and checks where it leads. On the
 * first launch it must open HelpActivity and fill the restaurants content provider with as many
 * rows as StubServer's data lists. A second launch then opens PromotionsActivity, and the
 * "first_start" preference reads false. With the server stopped, a launch still reaches
 * HelpActivity, and the finally block starts the server again so later tests find it running.
 */
package com.rennobex.mc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.rennobex.mc.help.HelpActivity;
import com.rennobex.mc.promotions.PromotionsActivity;
import com.rennobex.mc.provider.McContent;
import com.rennobex.mc.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start job against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

	@BeforeClass
	public static void server() throws Exception {
		Jobs.server();
	}

	private static int restaurantsStored() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(McContent.Restaurants.CONTENT_URI, null, null, null, null);
		// The cursor is closed before returning, so polling this count many times leaves no
		// cursors open.
		int n = c.getCount();
		c.close();
		return n;
	}

	private static String startedBy(Activity a) throws Exception {
		// The start happens asynchronously, so the test polls with peek, which leaves the intent
		// queued, and only then takes it with getNextStartedActivity.
		Jobs.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		return i.getComponent().getClassName();
	}

	@Test
	public void firstStartStoresTheRestaurantsAndOpensHelpThenPromotions() throws Exception {
		int expected = StubServer.data().getAsJsonArray("restaurants").size();
		Activity first = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals(HelpActivity.class.getName(), startedBy(first));
		// The restaurants are stored after Help has already been started, so the count is polled
		// rather than asserted once.
		Jobs.waitFor(() -> restaurantsStored() == expected);

		Activity later = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals(PromotionsActivity.class.getName(), startedBy(later));
		// The default is true, so this assertion fails if the key was never written.
		assertEquals(false, PreferenceManager.getDefaultSharedPreferences(later).getBoolean("first_start", true));
	}

	@Test
	public void aFailedRestaurantListStillOpensTheApp() throws Exception {
		StubServer.stop();
		try {
			Activity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
			assertEquals(HelpActivity.class.getName(), startedBy(a));
		} finally {
			StubServer.start();
		}
	}
}
