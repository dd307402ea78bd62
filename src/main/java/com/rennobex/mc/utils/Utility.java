/*
 * Stateless static helpers plus one worker thread. The view helpers build or resize lists for use
 * inside scrolling parents, compareWithFilter maps a fixed allergen order onto MenuItem getters,
 * and CompareRestaurantsThread scans the restaurants table off the main thread and posts the
 * nearest id to a Handler.
 */
package com.rennobex.mc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.mc.R;
import com.rennobex.mc.entities.MenuItem;
import com.rennobex.mc.provider.McContent;

/**
 * Helpers shared by the screens: network and location state, e-mail check, the Facebook app
 * check, list layout helpers, the allergen filter and the nearest restaurant lookup.
 */
public class Utility {

	/**
	 * Package of the Facebook app and the oldest build of it that the Facebook login accepts.
	 */
	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	private static final int FACEBOOK_MIN_VERSION_CODE = 3002850;

	private Utility() {
	}

	/**
	 * True when the active network is connected.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when there is no network at all, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * True when the GPS location provider is switched on.
	 */
	public static boolean getGPSStatus(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Opens the system's location settings, where the user switches GPS on.
	 */
	public static void setGPSStatus(Activity activity) {
		// Only opens the settings; callers learn the new state by calling getGPSStatus again.
		activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	public static boolean isValidEmail(CharSequence target) {
		// Null or empty input is false before the pattern runs.
		return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/**
	 * @return 0 when the Facebook app is not installed, 1 when it is older than the login needs,
	 *         2 when it is fine.
	 */
	public static int detectFacebook(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
			// A versionCode below the minimum gives 1, and equal or above gives 2.
			return info.versionCode < FACEBOOK_MIN_VERSION_CODE ? 1 : 2;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * A vertical LinearLayout holding the title layout (its titleFragment showing titleString) and
	 * then every view of the adapter, for use inside a ScrollView.
	 */
	public static LinearLayout listAsLinearLayout(Context context, BaseAdapter adapter, int titleString,
			int titleLayout) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Inflated with the layout as parent so its layout params apply, but attached by addView
		// below; titleLayout must contain a TextView with id titleFragment, and titleString is a
		// string resource id.
		View title = LayoutInflater.from(context).inflate(titleLayout, layout, false);
		((TextView) title.findViewById(R.id.titleFragment)).setText(titleString);
		layout.addView(title);
		for (int i = 0; i < adapter.getCount(); i++) {
			// No convertView is passed, so every row is a new view and all rows exist at once,
			// which suits short lists.
			layout.addView(adapter.getView(i, null, layout));
		}
		return layout;
	}

	/**
	 * Sets the list's height to the sum of all its rows and dividers, so that it shows every row
	 * inside a scrolling parent.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// Before layout the width is 0, so rows are then measured unconstrained and wrapped text
		// may come out shorter than on screen.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		// n rows have n-1 dividers. Example: 3 rows of 40 px with 2 px dividers give 124; Math.max
		// keeps an empty adapter at 0.
		totalHeight += listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// A list not yet attached may have no params, so new ones are made and the height still
		// sticks.
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
		}
		params.height = totalHeight;
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/**
	 * @param filter ticked allergens, in the order of R.array.allergens_array
	 * @return true when some ticked allergen is "+" in the item
	 */
	public static boolean compareWithFilter(MenuItem item, boolean[] filter) {
		// This order must match R.array.allergens_array, the index shared with filter.
		String[] values = { item.getGluten(), item.getSoya(), item.getPeanuts(), item.getTreenuts(),
				item.getSesame(), item.getMilk(), item.getEggs(), item.getFish(), item.getCrustaceans(),
				item.getCelery(), item.getSulphurDioxideSulphites(), item.getMustard(), item.getMulluscs(),
				item.getLupin() };
		// A shorter filter checks only its own entries, and filter entries beyond the 14 values
		// are ignored.
		for (int i = 0; i < filter.length && i < values.length; i++) {
			// Only an exact "+" counts, and a null value compares false. Example: a filter with
			// only index 0 ticked and getGluten "+" gives true.
			if (filter[i] && "+".equals(values[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Finds the restaurant of the local table nearest to the last known location and sends its id
	 * (item_id) as a String in msg.obj; null when there is no location or no restaurant.
	 */
	public static class CompareRestaurantsThread extends Thread {
		private final Context context;
		private final Handler handler;

		public CompareRestaurantsThread(Activity activity, Handler handler) {
			// Application context, so the running thread holds no activity.
			this.context = activity.getApplicationContext();
			this.handler = handler;
		}

		@Override
		public void run() {
			String nearestId = null;
			Location location = getLastLocation();
			if (location != null) {
				Cursor c = context.getContentResolver().query(McContent.Restaurants.CONTENT_URI,
						new String[] { McContent.Restaurants.COLUMN_ITEM_ID, McContent.Restaurants.COLUMN_LATITUDE,
								McContent.Restaurants.COLUMN_LONGITUDE }, null, null, null);
				if (c != null) {
					// distanceBetween writes metres into results[0]; one array serves every row.
					float[] results = new float[1];
					float nearest = Float.MAX_VALUE;
					while (c.moveToNext()) {
						Location.distanceBetween(location.getLatitude(), location.getLongitude(), c.getDouble(1),
								c.getDouble(2), results);
						// nearest starts at Float.MAX_VALUE, so the first row always takes it; the
						// strict < keeps the first of equally near rows.
						if (results[0] < nearest) {
							nearest = results[0];
							// Columns 0 to 2 follow the projection above: id, latitude, longitude.
							nearestId = String.valueOf(c.getLong(0));
						}
					}
					c.close();
				}
			}
			// what is 0, and the handler delivers on its own looper's thread, so the caller reads
			// msg.obj there.
			handler.sendMessage(handler.obtainMessage(0, nearestId));
		}

		/**
		 * The most recent last known location of the GPS and network providers, or null.
		 */
		private Location getLastLocation() {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location best = null;
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				// Each provider is tried on its own, so a missing permission or provider only
				// removes that one.
				try {
					Location l = lm.getLastKnownLocation(provider);
					if (l != null && (best == null || l.getTime() > best.getTime())) {
						best = l;
					}
				} catch (SecurityException e) {
					// No location permission: this provider gives nothing.
				} catch (IllegalArgumentException e) {
					// The device has no such provider.
				}
			}
			return best;
		}
	}
}
