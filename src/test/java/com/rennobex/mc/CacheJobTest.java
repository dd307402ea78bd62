/*
 * Robolectric tests of the cached menu categories, of many parallel DataManager.getMenuItem
 * requests, and of LoadingActivity's two offline starts. StubServer is started once for the class;
 * tests that stop it restart it in a finally block so that later tests still find it running.
 * Jobs.waitFor delivers the main-looper messages and the started services that the asynchronous
 * loads need.
 */
package com.rennobex.mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.rennobex.mc.entities.MenuItem;
import com.rennobex.mc.food_menu.MenuActivity;
import com.rennobex.mc.http_thread.DataManager;
import com.rennobex.mc.promotions.PromotionsActivity;
import com.rennobex.mc.stub.StubServer;

import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The list cache, the task pool and the start without network.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheJobTest {

	@BeforeClass
	public static void server() throws Exception {
		Jobs.server();
	}

	/**
	 * Depth-first concatenation of every TextView's text, one per line, hidden views included;
	 * tests check the result with contains.
	 */
	private static String text(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(text(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	private static void offline() {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes any connectivity check in the app see no network at all.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void menuCategoriesLoadedOnceShowWithTheServerStopped() throws Exception {
		// The first screen loads the categories while the server runs, which is the data the
		// second screen must find with the server stopped.
		Activity online = Robolectric.buildActivity(MenuActivity.class).setup().get();
		Jobs.waitFor(() -> text(online.getWindow().getDecorView()).contains("Burgers"));
		StubServer.stop();
		try {
			Activity offline = Robolectric.buildActivity(MenuActivity.class).setup().get();
			Jobs.waitFor(() -> text(offline.getWindow().getDecorView()).contains("Burgers"));
			assertTrue(text(offline.getWindow().getDecorView()).contains("Drinks"));
		} finally {
			// Restarts the server even when an assertion fails.
			StubServer.start();
		}
	}

	@Test
	public void thePoolRunsMoreTasksThanSlotsAndEveryHandlerAnswers() throws Exception {
		// Only built, not set up: it serves as the context for the requests.
		Activity a = Robolectric.buildActivity(Activity.class).get();
		final Set<String> expected = new TreeSet<String>();
		final Set<String> answered = new TreeSet<String>();
		for (JsonElement e : StubServer.data().getAsJsonArray("menu_items")) {
			final String id = e.getAsJsonObject().get("id").getAsString();
			expected.add(id);
			DataManager.getMenuItem(a, id, new Handler() {
				public void handleMessage(Message msg) {
					// Records the id of the MenuItem each response carries; a TreeSet collapses
					// duplicates, so every id must arrive at least once.
					answered.add(((MenuItem) msg.obj).getId());
				}
			}, true);
		}
		// Checks that the data holds more than four items, the count this test relies on to have
		// more tasks than slots.
		assertTrue(expected.size() > 4);
		// Waits until every request has been answered, with the looper pumped so that the handlers
		// run.
		Jobs.waitFor(() -> answered.size() == expected.size());
		assertEquals(expected, answered);
	}

	@Test
	public void firstStartOfflineShowsTheNetworkErrorAndFinishes() throws Exception {
		offline();
		Activity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The error dialog has to be showing right after setup, without any waiting.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.err_internet), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Jobs.waitFor(() -> a.isFinishing());
		// Nothing was started on the way to finishing.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void laterStartOfflineOpensPromotionsWithoutLoading() throws Exception {
		offline();
		// Marks the first start as done, the case that skips loading when there is no network.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("first_start", false).commit();
		// With the server stopped, a load would never reach startApp.
		StubServer.stop();
		try {
			Activity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
			// LoadingActivity finishes during setup itself.
			assertTrue(a.isFinishing());
			// No promotion list is cached: the screen stays open without pages.
			PromotionsActivity p = Jobs.next(a, PromotionsActivity.class);
			// The newest dialog is the promotions screen's wait dialog; the test waits until it is
			// closed.
			Dialog wait = ShadowDialog.getLatestDialog();
			Jobs.waitFor(() -> !wait.isShowing());
			assertFalse(p.isFinishing());
			p.findViewById(R.id.menubtn).performClick();
			// The screen stays usable: its menu button still opens the side menu.
			assertTrue(p.menu.isMenuShowing());
		} finally {
			StubServer.start();
		}
	}
}
