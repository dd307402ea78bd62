/*
 * Static entry point for loading catalog data: each method builds a GetDataInThread for one
 * endpoint under BASE_URL and hands it to the application's addTask, so the request runs off the
 * calling thread and its result arrives later as a Message on the given Handler. The short
 * overloads pass update=false, which lets the task answer from the local database cache keyed by
 * the cache id before going to the network. Item lookups extend both the path and the cache id
 * with item_id so each item is cached separately. Voucher filters, promotions and user restaurants
 * pass a null cache id with update=true, so they always go to the server and are never stored.
 */
package com.rennobex.mc.http_thread;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;

import com.rennobex.mc.McApplication;
import com.rennobex.mc.entities.County;
import com.rennobex.mc.entities.Favourites;
import com.rennobex.mc.entities.Generic;
import com.rennobex.mc.entities.MenuCategories;
import com.rennobex.mc.entities.MenuItem;
import com.rennobex.mc.entities.MenuItems;
import com.rennobex.mc.entities.NavItems;
import com.rennobex.mc.entities.Promotion;
import com.rennobex.mc.entities.RestaurantItem;
import com.rennobex.mc.entities.Restaurants;
import com.rennobex.mc.entities.Smoothie;
import com.rennobex.mc.entities.Vouchers;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

public final class DataManager {
	private static final String BASE_URL = "https://api.catalog-service.example//";

	/**
	 * Gson instances are thread-safe, so this single parser can be shared by tasks running at the
	 * same time.
	 */
	private static Gson gson = new GsonBuilder().create();

	public static void getAllMenuItems(Activity activity, Handler handler) {
		// Defaults to update=false: a cached copy, if present, is delivered without a network
		// call.
		getAllMenuItems(activity, handler, false);
	}

	public static void getMenuItem(Activity activity, String item_id,
			Handler handler) {
		getMenuItem(activity, item_id, handler, false);
	}

	public static void getAllMenuCategories(Activity activity, Handler handler) {
		getAllMenuCategories(activity, handler, false);
	}

	public static void getAllCounty(Activity activity, Handler handler) {
		getAllCounty(activity, handler, false);
	}

	public static void getAllGenerics(Activity activity, Handler handler) {
		getAllGenerics(activity, handler, false);
	}

	public static void getGeneric(Activity activity, String item_id,
			Handler handler) {
		getGeneric(activity, item_id, handler, false);
	}

	public static void getAllNavItems(Activity activity, Handler handler) {
		getAllNavItems(activity, handler, false);
	}

	public static void getAllRestaurants(Activity activity, Handler handler) {
		getAllRestaurants(activity, handler, false);
	}

	public static void getRestaurantItem(Activity activity, String item_id,
			Handler handler) {
		getRestaurantItem(activity, item_id, handler, false);
	}

	public static void getAllVouchers(Activity activity, Handler handler) {
		getAllVouchers(activity, handler, false);
	}

	public static void getAllSmoothie(Activity activity, Handler handler) {
		getAllSmoothie(activity, handler, false);
	}

	/**
	 * "menu_item" is the key the whole list is stored under; calling with update=true skips the
	 * cache read and overwrites the entry after a 200 response.
	 */
	public static void getAllMenuItems(Activity activity, Handler handler,
			boolean update) {
		final String cId = "menu_item";
		// The cast requires the activity's Application to be McApplication, otherwise a
		// ClassCastException is thrown before any task is created.
		McApplication app = (McApplication) activity.getApplication();
		// Arguments in order: parser, context (the task keeps only its application context), URL,
		// query parameters, headers, cache id, target type for Gson, result handler, and whether
		// to bypass the cache.
		app.addTask(new GetDataInThread<MenuItems[]>(gson, activity,
				BASE_URL + "menu_item/list", null, null, cId,
				MenuItems[].class, handler, update));
	}

	public static void getMenuItem(Activity activity, String item_id,
			Handler handler, boolean update) {
		// Example: item_id "12" gives cache id "menu_item12" and path menu_item/get/12, keeping
		// each item apart from the list stored as "menu_item".
		final String cId = "menu_item" + item_id;
		McApplication app = (McApplication) activity.getApplication();
		app.addTask(new GetDataInThread<MenuItem>(gson, activity,
				BASE_URL + "menu_item/get/" + item_id, null, null, cId,
				MenuItem.class, handler, update));
	}

	public static void getAllMenuCategories(Activity activity, Handler handler,
			boolean update) {
		final String cId = "menu_category";
		McApplication app = (McApplication) activity.getApplication();
		app.addTask(new GetDataInThread<MenuCategories[]>(gson, activity,
				BASE_URL + "menu_category/list", null, null, cId,
				MenuCategories[].class, handler, update));
	}

	public static void getAllCounty(Activity activity, Handler handler,
			boolean update) {
		final String cId = "county";
		McApplication app = (McApplication) activity.getApplication();
		app.addTask(new GetDataInThread<County[]>(gson, activity,
				BASE_URL + "county/list", null, null, cId,
				County[].class, handler, update));
	}

