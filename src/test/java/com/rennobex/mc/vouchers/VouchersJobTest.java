/*
 * Tests VouchersActivity under Robolectric against StubServer data. Each test resets that data,
 * stores two restaurants in the McContent table, simulates a GPS fix beside Grafton Street and
 * signs in or out through logIn(). Tests wait on listShown() and pagerShown() before touching rows
 * or pages, and drive the claim slider with slide(). They check claims by reading the StubServer
 * user_vouchers array, which claims() returns live, so adding to it changes what the server holds.
 */
package com.rennobex.mc.vouchers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.Context;
import android.location.Location;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rennobex.mc.Jobs;
import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.User;
import com.rennobex.mc.account.AccountActivity;
import com.rennobex.mc.entities.EntitesController;
import com.rennobex.mc.entities.Vouchers;
import com.rennobex.mc.provider.McContent;
import com.rennobex.mc.restaurant.FindRestMapActivity;
import com.rennobex.mc.stub.StubServer;
import com.rennobex.mc.view.McViewPager;
import com.rennobex.mc.view.TextOnTrackSwitch;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The vouchers job against the stand-in server: the nearest restaurant's vouchers, a voucher's
 * page, the claim by the slider, the help and the login overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class VouchersJobTest {

	@BeforeClass
	public static void server() throws Exception {
		Jobs.server();
	}

	@Before
	public void phone() {
		// Clears claims added by earlier tests.
		StubServer.reset();
		Context app = RuntimeEnvironment.getApplication();
		// No restaurant is chosen, so the screen picks the one nearest the fix.
		McApplication.setCurentRestaurantId(null);
		restaurant(1, "Grafton Street", 53.3416, -6.2597);
		restaurant(3, "Dundrum", 53.2876, -6.2431);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(53.3420);
		here.setLongitude(-6.2600);
		here.setTime(System.currentTimeMillis());
		// The fix is 0.0004 degrees of latitude and 0.0003 of longitude from Grafton Street, some
		// 50 m, against about 6 km to Dundrum, so Grafton Street is nearest.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
	}

	private static void restaurant(int id, String name, double lat, double lng) {
		ContentValues v = new ContentValues();
		v.put(McContent.Restaurants.COLUMN_ITEM_ID, id);
		v.put(McContent.Restaurants.COLUMN_NAME, name);
		v.put(McContent.Restaurants.COLUMN_LATITUDE, lat);
		v.put(McContent.Restaurants.COLUMN_LONGITUDE, lng);
		RuntimeEnvironment.getApplication().getContentResolver().insert(McContent.Restaurants.CONTENT_URI, v);
	}

	private static void logIn(boolean in) {
		Context app = RuntimeEnvironment.getApplication();
		if (in) {
			User u = new User();
			u.setId("1");
			u.setEmail("user@example.com");
			u.setPass("secret12");
			// setUser stores the user; signing out only clears the logged flag and leaves any
			// earlier user in place.
			McApplication.setUser(u, app);
		}
		McApplication.setIslogged(in, app);
	}

	private static ListView listShown(Activity a, int count) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.listVouchers);
		// Every row is laid out: the list inside the scroll view is as tall as its rows.
		Jobs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count
				&& list.getChildCount() == count);
		return list;
	}

	private static VoucherPageAdapter pagerShown(Activity a, int count) throws Exception {
		McViewPager pager = (McViewPager) a.findViewById(R.id.pager);
		Jobs.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == count);
		return (VoucherPageAdapter) pager.getAdapter();
	}

	/** The user's finger carries the thumb from the left end to the right end. */
	private static void slide(View v) {
		long t = SystemClock.uptimeMillis();
		// At least 480 px, so the move reaches the right end even before the view has a width.
		int w = Math.max(v.getWidth(), 480);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w, 5, 0));
	}

	private static JsonArray claims() {
		return StubServer.data().getAsJsonArray("user_vouchers");
	}

	@Test
	public void listsTheNearestRestaurantsVouchersAndClaimsTheShownOne() throws Exception {
		logIn(true);
		ActivityController<VouchersActivity> c = Robolectric.buildActivity(VouchersActivity.class).setup();
		VouchersActivity a = c.get();
		// Two vouchers for Grafton Street; the header names that restaurant once it has been
		// chosen.
		ListView list = listShown(a, 2);
		Jobs.waitFor(() -> "Grafton Street".equals(((TextView) a.findViewById(R.id.textBigMC)).getText().toString()));

		a.findViewById(R.id.optionbtn).performClick();
		// The help is a DialogFragment tagged "dlgHelp" that is added after the click, hence the
		// wait.
		Jobs.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("dlgHelp") != null);
		View help = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dlgHelp")).getView();
		assertEquals("How vouchers work", ((TextView) help.findViewById(R.id.textMessage)).getText().toString());
		assertEquals("Choose a voucher and slide the slider at the counter to claim it.",
				((TextView) help.findViewById(R.id.textHelp)).getText().toString());
		// The dialog's own button is pressed before the list is used again.
		help.findViewById(R.id.btnRunSettings).performClick();

		// Row 1 opens the pager on the same page, showing voucher "2".
		list.performItemClick(null, 1, 1);
		VoucherPageAdapter pages = pagerShown(a, 2);
		assertEquals(1, ((McViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("2", pages.getObjectItem(1).getVoucherId());
		slide(a.findViewById(R.id.slider));
		TextView thanks = (TextView) a.findViewById(R.id.textVoucherThanks);
		Jobs.waitFor(() -> thanks.getVisibility() == View.VISIBLE);
		// The claim reached the server as one user_vouchers entry for voucher 2.
		assertEquals(1, claims().size());
		assertEquals(2, claims().get(0).getAsJsonObject().get("restaurant_voucher_id").getAsInt());

		// The first back leaves one page, with voucher "1", since the claimed voucher is gone; the
		// second goes back to the list, which also shows only voucher "1".
		a.onBackPressed();
		assertEquals("1", pagerShown(a, 1).getObjectItem(0).getVoucherId());
		a.onBackPressed();
		ListView left = listShown(a, 1);
		assertEquals("1", ((Vouchers) left.getAdapter().getItem(0)).getVoucherId());

		// The blue arrow opens the finder in pick mode; its result is delivered while this screen
		// is stopped, as happens when the finder is in front.
		a.findViewById(R.id.imageBlueArrowMask).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(FindRestMapActivity.class.getName(), pick.getComponent().getClassName());
		assertTrue(pick.getBooleanExtra("request_restaurant_id", false));
		c.pause().stop();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("restaurant_id", "3"));
		c.restart().start().resume();
		// left is the same ListView, now filled with restaurant 3's voucher.
		Jobs.waitFor(() -> "3".equals(((Vouchers) left.getAdapter().getItem(0)).getVoucherId()));
	}

	@Test
	public void aRefusedClaimShowsUnavailableAndResetsTheSlider() throws Exception {
		logIn(true);
		VouchersActivity a = Robolectric.buildActivity(VouchersActivity.class).setup().get();
		listShown(a, 2).performItemClick(null, 0, 0);
		pagerShown(a, 2);
		// The claim for voucher 1 is added on the server after the pages have loaded, so the
		// screen still offers that voucher and the server refuses it.
		JsonObject taken = new JsonObject();
		taken.addProperty("id", 1);
		taken.addProperty("restaurant_voucher_id", 1);
		taken.addProperty("user_id", 1);
		claims().add(taken);

		TextOnTrackSwitch slider = (TextOnTrackSwitch) a.findViewById(R.id.slider);
		slide(slider);
		// regmessage exists only once the refusal has been shown.
		Jobs.waitFor(() -> a.findViewById(R.id.regmessage) != null);
		assertEquals(a.getString(R.string.voucher_unavailable),
				((TextView) a.findViewById(R.id.regmessage)).getText().toString());
		// The slider goes back to checked and stays visible, the thanks stay hidden and no new
		// claim is stored.
		assertTrue(slider.isChecked());
		assertEquals(View.VISIBLE, slider.getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.textVoucherThanks).getVisibility());
		assertEquals(1, claims().size());
	}

	@Test
	public void aLoggedOutUserGetsTheLoginOverlayAndSendsNoClaim() throws Exception {
		logIn(false);
		VouchersActivity a = Robolectric.buildActivity(VouchersActivity.class).setup().get();
		listShown(a, 2);
		// Signed out, the list is still shown but covered by the login overlay.
		assertEquals(View.VISIBLE, a.findViewById(R.id.fakeDialogOverlay).getVisibility());
		a.findViewById(R.id.loginClaimDialogButton).performClick();
		// The login button closes this screen and starts AccountActivity without sending a claim.
		assertTrue(a.isFinishing());
		AccountActivity account = Jobs.next(a, AccountActivity.class);
		assertEquals(0, claims().size());

		((EditText) account.findViewById(R.id.logEmail)).setText("user@example.com");
		((EditText) account.findViewById(R.id.logPass)).setText("secret12");
		account.findViewById(R.id.btnLogin).performClick();
		// The login starts the next screen only after it completes, so the test waits for a
		// started activity; the new VouchersActivity then shows the list without the overlay.
		Jobs.waitFor(() -> shadowOf(account).peekNextStartedActivity() != null);
		VouchersActivity back = Jobs.next(account, VouchersActivity.class);
		listShown(back, 2);
		assertEquals(View.GONE, back.findViewById(R.id.fakeDialogOverlay).getVisibility());
	}

	/** The login of the list call (in headers, not the URL) leaves out the vouchers the user has claimed. */
	@Test
	public void theListWithALoginLeavesOutAClaimedVoucher() throws Exception {
		JsonObject taken = new JsonObject();
		taken.addProperty("id", 1);
		taken.addProperty("restaurant_voucher_id", 1);
		taken.addProperty("user_id", 1);
		claims().add(taken);
		AtomicReference<Vouchers[]> got = new AtomicReference<Vouchers[]>();
		EntitesController._getAllRestaurantVouchersWithFilterAndLogin(RuntimeEnvironment.getApplication(), "1",
				"user@example.com", "secret12", false, (Vouchers[] r, Exception e, int c) -> got.set(r));
		Jobs.waitFor(() -> got.get() != null);
		assertEquals(1, got.get().length);
	}

	@Test
	public void thePageButtonsShowWhereAnotherVoucherIs() throws Exception {
		logIn(true);
		VouchersActivity a = Robolectric.buildActivity(VouchersActivity.class).setup().get();
		// Opening the last of two vouchers shows only the previous button; one step back shows
		// only the next.
		listShown(a, 2).performItemClick(null, 1, 1);
		pagerShown(a, 2);
		View prev = a.findViewById(R.id.prevButton);
		View next = a.findViewById(R.id.nextButton);
		assertEquals(View.VISIBLE, prev.getVisibility());
		assertEquals(View.GONE, next.getVisibility());
		prev.performClick();
		assertEquals(0, ((McViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(View.GONE, prev.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());
	}

	@Test
	public void aRowTakenByAnotherVoucherGetsNoMoreOfTheFormerVouchersImage() throws Exception {
		logIn(true);
		VouchersActivity a = Robolectric.buildActivity(VouchersActivity.class).setup().get();
		ListView list = listShown(a, 2);
		View row = list.getChildAt(0);
		ImageView img = (ImageView) row.findViewById(R.id.image);
		// The row's spinner turns invisible once the first voucher's image has been set.
		Jobs.waitFor(() -> row.findViewById(R.id.progressBarItem1).getVisibility() == View.INVISIBLE);
		Drawable loaded = img.getDrawable();
		// The row is handed to a voucher whose image is still to load, as a scrolled list does.
		Vouchers fries = new Gson().fromJson("{\"voucher_id\":\"3\",\"name\":\"Free fries\","
				+ "\"image_url\":\"/assets/img/vouchers/3.png\"}", Vouchers.class);
		new VouchersAdapter(a, new Vouchers[] { fries }, a.getSupportLoaderManager()).getView(0, row, list);
		Drawable waiting = img.getDrawable();
		assertNotSame(loaded, waiting);
		// The first voucher's image row changes: its load must not reach the row again.
		ContentValues done = new ContentValues();
		done.put(McContent.Image.COLUMN_STATUS, McContent.STATUS_DONE);
		// A null selection sets every image row, the first voucher's included, to STATUS_DONE.
		a.getContentResolver().update(McContent.Image.CONTENT_URI, done, null, null);
		// 25 rounds of idling the main looper with 20 ms pauses, about 0.5 s, give any pending
		// load time to post to the row.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The row keeps the drawable it got for the fries voucher.
		assertSame(waiting, img.getDrawable());
	}
}
