/*
 * Tests the restaurant finder, its details screen, filter, favourites, directions and pick mode
 * under Robolectric. Each test starts signed out, with the five StubServer restaurants stored in
 * the McContent table through RestDataLoaderManager and a last known GPS fix set. finder() opens
 * FindRestMapActivity and waits until its list shows the DUBLIN names in order. Rows are read as
 * Cursors from the list adapter, and grey() tells a row the filter did not match by its label's
 * drawable. Results pass between activities only through returnTo(), which hands a finished
 * activity's result to its starter.
 */
package com.rennobex.mc.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rennobex.mc.Jobs;
import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.ServiceInfoActivity;
import com.rennobex.mc.User;
import com.rennobex.mc.entities.Favourites;
import com.rennobex.mc.provider.McContent;
import com.rennobex.mc.service.RestDataLoaderManager;
import com.rennobex.mc.stub.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Issue 8: finding restaurants by county and distance, the filter, a restaurant's details, its
 * favourite star, directions and the pick mode of the vouchers screen, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RestaurantsJobTest {

	/** The first county of the spinner (Dublin), nearest first from a point by Dundrum. */
	private static final List<String> DUBLIN = Arrays.asList("Dundrum", "Grafton Street", "O'Connell Street");

	private final Context app = RuntimeEnvironment.getApplication();

	@After
	public void signedOut() {
		// The user, the logged flag and the favourite list live in McApplication beyond any one
		// activity; this runs after each test and again at the start of the next.
		McApplication.loadUser(null);
		McApplication.setIslogged(false, app);
		McApplication.setFavList(null);
	}

	/** Signed out; the start job's restaurant rows, loaded through the app's own service; a location. */
	@Before
	public void restaurantsAndLocation() throws Exception {
		Jobs.server();
		// Reset after server() so each test starts from the unchanged StubServer data, e.g. with
		// nothing in user_restaurants.
		StubServer.reset();
		signedOut();
		for (JsonElement r : StubServer.data().getAsJsonArray("restaurants")) {
			// Each call stores one restaurant by its id; the wait below for five rows is what
			// shows all of them have been stored.
			RestDataLoaderManager.getRestaurantItem(app, r.getAsJsonObject().get("id").getAsString());
		}
		Jobs.waitFor(() -> count(null) == 5);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(53.29);
		l.setLongitude(-6.245);
		// The finder's distances and nearest-first order are measured from this fix.
		shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	private LocationManager locations() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	private int count(String selection) {
		// A null selection counts every row; the cursor is closed before returning so repeated
		// polling leaves none open.
		Cursor c = app.getContentResolver().query(McContent.Restaurants.CONTENT_URI, null, selection, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.restList);
	}

	private static List<String> names(Activity a) {
		List<String> names = new ArrayList<String>();
		ListView lv = list(a);
		// The adapter check makes this return an empty list while the list is still unfilled, so a
		// wait on names() keeps going instead of throwing.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			Cursor c = (Cursor) lv.getAdapter().getItem(i);
			names.add(c.getString(c.getColumnIndex("name")));
		}
		return names;
	}

	private static View row(Activity a, int i) {
		// A fresh view from the adapter with no view to reuse, so a row can be read even when it
		// is not attached to the list.
		return list(a).getAdapter().getView(i, null, list(a));
	}

	private static boolean grey(Activity a, int i) {
		ImageView label = (ImageView) row(a, i).findViewById(R.id.ImageView01);
		return shadowOf(label.getDrawable()).getCreatedFromResId() == R.drawable.findscreen_label_gray;
	}

	private FindRestMapActivity finder(Intent intent) throws Exception {
		FindRestMapActivity a = Robolectric.buildActivity(FindRestMapActivity.class, intent).setup().get();
		Jobs.waitFor(() -> names(a).equals(DUBLIN));
		return a;
	}

	private static RestaurantContentActivity open(FindRestMapActivity a, int i) throws Exception {
		list(a).performItemClick(row(a, i), i, i);
		RestaurantContentActivity d = Jobs.next(a, RestaurantContentActivity.class);
		// The address text is filled once the details have loaded, which is what this wait
		// detects.
		Jobs.waitFor(() -> ((TextView) d.findViewById(R.id.restaddress)).getText().toString().endsWith(" Dublin"));
		return d;
	}

	/** Hands the finished activity's result to the one that started it. */
	private static void returnTo(Activity to, Activity from) {
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static void filter(FindRestMapActivity a, int item) throws Exception {
		a.findViewById(R.id.optionbtn).performClick();
		RestFilterActivity f = Jobs.next(a, RestFilterActivity.class);
		TextView option = (TextView) ((ListView) f.findViewById(R.id.restfilterlist)).getChildAt(item)
				.findViewById(R.id.filterCheckBox);
		assertEquals(Color.BLACK, option.getCurrentTextColor());
		option.performClick();
		// The filter screen's own optionbtn sets its result, which returnTo then passes to the
		// finder.
		f.findViewById(R.id.optionbtn).performClick();
		returnTo(a, f);
	}

	@Test
	public void listsTheCountyNearestFirstAndOpensARestaurant() throws Exception {
		FindRestMapActivity a = finder(new Intent());
		// Row 0 is Dundrum, 0.0024 degrees of latitude and 0.0019 of longitude from the fix by the
		// point the directions test reads; at this latitude that is about 0.27 km and 0.13 km,
		// near 0.3 km.
		assertEquals("0.3 km", ((TextView) row(a, 0).findViewById(R.id.distTv)).getText().toString());
		// The map carries a marker for all five restaurants although the list shows only the three
		// of the first county.
		assertEquals(5, ((SupportMapFragment) a.getSupportFragmentManager()
				.findFragmentById(R.id.mapContainer)).getMap().getMarkers().size());

		RestaurantContentActivity d = open(a, 0);
		// Dundrum is entry 2 of the StubServer restaurants, so list order and data order differ.
		JsonObject r = StubServer.data().getAsJsonArray("restaurants").get(2).getAsJsonObject();
		TextView name = (TextView) d.findViewById(R.id.restname);
		assertEquals("Dundrum", name.getText().toString());
		assertEquals(View.VISIBLE, name.getVisibility());
		assertEquals(r.get("street").getAsString() + " Dublin 16 Dublin",
				((TextView) d.findViewById(R.id.restaddress)).getText().toString());
		assertEquals(r.get("hours_Monday").getAsString(), ((TextView) d.findViewById(R.id.timeMon)).getText().toString());
		// Dundrum has a play place but no wifi, which is why the wifi filter greys only row 0.
		assertEquals("Yes", ((TextView) d.findViewById(R.id.playplaceBool)).getText().toString());
		assertEquals("No", ((TextView) d.findViewById(R.id.wifiBool)).getText().toString());
	}

	@Test
	public void theWifiFilterGreysTheRestaurantsWithout() throws Exception {
		FindRestMapActivity a = finder(new Intent());
		// The filter greys the rows it does not match and keeps them in the list, so the names
		// stay in the same order.
		filter(a, 5);
		Jobs.waitFor(() -> grey(a, 0));
		assertEquals(DUBLIN, names(a));
		assertEquals(false, grey(a, 1));
		assertEquals(false, grey(a, 2));
	}

	private boolean favourite(String id, boolean set) {
		boolean listed = false;
		for (Favourites f : McApplication.getFavList()) {
			listed |= f.getRestaurantId().equals(id);
		}
		// True only when the app's favourite list, the StubServer user_restaurants array and the
		// provider's is_favorite flag all agree; set false needs the id gone from all three.
		return listed == set && StubServer.data().getAsJsonArray("user_restaurants").size() == (set ? 1 : 0)
				&& count("item_id=" + id + " AND is_favorite=1") == (set ? 1 : 0);
	}

	/** The favourite goes through a POST body that carries the password as typed, non-ASCII letters whole. */
	@Test
	public void theStarAddsAFavouriteThatTheFilterShowsThenRemovesIt() throws Exception {
		// The StubServer user and the signed-in user share a password with a non-ASCII letter, so
		// the favourite call succeeds only if the body keeps that letter intact.
		StubServer.data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("password", "s\u00e9cret12");
		User u = new User();
		u.setId("1");
		u.setEmail("user@example.com");
		u.setPass("s\u00e9cret12");
		McApplication.loadUser(u);
		McApplication.setIslogged(true, app);
		FindRestMapActivity a = finder(new Intent());

		// Row 1 is Grafton Street, whose id is "1".
		open(a, 1).findViewById(R.id.favBtn).performClick();
		Jobs.waitFor(() -> favourite("1", true));
		filter(a, 1);
		// With filter item 1 on, only the favourite row 1 stays ungreyed.
		Jobs.waitFor(() -> grey(a, 0) && !grey(a, 1) && grey(a, 2));

		open(a, 1).findViewById(R.id.favBtn).performClick();
		Jobs.waitFor(() -> favourite("1", false));
		// The filtered rows follow the change while the filter stays.
		Jobs.waitFor(() -> grey(a, 1));
	}

	@Test
	public void getDirectionsWithoutLocationExplainsAndWithItStartsDirections() throws Exception {
		FindRestMapActivity a = finder(new Intent());
		// With the GPS provider off, the details screen sends the user to ServiceInfoActivity
		// instead of starting directions.
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		RestaurantContentActivity d = open(a, 0);
		d.findViewById(R.id.getDirectbtn).performClick();
		Jobs.next(d, ServiceInfoActivity.class);

		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		d.findViewById(R.id.getDirectbtn).performClick();
		// With GPS on, the details screen finishes and the finder starts the directions from the
		// result it is handed; daddr holds row 0's coordinates.
		assertTrue(d.isFinishing());
		returnTo(a, d);
		Intent directions = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		assertTrue(directions.getDataString().endsWith("daddr=53.2876,-6.2431"));
	}

	@Test
	public void pickModeReturnsTheChosenRestaurant() throws Exception {
		FindRestMapActivity a = finder(new Intent().putExtra("request_restaurant_id", true));
		// In pick mode a row tap asks for confirmation first; row 2 is O'Connell Street, and the
		// positive button returns its id "2".
		list(a).performItemClick(row(a, 2), 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Jobs.waitFor(() -> a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("2", shadowOf(a).getResultIntent().getStringExtra("restaurant_id"));
	}

	@Test
	public void hoursClosingAfterMidnightAreOpenInTheEvening() throws Exception {
		RestaurantItem r = new Gson().fromJson("{\"hours_Monday\":\"07:00-01:00\"}", RestaurantItem.class);
		Calendar monday = Calendar.getInstance();
		monday.clear();
		monday.set(2013, Calendar.JUNE, 10, 23, 30);
		assertTrue(r.isOpenedTime(Calendar.MONDAY, monday.getTimeInMillis()));
		// Only the hour changes: 0:30 on the same day falls in the tail of the range up to 01:00,
		// while 6:30 falls before the 07:00 opening.
		monday.set(Calendar.HOUR_OF_DAY, 0);
		assertTrue(r.isOpenedTime(Calendar.MONDAY, monday.getTimeInMillis()));
		monday.set(Calendar.HOUR_OF_DAY, 6);
		assertFalse(r.isOpenedTime(Calendar.MONDAY, monday.getTimeInMillis()));
	}

	@Test
	public void turningThePhoneKeepsTheList() throws Exception {
		ActivityController<FindRestMapActivity> c =
				Robolectric.buildActivity(FindRestMapActivity.class, new Intent()).setup();
		Jobs.waitFor(() -> names(c.get()).equals(DUBLIN));
		// recreate() swaps in a new activity, so c.get() below reads the new list rather than the
		// old one.
		c.recreate();
		Jobs.waitFor(() -> names(c.get()).equals(DUBLIN));
	}
}
