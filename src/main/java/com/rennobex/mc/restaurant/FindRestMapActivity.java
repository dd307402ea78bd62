/*
 * Map-and-list restaurant finder. onCreate turns the option button into a filter opener,
 * recomputes stored distances from the last fix, and places a fresh SupportMapFragment and the
 * list fragment in their containers. The map is filled in onResume once the fragment's GoogleMap
 * exists, with markers read from the restaurants table. The public methods
 * startRestaurantContentActivityForResult, setRestId and showConfirmationDialog serve outside
 * callers, and onActivityResult routes filter results to the list fragment and restaurant results
 * to a directions view.
 */
package com.rennobex.mc.restaurant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.rennobex.mc.InfoWindAdapter;
import com.rennobex.mc.MainActivity;
import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.provider.McContent;
import com.rennobex.mc.service.RestDataLoaderManager;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.urbanairship.UAirship;

/**
 * Shows the restaurants of the local table on a map and, by county, in a list sorted by distance.
 * With the extra request_restaurant_id set, a chosen restaurant is returned as restaurant_id.
 */
public class FindRestMapActivity extends MainActivity {

	/**
	 * Request codes that onActivityResult switches on; any other code is ignored.
	 */
	private static final int REQUEST_FILTER = 1;
	private static final int REQUEST_RESTAURANT_CONTENT = 2;

	private FindRestaurantsListFragment listFragment;
	private SupportMapFragment mapFragment;
	private GoogleMap map;

	private Location location;
	private String restId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_rest_map_activity);

		// optionbtn belongs to the shared action bar layout; this screen shows it and makes it the
		// filter button.
		Button filterBtn = (Button) findViewById(R.id.optionbtn);
		filterBtn.setVisibility(View.VISIBLE);
		filterBtn.setText(R.string.filter);
		filterBtn.setTypeface(McApplication.fontMedium);
		filterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(FindRestMapActivity.this, RestFilterActivity.class), REQUEST_FILTER);
			}
		});

		// The distance column feeds the list's order and its km column.
		location = getLastLocation();
		// With no fix, nothing is recalculated here.
		if (location != null) {
			RestDataLoaderManager.recalculateDistance(this, location.getLatitude(), location.getLongitude());
		}

		// County 0 matches none: the list opens on the first county of the spinner. The extras
		// carry request_restaurant_id.
		listFragment = FindRestaurantsListFragment.newInstance(0, getIntent().getExtras());
		mapFragment = new SupportMapFragment();
		// replace, not add, so each container holds just one fragment even when onCreate runs
		// again after recreation.
		getSupportFragmentManager().beginTransaction().replace(R.id.mapContainer, mapFragment)
				.replace(R.id.listContainer, listFragment).commit();
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		UAirship.shared().getAnalytics().activityStarted(this);

		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);

		UAirship.shared().getAnalytics().activityStopped(this);

		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		McApplication.setCurentActivityId("2");
		// getMap can return null until the map fragment is ready, so this retries on every resume
		// until it succeeds; after that map is set and the markers are not added again.
		setUpMapIfNeeded();
	}

	/**
	 * The last fix of GPS, else of the network; null when neither has one.
	 */
	private Location getLastLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// GPS wins whenever it has any fix, even one older than the network's;
		// Utility.CompareRestaurantsThread instead takes the newer of the two.
		Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last == null) {
			last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return last;
	}

	private void setUpMapIfNeeded() {
		if (map == null) {
			map = mapFragment.getMap();
			if (map != null) {
				setUpMap();
			}
		}
	}

	/**
	 * One marker per restaurant, its info window drawn by InfoWindAdapter.
	 */
	private void setUpMap() {
		map.setInfoWindowAdapter(new InfoWindAdapter(getLayoutInflater(), this));

		// Camera centre: the user's fix, else the first restaurant row, else the camera is left
		// alone. Example: with no fix and rows A then B, the camera centres on A at zoom 12.
		LatLng center = location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
		Cursor c = getContentResolver().query(McContent.Restaurants.CONTENT_URI, null, null, null, null);
		while (c.moveToNext()) {
			LatLng position = new LatLng(c.getDouble(c.getColumnIndex("latitude")),
					c.getDouble(c.getColumnIndex("longitude")));
			map.addMarker(new MarkerOptions().position(position).title(c.getString(c.getColumnIndex("name"))));
			if (center == null) {
				center = position;
			}
		}
		c.close();
		if (center != null) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 12));
		}
	}

	public void startRestaurantContentActivityForResult(String id) {
		Intent intent = new Intent(this, RestaurantContentActivity.class);
		intent.putExtra(RestaurantContentActivity.EXTRAS_ITEM_ID, id);
		// The restaurant screen is expected to return lat and lon, which onActivityResult turns
		// into a directions request.
		startActivityForResult(intent, REQUEST_RESTAURANT_CONTENT);
	}

	public void setRestId(String restId) {
		this.restId = restId;
	}

	/**
	 * Asks to confirm the restaurant set by setRestId; OK returns it as restaurant_id.
	 */
	public void showConfirmationDialog() {
		// restId is both the query argument and the returned value, so setRestId must be called
		// first; with no matching row the dialog title is empty.
		Cursor c = getContentResolver().query(McContent.Restaurants.CONTENT_URI, new String[] { "name" },
				"item_id=?", new String[] { restId }, null);
		String name = c.moveToFirst() ? c.getString(0) : "";
		c.close();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(name).setMessage("Choose this restaurant?")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.putExtra("restaurant_id", restId);
						// Hands the chosen id to the caller that asked with request_restaurant_id,
						// then closes this screen.
						setResult(RESULT_OK, intent);
						finish();
					}
				}).setNegativeButton(android.R.string.cancel, null);
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without data do nothing for either request.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_FILTER:
			listFragment.setFilter(data.getExtras());
			break;
		case REQUEST_RESTAURANT_CONTENT:
			// Get directions: the restaurant's point comes back as lat and lon.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="
					+ data.getStringExtra("lat") + "," + data.getStringExtra("lon")));
			startActivity(intent);
			break;
		}
	}
}