	public static void getAllGenerics(Activity activity, Handler handler,
			boolean update) {
		final String cId = "generic";
		McApplication app = (McApplication) activity.getApplication();
		app.addTask(new GetDataInThread<Generic[]>(gson, activity,
				BASE_URL + "generic/list", null, null, cId,
				Generic[].class, handler, update));
	}

	public static void getGeneric(Activity activity, String item_id,
			Handler handler, boolean update) {
		final String cId = "generic" + item_id;
		McApplication app = (McApplication) activity.getApplication();
		app.addTask(new GetDataInThread<Generic>(gson, activity,
				BASE_URL + "generic/get/" + item_id, null, null, cId,
				Generic.class, handler, update));
	}

	public static void getAllNavItems(Activity activity, Handler handler,
			boolean update) {
		final String cId = "navitem";
		McApplication app = (McApplication) activity.getApplication();
		app.addTask(new GetDataInThread<NavItems[]>(gson, activity,
				BASE_URL + "navitem/list", null, null, cId,
				NavItems[].class, handler, update));
	}

	public static void getAllRestaurants(Activity activity, Handler handler,
			boolean update) {
		final String cId = "restaurant";
		McApplication app = (McApplication) activity.getApplication();
		app.addTask(new GetDataInThread<Restaurants[]>(gson, activity,
				BASE_URL + "restaurant/list", null, null, cId,
				Restaurants[].class, handler, update));
	}

	public static void getRestaurantItem(Activity activity, String item_id,
			Handler handler, boolean update) {
		final String cId = "restaurant" + item_id;
		McApplication app = (McApplication) activity.getApplication();
		app.addTask(new GetDataInThread<RestaurantItem>(gson, activity,
				BASE_URL + "restaurant/get/" + item_id, null, null, cId,
				RestaurantItem.class, handler, update));
	}

	public static void getAllRestaurantVouchersWithFilter(Activity activity,
			String restaurant_id, Handler handler) {
		McApplication app = (McApplication) activity.getApplication();
		// The filter is already in the URL and the parameters map is null, so createUrl leaves the
		// URL as given; the null cache id with update=true means no cache read or write.
		app.addTask(new GetDataInThread<Vouchers[]>(gson, activity,
				BASE_URL + "restaurant_voucher/list?filter[restaurant_id]="
						+ restaurant_id, null, null, null, Vouchers[].class,
						handler, true));
	}

	public static void getAllRestaurantVouchersWithFilterAndLogin(
			Activity activity, String restaurant_id, String user, String pass,
			boolean isFacebookUser, Handler handler) {
		// Chooses which header name carries pass according to isFacebookUser; the user name always
		// goes in the same header.
		String s = isFacebookUser? "X-MCD-Fbuid" : "X-MCD-Pass";
		// The login travels in request headers, kept out of the URL that logs record.
		Map<String, String> headers = new HashMap<String, String>();
		// Uri.encode percent-escapes characters outside the unreserved set, e.g. a space becomes
		// %20, so the values fit in a header.
		headers.put("X-MCD-User", Uri.encode(user));
		headers.put(s, Uri.encode(pass));
		McApplication app = (McApplication) activity.getApplication();
		// No cache id here, so per-user results are never written to the shared database cache.
		app.addTask(new GetDataInThread<Vouchers[]>(gson, activity,
				BASE_URL
						+ "restaurant_voucher/list?filter[restaurant_id]="
						+ restaurant_id, null,
				headers, null, Vouchers[].class, handler, true));
	}

	public static void getAllVouchers(Activity activity, Handler handler,
			boolean update) {
		final String cId = "voucher";
		McApplication app = (McApplication) activity.getApplication();
		app.addTask(new GetDataInThread<Vouchers[]>(gson, activity,
				BASE_URL + "voucher/list", null, null, cId,
				Vouchers[].class, handler, update));
	}

	/**
	 * Promotions take no update flag: the null cache id forces a network request on every call.
	 */
	public static void getAllPromotion(Activity activity, Handler handler) {
		McApplication app = (McApplication) activity.getApplication();
		app.addTask(new GetDataInThread<Promotion[]>(gson, activity,
				BASE_URL + "promotion/list", null, null, null,
				Promotion[].class, handler, true));
	}

	public static void getAllSmoothie(Activity activity, Handler handler,
			boolean update) {
		final String cId = "smoothie";
		McApplication app = (McApplication) activity.getApplication();
		app.addTask(new GetDataInThread<Smoothie[]>(gson, activity,
				BASE_URL + "smoothie/list", null, null, cId,
				Smoothie[].class, handler, update));
	}

	public static void getAllUserRestaurantFresh(Activity activity,
			Handler handler) {
		McApplication app = (McApplication) activity.getApplication();
		// Sends no login headers of its own and, like promotions, is fetched fresh each time with
		// nothing cached.
		app.addTask(new GetDataInThread<Favourites[]>(gson, activity,
				BASE_URL + "user_restaurant/list", null, null, null,
				Favourites[].class, handler, true));
	}

}
