/*
 * Fetches server entities as JSON, turns them into typed objects with a shared Gson instance, and
 * keeps the raw response bytes in a local store through ProviderManager so later reads are served
 * without a request. Most public getters first call getFromCache, which answers the listener at
 * once on a hit; on a miss they send an asynchronous request whose listener parses, stores and
 * then reports the result. The update methods refresh the store without parsing, and the group
 * updates then request each item of the list again. Signed POST and GET calls build a form-encoded
 * string with addParameters and sign that exact string with calcSign.
 */
package com.rennobex.mc.entities;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.rennobex.mc.http.HttpRequest;
import com.rennobex.mc.http.HttpRequestManager;
import com.rennobex.mc.http.HttpRestClient;
import com.rennobex.mc.http.HttpResult;
import com.rennobex.mc.http.HttpResultListener;
import com.rennobex.mc.http.PictureLoader;
import com.rennobex.mc.provider.ProviderManager;
import com.rennobex.mc.utils.AeSimpleSHA1;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * The Class EntitesController.
 */
public final class EntitesController {

	/** The gson. */
	private static Gson gson = new GsonBuilder().create();

	/**
	 * Instantiates a new entites controller.
	 */
	private EntitesController() {

	}

	/**
	 * Parses the response into the given class, optionally caches the raw
	 * response and passes the result to a {@link ResultListener}.
	 * 
	 * @param <T>
	 *            the generic type
	 */
	private static class GenericHttpResultListener<T> implements
			HttpResultListener {

		/** The result listener. */
		private ResultListener<T> resultListener;

		/**
		 * Application context used for store writes; it stays null when the two-argument
		 * constructor is used, which is safe only because cacheId is then null and the store is
		 * never touched.
		 */
		private Context context;

		/** The cache id. */
		private String cacheId;

		/** The clazz. */
		private Class<T> clazz;

		/**
		 * Instantiates a new generic http result listener.
		 * 
		 * @param resultListener
		 *            the result listener
		 * @param clazz
		 *            the clazz
		 */
		public GenericHttpResultListener(ResultListener<T> resultListener,
				Class<T> clazz) {
			this.resultListener = resultListener;
			this.clazz = clazz;
			// A null cacheId means the response is parsed and reported but never written to the
			// store.
			cacheId = null;
		}

		/**
		 * Instantiates a new generic http result listener.
		 * 
		 * @param context
		 *            the context
		 * @param resultListener
		 *            the result listener
		 * @param clazz
		 *            the clazz
		 * @param key
		 *            the key
		 */
		public GenericHttpResultListener(Context context,
				ResultListener<T> resultListener, Class<T> clazz, String key) {
			this.resultListener = resultListener;
			this.clazz = clazz;
			cacheId = key;
			// Keeps the application context rather than the caller's, since this listener lives
			// until the asynchronous response arrives and the caller may be gone by then.
			this.context = context.getApplicationContext();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onRequestComplete(HttpResult result) {
			// Three outcomes reach the listener: a parsed object with a null exception, a null
			// object with the parse or store exception, or a null object with the transport error
			// message wrapped in a RuntimeException; the HTTP code is passed in every case.
			if (!result.hasErrors()) {
				try {
					String data = result.getString();
					// Parsing happens before the store write, so a body Gson cannot read throws
					// here and is never cached; only bodies that parsed once are stored.
					T obj = gson.fromJson(data, clazz);
					if (cacheId != null) {
						// The raw bytes are stored, not the object, so getFromCache and
						// getDataInThread must parse them again with the same class.
						ProviderManager.insertInBD(context, cacheId,
								result.getBuffer());
					}
					resultListener.onResult(obj, null,
							result.getHttpResponseCode());
				} catch (Exception e) {
					resultListener.onResult(null, e,
							result.getHttpResponseCode());
				}
			} else {
				resultListener.onResult(null, new RuntimeException(
						result.getErrorMessage()),
						result.getHttpResponseCode());

			}
		}
	}

	/**
	 * Stores a successful response in the cache.
	 */
	private static class UpdateListener implements HttpResultListener {

		/** The cache id. */
		private String cacheId;

		/** The context. */
		private Context context;

		/**
		 * Instantiates a new update listener.
		 * 
		 * @param context
		 *            the context
		 * @param key
		 *            the key
		 */
		public UpdateListener(Context context, String key) {

			// Unlike the other listeners, this one keeps the context it is given as is.
			cacheId = key;
			this.context = context;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onRequestComplete(HttpResult result) {
			// Stores the body without parsing it and tells nobody, so a malformed body can reach
			// the store and an error is silently dropped.
			if (!result.hasErrors() && cacheId != null) {

				ProviderManager.insertInBD(context, cacheId,
						result.getBuffer());

			}
		}
	}

	/**
	 * Parses a group response, caches it and passes the result to an
	 * {@link UpdateResultListener}.
	 * 
	 * @param <T>
	 *            the generic type
	 */
	private static class UpdateGroupListener<T> implements HttpResultListener {

		/** The result listener. */
		private UpdateResultListener<T> resultListener;

		/** The clazz. */
		private Class<T> clazz;

		/** The context. */
		private Context context;

		/** The cache id. */
		private String cacheId;

		/**
		 * Instantiates a new update group listener.
		 * 
		 * @param context
		 *            the context
		 * @param resultListener
		 *            the result listener
		 * @param clazz
		 *            the clazz
		 * @param cacheID
		 *            the cache id
		 */
		public UpdateGroupListener(Context context,
				UpdateResultListener<T> resultListener, Class<T> clazz,
				String cacheID) {
			// Same flow as GenericHttpResultListener, except that the listener gets the context
			// instead of an HTTP code, so it can issue follow-up requests.
			this.resultListener = resultListener;
			this.clazz = clazz;
			cacheId = cacheID;
			this.context = context;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onRequestComplete(HttpResult result) {
			if (!result.hasErrors()) {
				try {
					String data = result.getString();
					T obj = gson.fromJson(data, clazz);
					if (cacheId != null) {
						ProviderManager.insertInBD(context, cacheId,
								result.getBuffer());
					}
					// The context handed back is the one stored here, which is what lets the
					// anonymous listeners in the update methods call the per-item update methods.
					resultListener.onResult(context, obj, null);
				} catch (Exception e) {
					resultListener.onResult(context, null, e);
				}
			} else {
				resultListener.onResult(context, null, new RuntimeException(
						result.getErrorMessage()));

			}
		}
	}

	/**
	 * Interface ResultListener.
	 * 
	 * @param <T>
	 *            the generic type
	 */
	public interface ResultListener<T> {
		
		/**
		 * On result.
		 * 
		 * @param result
		 *            the result
		 * @param exception
		 *            the exception
		 * @param responseCode
		 *            the response code
		 */
		public void onResult(T result, Exception exception, int responseCode);
	}

	/**
	 * Interface UpdateResultListener.
	 * 
	 * @param <T>
	 *            the generic type
	 */
	public interface UpdateResultListener<T> {
		
		/**
		 * On result.
		 * 
		 * @param context
		 *            the context
		 * @param result
		 *            the result
		 * @param exception
		 *            the exception
		 */
		public void onResult(Context context, T result, Exception exception);
	}

	/**
	 * Gets all menu items.
	 * 
	 * @param context
	 *            the context
	 * @param resultListener
	 *            the result listener
	 */
	public static void _getAllMenuItems(Context context,
			ResultListener<MenuItems[]> resultListener) {
		// List keys are the bare group name, and item keys are the group name with the id
		// appended, so "menu_item" plus id "42" gives "menu_item42"; getDataInOneThread builds
		// keys the same way and must stay in step.
		String cId = "menu_item";
		// On a hit getFromCache has already called the listener synchronously and returns true, so
		// no request is sent; on a miss the listener is called later from the request's
		// completion.
		if (!getFromCache(context, cId, resultListener, MenuItems[].class)) {
			HttpRequestManager.sendGetRequest(
					"/menu_item/list",
					new GenericHttpResultListener(context, resultListener,
							MenuItems[].class, cId));
		}
	}

	/**
	 * Update all menu items.
	 * 
	 * @param context
	 *            the context
	 */
	public static void updateAllMenuItems(Context context) {
		final String cId = "menu_item";

		// Refreshes the stored list first, then, once it parses, fires one request per item so
		// each item key is refreshed too.
		HttpRequestManager.sendGetRequest("/menu_item/list",
				new UpdateGroupListener(context, new UpdateResultListener<MenuItems[]>() {
					@Override
					public void onResult(Context context, MenuItems[] result,
							Exception excpetion) {

						// A null result means the request or parse failed; the item refresh is
						// then skipped and the exception is ignored.
						if (result != null) {
							for (int i = 0; i < result.length; i++) {
								updateMenuItem(context,
										result[i].getId());
							}
						}

					}

				}, MenuItems[].class, cId));
	}

	/**
	 * Gets a menu item.
	 * 
	 * @param context
	 *            the context
	 * @param id
	 *            the id
	 * @param resultListener
	 *            the result listener
	 */
	public static void _getMenuItem(Context context, String id,
			ResultListener<MenuItem> resultListener) {
		// Must match the key written by updateMenuItem, so that a refresh replaces what this
		// getter reads.
		String cId = "menu_item" + id;

		if (!getFromCache(context, cId, resultListener, MenuItem.class)) {
			HttpRequestManager.sendGetRequest(
					"/menu_item/get/" + id,
					new GenericHttpResultListener<MenuItem>(context,
							resultListener, MenuItem.class, cId));
		}
	}

	/**
	 * Update menu item.
	 * 
	 * @param context
	 *            the context
	 * @param id
	 *            the id
	 */
	private static void updateMenuItem(Context context, String id) {
		// Fire-and-forget refresh of one item's stored body; nothing is reported back.
		String cId = "menu_item" + id;

		HttpRequestManager.sendGetRequest("/menu_item/get/" + id,
				new UpdateListener(context, cId));

	}

	/**
	 * Gets all menu categories.
	 * 
	 * @param context
	 *            the context
	 * @param resultListener
	 *            the result listener
	 */
	public static void _getAllMenuCategories(Context context,
			ResultListener<MenuCategories[]> resultListener) {
		String cId = "menu_category";
		if (!getFromCache(context, cId, resultListener, MenuCategories[].class)) {

			HttpRequestManager.sendGetRequest(
					"/menu_category/list",
					new GenericHttpResultListener(context, resultListener,
							MenuCategories[].class, cId));
		}

	}

	/**
	 * Update all menu categories.
	 * 
	 * @param context
	 *            the context
	 */
	public static void updateAllMenuCategories(Context context) {
		String cId = "menu_category";

		// Only the list key is refreshed here; no per-item requests follow, unlike
		// updateAllMenuItems.
		HttpRequestManager.sendGetRequest(
				"/menu_category/list", new UpdateListener(
						context, cId));

	}

	/**
	 * Gets all counties.
	 * 
	 * @param context
	 *            the context
	 * @param resultListener
	 *            the result listener
	 */
	public static void _getAllCounty(Context context,
			ResultListener<County[]> resultListener) {
		// One key for the whole county list; there are no per-item entries for this group.
		String cId = "county";
		if (!getFromCache(context, cId, resultListener, County[].class)) {

			HttpRequestManager.sendGetRequest("/county/list",
					new GenericHttpResultListener(context, resultListener,
							County[].class, cId));
		}

	}

	/**
	 * Update all county.
	 * 
	 * @param context
	 *            the context
	 */
	public static void updateAllCounty(Context context) {
		String cId = "county";

		HttpRequestManager.sendGetRequest("/county/list",
				new UpdateListener(context, cId));

	}

	/**
	 * Gets all generics.
	 * 
	 * @param context
	 *            the context
	 * @param resultListener
	 *            the result listener
	 */
	public static void _getAllGenerics(Context context,
			ResultListener<Generic[]> resultListener) {
		// Its items are refreshed under "generic" plus the id by updateGeneric, which is what
		// _getGeneric reads.
		String cId = "generic";
		if (!getFromCache(context, cId, resultListener, Generic[].class)) {
			HttpRequestManager.sendGetRequest(
					"/generic/list",
					new GenericHttpResultListener<Generic[]>(context,
							resultListener, Generic[].class, cId));
		}
	}

	/**
	 * Update all generics.
	 * 
	 * @param context
	 *            the context
	 */
	public static void updateAllGenerics(Context context) {
		String cId = "generic";

		HttpRequestManager.sendGetRequest(
				"/generic/list",
				new UpdateGroupListener(context, new UpdateResultListener<Generic[]>() {
					@Override
					public void onResult(Context context, Generic[] result,
							Exception excpetion) {

						if (result != null) {
							for (int i = 0; i < result.length; i++) {
								updateGeneric(context,
										result[i].getId());
							}
						}

					}

				}, Generic[].class, cId));
	}

	/**
	 * Gets a generic.
	 * 
	 * @param context
	 *            the context
	 * @param id
	 *            the id
	 * @param resultListener
	 *            the result listener
	 */
	public static void _getGeneric(Context context, String id,
			ResultListener<Generic> resultListener) {
		String cId = "generic" + id;

		if (!getFromCache(context, cId, resultListener, Generic.class)) {
			HttpRequestManager.sendGetRequest(
					"/generic/get/" + id,
					new GenericHttpResultListener<Generic>(context,
							resultListener, Generic.class, cId));
		}
	}

	/**
	 * Update generic.
	 * 
	 * @param context
	 *            the context
	 * @param id
	 *            the id
	 */
	private static void updateGeneric(Context context, String id) {
		String cId = "generic" + id;

		HttpRequestManager.sendGetRequest("/generic/get/" + id,
				new UpdateListener(context, cId));
	}

	/**
	 * Gets all nav items.
	 * 
	 * @param context
	 *            the context
	 * @param resultListener
	 *            the result listener
	 */
	public static void _getAllNavItems(Context context,
			ResultListener<NavItems[]> resultListener) {
		// The cache key "navitem" is also the path segment of the list URL.
		String cId = "navitem";

		if (!getFromCache(context, cId, resultListener, NavItems[].class)) {

			HttpRequestManager.sendGetRequest("/navitem/list",
					new GenericHttpResultListener(context, resultListener,
							NavItems[].class, cId));
		}

	}

	/**
	 * Update all nav items.
	 * 
	 * @param context
	 *            the context
	 */
	public static void updateAllNavItems(Context context) {
		String cId = "navitem";

		HttpRequestManager.sendGetRequest("/navitem/list",
				new UpdateListener(context, cId));
	}

	/**
	 * Gets the all restaurants.
	 * 
	 * @param context
	 *            the context
	 * @param resultListener
	 *            the result listener
	 */
	@SuppressWarnings("unchecked")
	public static void getAllRestaurants(Context context,
			ResultListener<Restaurants[]> resultListener) {
		String cId = "restaurant";

		// Reads the list key "restaurant"; single items use "restaurant" plus the id, shared with
		// _getRestaurantItem.
		if (!getFromCache(context, cId, resultListener, Restaurants[].class)) {
			HttpRequestManager.sendGetRequest(
					"/restaurant/list",
					new GenericHttpResultListener<Restaurants[]>(context,
							resultListener, Restaurants[].class, cId));
		}

	}

	/**
	 * Update all restaurants.
	 * 
	 * @param context
	 *            the context
	 */
	public static void updateAllRestaurants(Context context) {
		String cId = "restaurant";

		HttpRequestManager.sendGetRequest(
				"/restaurant/list",
				new UpdateGroupListener(context, new UpdateResultListener<Restaurants[]>() {
					@Override
					public void onResult(Context context, Restaurants[] result,
							Exception excpetion) {

						if (result != null) {
							for (int i = 0; i < result.length; i++) {
								updateRestaurantItem(context,
										result[i].getId());
							}
						}

					}

				}, Restaurants[].class, cId));
	}

	/**
	 * Update restaurant item.
	 * 
	 * @param context
	 *            the context
	 * @param id
	 *            the id
	 */
	private static void updateRestaurantItem(Context context, String id) {
		String cId = "restaurant" + id;

		HttpRequestManager.sendGetRequest(
				"/restaurant/get/" + id,
				new UpdateListener(context, cId));
	}

	/**
	 * Gets a restaurant item.
	 * 
	 * @param context
	 *            the context
	 * @param id
	 *            the id
	 * @param resultListener
	 *            the result listener
	 */
	public static void _getRestaurantItem(Context context, String id,
			ResultListener<RestaurantItem> resultListener) {
		// Same key as updateRestaurantItem, but the body is parsed as RestaurantItem while the
		// list is parsed as Restaurants[].
		String cId = "restaurant" + id;

		if (!getFromCache(context, cId, resultListener, RestaurantItem.class)) {

			HttpRequestManager.sendGetRequest(
					"/restaurant/get/" + id,
					new GenericHttpResultListener(context, resultListener,
							RestaurantItem.class, cId));
		}
	}

	/**
	 * Gets the all restaurant vouchers.
	 * 
	 * @param context
	 *            the context
	 * @param resultListener
	 *            the result listener
	 */
	@SuppressWarnings("unchecked")
	public static void _getAllRestaurantVouchers(Context context,
			ResultListener<Vouchers[]> resultListener) {
		String cId = "restaurant_voucher";

		// Only the unfiltered list is cached; the filtered variants below always go to the
		// network.
		if (!getFromCache(context, cId, resultListener, Vouchers[].class)) {
			HttpRequestManager.sendGetRequest(
					"/restaurant_voucher/list",
					new GenericHttpResultListener<Vouchers[]>(context,
							resultListener, Vouchers[].class, cId));
		}

	}

	/**
	 * Update all restaurant vouchers.
	 * 
	 * @param context
	 *            the context
	 */
	public static void updateAllRestaurantVouchers(Context context) {
		String cId = "restaurant_voucher";

		HttpRequestManager.sendGetRequest(
				"/restaurant_voucher/list",
				new UpdateListener(context, cId));
	}

	/**
	 * Gets the all restaurant vouchers with filter.
	 * 
	 * @param restaurant_id
	 *            the restaurant_id
	 * 
	 * @param resultListener
	 *            the result listener
	 */
	@SuppressWarnings("unchecked")
	public static void _getAllRestaurantVouchersWithFilter(Context context,
			String restaurant_id, ResultListener<Vouchers[]> resultListener) {

		// The two-argument listener has no cache key, so every call makes a request and nothing is
		// stored; the filter value is URL-encoded before it is joined to the query.
		HttpRequestManager.sendGetRequest(
				"/restaurant_voucher/list?filter[restaurant_id]="
						+ Uri.encode(restaurant_id), new GenericHttpResultListener<Vouchers[]>(
						resultListener, Vouchers[].class));

	}

	/**
	 * Gets the all restaurant vouchers with filter and login.
	 * 
	 * @param restaurant_id
	 *            the restaurant_id
	 * 
	 * @param resultListener
	 *            the result listener
	 * @param pass
	 *            - password, or the facebook user id for facebook users
	 * @param userName
	 *            - login
	 * @param isFacebookUser
	 *            - true if it is facebook user
	 * @param context
	 *            - context
	 */
	@SuppressWarnings("unchecked")
	public static void _getAllRestaurantVouchersWithFilterAndLogin(
			Context context, String restaurant_id, String userName,
			String pass, boolean isFacebookUser,
			ResultListener<Vouchers[]> resultListener) {

		// The login travels in request headers, kept out of the URL that logs record.
		Map<String, String> headers = new HashMap<String, String>();
		// Header values are URL-encoded as well, so characters outside the header charset are sent
		// as percent escapes.
		headers.put("X-MCD-User", Uri.encode(userName));
		// Exactly one credential header is sent: the fbuid header when isFacebookUser is true,
		// otherwise the password header, both carrying pass.
		headers.put(isFacebookUser ? "X-MCD-Fbuid" : "X-MCD-Pass", Uri.encode(pass));
		HttpRequestManager.sendGetRequest(
				"/restaurant_voucher/list?filter[restaurant_id]="
						+ Uri.encode(restaurant_id), headers,
				new GenericHttpResultListener<Vouchers[]>(resultListener,
						Vouchers[].class));

	}

	/**
	 * Gets the all vouchers.
	 * 
	 * @param context
	 *            the context
	 * @param resultListener
	 *            the result listener
	 */
	@SuppressWarnings("unchecked")
	public static void _getAllVouchers(Context context,
			ResultListener<Vouchers[]> resultListener) {
		// Stored under "voucher", a different key from the restaurant voucher list.
		String cId = "voucher";
		if (!getFromCache(context, cId, resultListener, Vouchers[].class)) {
			HttpRequestManager
					.sendGetRequest(
							"/voucher/list",
							new GenericHttpResultListener<Vouchers[]>(context,
									resultListener, Vouchers[].class, cId));
		}
	}

	/**
	 * Creates the vouchers.
	 * 
	 * @param parameters
	 *            - vouchers`s parameters
	 * @param resultListener
	 *            - resultListener
	 */
	public static void createVoucher(Map<String, String> parameters,
			ResultListener<VoucherCreated> resultListener) {

		// The form-encoded string serves as both the POST body and the signed text; changing it
		// after calcSign would make the signature fail to match.
		String data = addParameters(parameters);

		Map<String, String> headers = calcSign(data);

		HttpRequestManager.sendPostRequest(
				"/user_voucher/create", headers, data,
				new GenericHttpResultListener<VoucherCreated>(resultListener,
						VoucherCreated.class));

	}

	/**
	 * Gets the all promotion.
	 * 
	 * @param context
	 *            the context
	 * @param resultListener
	 *            the result listener
	 */
	@SuppressWarnings("unchecked")
	public static void getAllPromotion(Context context,
			ResultListener<Promotion[]> resultListener) {
		// Never read from or written to the store, so every call goes to the network.
		HttpRequestManager
				.sendGetRequest(
						"/promotion/list",
						new GenericHttpResultListener<Promotion[]>(
								resultListener, Promotion[].class));

	}

	/**
	 * Gets the all smoothie.
	 * 
	 * @param resultListener
	 *            the result listener
	 */
	@SuppressWarnings("unchecked")
	public static void getAllSmoothie(Context context,
			ResultListener<Smoothie[]> resultListener) {
		String cId = "smoothie";
		if (!getFromCache(context, cId, resultListener, Smoothie[].class)) {

			HttpRequestManager.sendGetRequest("/smoothie/list",
					new GenericHttpResultListener<Smoothie[]>(context,
							resultListener, Smoothie[].class, cId));
		}
	}

	public static void getGiftAvailability(Context context,
			ResultListener<Boolean> resultListener) {
		String cId = "";
		// Always sends a request; there is no getFromCache check here, so any stored copy is never
		// read back by this method.
		HttpRequestManager.sendGetRequest("/gift/availability",
				new GenericHttpResultListener<Boolean>(context,
						resultListener, Boolean.class, cId));
	}

	public static void getGiftClaim(Context context,
			ResultListener<Gift> resultListener) {
		String cId = "";
		// Always sends a request, as with getGiftAvailability, so each call reaches the server.
		HttpRequestManager.sendGetRequest("/gift/claim",
				new GenericHttpResultListener<Gift>(context, resultListener,
						Gift.class, cId));
	}
	public static void postReturnGift(int gift_instance_id,
			Map<String, String> parameters,
			ResultListener<String> resultListener) {

		// The gift instance id goes into the path, while the parameters form the signed body.
		String data = addParameters(parameters);

		Map<String, String> headers = calcSign(data);
		Log.i("AI", "HEADERS" + headers);
		HttpRequestManager.sendPostRequest(
				"/gift_instance/return/" +gift_instance_id, headers, data,
				new GenericHttpResultListener<String>(resultListener,
						String.class));

	}
	public static void postRedeemGift(int gift_instance_id,
			Map<String, String> parameters,
			ResultListener<String> resultListener) {

		// Same signing flow as postReturnGift, against the redeem path.
		String data = addParameters(parameters);

		Map<String, String> headers = calcSign(data);
		Log.i("AI", "HEADERS" + headers);
		HttpRequestManager.sendPostRequest(
				"/gift_instance/redeem/" +gift_instance_id, headers, data,
				new GenericHttpResultListener<String>(resultListener,
						String.class));

	}
	/**
	 * Update all smoothie.
	 * 
	 * @param context
	 *            the context
	 */
	public static void updateAllSmoothie(Context context) {
		String cId = "smoothie";

		// Refreshes only the list key read by getAllSmoothie.
		HttpRequestManager.sendGetRequest("/smoothie/list",
				new UpdateListener(context, cId));
	}

	/**
	 * Gets the status smoothie.
	 * 
	 * @param parameters
	 *            the parameters
	 * @param resultListener
	 *            the result listener
	 */
	@SuppressWarnings("unchecked")
	public static void getStatusSmoothie(Map<String, String> parameters,
			ResultListener<SmoothieStatus> resultListener) {
		// Must run before addParameters because it removes user, pass and fbuid from the caller's
		// map; in the other order the credentials would end up in the query string and in the
		// signature.
		Map<String, String> login = loginHeaders(parameters);
		String data = addParameters(parameters);
		Map<String, String> headers = calcSign(data);
		// The login headers are added after signing, so the signature covers only the query string
		// that remains.
		headers.putAll(login);
		// A signed GET: the same encoded string is appended as the query, so the server can hash
		// exactly what it receives.
		HttpRequestManager.sendGetRequest(
				"/user_smoothie/status" + "?" + data, headers,
				new GenericHttpResultListener<SmoothieStatus>(resultListener,
						SmoothieStatus.class));
	}

	/**
	 * Creates the smoothie.
	 * 
	 * @param parameters
	 *            the parameters
	 * @param resultListener
	 *            the result listener
	 */
	@SuppressWarnings("unchecked")
	public static void createSmoothie(Map<String, String> parameters,
			ResultListener<SmoothieCreated> resultListener) {
		// Plain signed POST; no login headers are taken out, so any credentials in the map stay in
		// the signed body.
		String data = addParameters(parameters);
		Map<String, String> headers = calcSign(data);
		HttpRequestManager.sendPostRequest("/user_smoothie/create",
				headers, data,
				new GenericHttpResultListener<SmoothieCreated>(resultListener,
						SmoothieCreated.class));
	}

	/**
	 * Claim smoothie.
	 * 
	 * @param id
	 *            the id
	 * @param parameters
	 *            the parameters
	 * @param resultListener
	 *            the result listener
	 */
	@SuppressWarnings("unchecked")
	public static void claimSmoothie(String id,
			Map<String, String> parameters,
			ResultListener<SmoothieStatus> resultListener) {
		// Same header and signing order as getStatusSmoothie; the id goes into the path and is not
		// signed.
		Map<String, String> login = loginHeaders(parameters);
		String data = addParameters(parameters);
		Map<String, String> headers = calcSign(data);
		headers.putAll(login);
		HttpRequestManager.sendGetRequest("/user_smoothie/claim/" + id
				+ "?" + data, headers,
				new GenericHttpResultListener<SmoothieStatus>(resultListener,
						SmoothieStatus.class));
	}

	/**
	 * Login.
	 * 
	 * @param parameters
	 *            the parameters
	 * @param resultListener
	 *            the result listener
	 */
	@SuppressWarnings("unchecked")
	public static void loginUser(Map<String, String> parameters,
			ResultListener<UserInfo> resultListener) {

		// Credentials, if present in the map, travel in the signed POST body rather than in
		// headers.
		String data = addParameters(parameters);

		Map<String, String> headers = calcSign(data);

		HttpRequestManager.sendPostRequest("/user/login",
				headers, data, new GenericHttpResultListener<UserInfo>(
						resultListener, UserInfo.class));
	}

	/**
	 * Creates the user.
	 * 
	 * @param parameters
	 *            the parameters
	 * @param resultListener
	 *            the result listener
	 */
	@SuppressWarnings("unchecked")
	public static void createUser(Map<String, String> parameters,
			ResultListener<UserInfo> resultListener) {
		String data = addParameters(parameters);

		Map<String, String> headers = calcSign(data);

		HttpRequestManager.sendPostRequest("/user/create"
				+ "?v", headers, data,
				new GenericHttpResultListener<UserInfo>(resultListener,
						UserInfo.class));
	}

	/**
	 * Update user.
	 * 
	 * @param user_id
	 *            the user_id
	 * 
	 * @param parameters
	 *            the parameters
	 * @param resultListener
	 *            the result listener
	 */
	@SuppressWarnings("unchecked")
	public static void updateUser(String user_id,
			Map<String, String> parameters,
			ResultListener<UserInfo> resultListener) {
		// The user id is part of the path and not of the signed data.
		String data = addParameters(parameters);
		Map<String, String> headers = calcSign(data);

		Log.i("AI", "url: " + "/user/update/"
				+ user_id);
		HttpRequestManager.sendPostRequest("/user/update/"
				+ user_id, headers, data,
				new GenericHttpResultListener<UserInfo>(resultListener,
						UserInfo.class));
	}

	/**
	 * Reset.
	 * 
	 * @param resultListener
	 *            the result listener
	 */
	@SuppressWarnings("unchecked")
	public static void resetUser(Map<String, String> parameters,
			ResultListener<UserInfo> resultListener) {
		// Same signed POST flow as loginUser, against the reset path.
		String data = addParameters(parameters);
		Map<String, String> headers = calcSign(data);
		HttpRequestManager.sendPostRequest("/user/reset",
				headers, data, new GenericHttpResultListener<UserInfo>(
						resultListener, UserInfo.class));
	}

	/**
	 * Gets the all user restaurants, always from the server.
	 * 
	 * @param context
	 *            the context
	 * @param resultListener
	 *            the result listener
	 */
	@SuppressWarnings("unchecked")
	public static void _getAllUserRestaurantFresh(Context context,
			ResultListener<Favourites[]> resultListener) {

		// Never uses the store, so it always reflects the server even when other data is cached.
		HttpRequestManager.sendGetRequest(
				"/user_restaurant/list",
				new GenericHttpResultListener<Favourites[]>(resultListener,
						Favourites[].class));
	}

	/**
	 * Gets the picture by url.
	 * 
	 * @param context
	 *            the context
	 * @param url
	 *            the url
	 * @param pictureLoader
	 *            the picture loader
	 */
	public static void getPictureByURL(Context context, final String url,
			PictureLoader pictureLoader) {

		// Pictures are keyed in the store by their URL, so the same URL always maps to the same
		// stored bytes.
		if (!getFromCachePicture(context, url, pictureLoader)) {
			HttpRequestManager.sendGetRequest(url,
					new GenericPictureListener(context, pictureLoader, url));
		}
	}

	/**
	 * Gets the bitmap by url.
	 * 
	 * @param context
	 *            the context
	 * @param url
	 *            the url
	 * @param listener
	 *            the listener
	 */
	public static void getBitmapByURL(Context context, final String url,
			HttpResultListener listener) {

		// On a hit the listener gets a synthesized success result built from the stored bytes; on
		// a miss GenericPictureListener stores the bytes and then forwards the real result.
		if (!getFromCacheBitmap(context, url, listener)) {
			HttpRequestManager.sendGetRequest(url,
					(new GenericPictureListener(context, listener, url)));
		}
	}

	/**
	 * Gets the bitmap by raw url.
	 * 
	 * @param context
	 *            the context
	 * @param url
	 *            the url
	 * @param listener
	 *            the listener
	 */
	public static void getBitmapByRawURL(Context context, final String url,
			HttpResultListener listener) {

		if (!getFromCacheBitmap(context, url, listener)) {
			// Uses sendRawGetRequest rather than sendGetRequest; the full URL string also serves
			// as the cache key.
			HttpRequestManager.sendRawGetRequest(url, null,
					new GenericPictureListener(context, listener, url));
		}
	}

	/**
	 * Gets the picture.
	 * 
	 * @param context
	 *            the context
	 * @param name
	 *            the name
	 * @param id
	 *            the id of the menu item
	 * @param pictureLoader
	 *            the picture loader
	 */
	public static void getPicture(Context context, String name, String id,
			PictureLoader pictureLoader) {
		// For id "12" this builds "/assets/img/menu_item/small/1201.png", a different file and key
		// from getMenuItemSmallPicture's "/assets/img/menu_item/small/12.png".
		String url = "/assets/img/menu_item/small/" + id + "01.png";
		getPictureByURL(context, url, pictureLoader);
	}

	public static void getMenuItemBigPicture(Context context, String id,
			PictureLoader pictureLoader) {
		// For id "12" this gives "/assets/img/menu_item/big/12.png".
		String url = "/assets/img/menu_item/big/" + id + ".png";
		getPictureByURL(context, url, pictureLoader);
	}

	public static void getMenuItemSmallPicture(Context context, String id,
			PictureLoader pictureLoader) {
		// For id "12" this gives "/assets/img/menu_item/small/12.png".
		String url = "/assets/img/menu_item/small/" + id + ".png";
		getPictureByURL(context, url, pictureLoader);
	}

	/**
	 * Gets the from cache picture.
	 * 
	 * @param context
	 *            the context
	 * @param key
	 *            the key
	 * @param pictureLoader
	 *            the picture loader
	 * @return the from cache picture
	 */
	private static boolean getFromCachePicture(Context context, String key,
			PictureLoader pictureLoader) {
		boolean returnValue = false;

		// Any non-null byte array counts as a hit, including an empty one.
		byte[] data = ProviderManager.getFromBD(context, key);

		if (data != null) {

			// Called synchronously on the caller's thread, before this method returns true.
			pictureLoader.onResult(data);

			returnValue = true;
		}

		return returnValue;
	}

	/**
	 * Gets the from cache bitmap.
	 * 
	 * @param context
	 *            the context
	 * @param url
	 *            the url
	 * @param listener
	 *            the listener
	 * @return the from cache bitmap
	 */
	private static boolean getFromCacheBitmap(Context context, String url,
			HttpResultListener listener) {
		boolean returnValue = false;

		byte[] buffer = ProviderManager.getFromBD(context, url);

		if (buffer != null) {
			// Builds a result that looks like a successful 200 response, so the listener handles
			// stored and downloaded bytes through one code path.
			HttpResult result = new HttpResult();
			result.setBuffer(buffer);
			result.setContainError(false);
			result.setHttpResponseCode(HttpStatus.SC_OK);

			listener.onRequestComplete(result);
			returnValue = true;
		}

		return returnValue;
	}

	/**
	 * Gets the from cache.
	 * 
	 * @param <T>
	 *            the generic type
	 * @param context
	 *            the context
	 * @param key
	 *            the key
	 * @param resultListener
	 *            the result listener
	 * @param clazz
	 *            the clazz
	 * @return the from cache
	 */
	private static <T> boolean getFromCache(Context context, String key,
			ResultListener<T> resultListener, Class<T> clazz) {
		boolean returnValue = false;

		// A missing key gives null bytes and thus a null string; an empty buffer also gives null
		// through convertByteArrayToString.
		String data = convertByteArrayToString(ProviderManager.getFromBD(
				context, key));

		// TextUtils.isEmpty treats both null and "" as a miss, so the caller goes on to request
		// the data.
		if (!TextUtils.isEmpty(data)) {
			T obj = gson.fromJson(data, clazz);
			// Reports SC_OK (200) for stored data, so listeners cannot tell a stored answer from a
			// fresh one by the code.
			resultListener.onResult(obj, null, HttpStatus.SC_OK);

			returnValue = true;
		}

		return returnValue;
	}

	/**
	 * Convert byte array to string.
	 * 
	 * @param data
	 *            the data
	 * @return the string
	 */
	private static String convertByteArrayToString(byte[] data) {
		String result = null;
		if (data != null) {

			InputStream inputStream = new ByteArrayInputStream(data);
			try {
				// The "\\A" delimiter matches only at the start of input, so next() returns the
				// whole buffer as one token, decoded with the platform default charset; an empty
				// buffer has no token and throws, leaving result null.
				result = new Scanner(inputStream).useDelimiter("\\A").next();
			} catch (NoSuchElementException e) {
				// empty buffer
			}
		}
		return result;
	}

	/**
	 * Gets the data in one thread.
	 * 
	 * @param <T>
	 *            the generic type
	 * @param context
	 *            the context
	 * @param group
	 *            the group
	 * @param id
	 *            the id
	 * @param clazz
	 *            the clazz
	 * @return the data in one thread
	 */
	public static <T> T getDataInOneThread(Context context, String group,
			String id, Class<T> clazz) {
		// For group "generic" and id "5" this gives URL "/generic/get/5" and key "generic5", the
		// same key that _getGeneric and updateGeneric use.
		String url = "/" + group + "/get/" + id;
		String cId = group + id;

		return getDataInThread(context, url, cId, clazz);

	}

	/**
	 * Gets the data in one thread.
	 * 
	 * @param <T>
	 *            the generic type
	 * @param context
	 *            the context
	 * @param group
	 *            the group
	 * @param clazz
	 *            the clazz
	 * @return the data in one thread
	 */
	public static <T> T getDataInOneThread(Context context, String group,
			Class<T> clazz) {
		// For group "county" this gives "/county/list" and key "county", matching _getAllCounty.
		String url = "/" + group + "/list";
		String cId = group;

		return getDataInThread(context, url, cId, clazz);

	}

	/**
	 * Gets the data from the cache or, if missing, synchronously from the
	 * server.
	 * 
	 * @param <T>
	 *            the generic type
	 * @param context
	 *            the context
	 * @param url
	 *            the url
	 * @param cId
	 *            the c id
	 * @param clazz
	 *            the clazz
	 * @return the data in one thread
	 */
	private static <T> T getDataInThread(Context context, String url,
			String cId, Class<T> clazz) {

		T obj = null;

		String data = convertByteArrayToString(ProviderManager.getFromBD(
				context, cId));

		// A stored copy is parsed and returned with no request; unlike the asynchronous getters,
		// nothing here passes through a listener.
		if (data != null) {
			obj = gson.fromJson(data, clazz);
		} else {
			// From here on the request runs on the caller's thread and blocks until it completes,
			// so callers must not be on the main thread.
			String address = "https://app.example/" + url;
			HttpRequest request = new HttpRequest(address, null);

			request.setHeaders(null);
			request.setPost(false);

			HttpRestClient client = new HttpRestClient(request.getUrl());

			HttpResult result;
			// Both failure kinds are turned into an error HttpResult instead of being thrown, so
			// the method returns normally.
			try {

				result = client.get(request.getParameters(),
						request.getHeaders());
				result.setRequest(request);

			} catch (HttpResponseException e) {
				result = new HttpResult(e.getMessage());
				result.setHttpResponseCode(e.getStatusCode());
				result.setRequest(request);
			} catch (HttpRestClient.RestConnectionException e) {

				String error;
				// An unknown host gets a prefixed message; every other connection failure keeps
				// its own message.
				if (e.getCause() instanceof UnknownHostException) {
					error = "Error contacting " + e.getMessage();
				} else
					error = e.getMessage();

				result = new HttpResult(error);
				result.setRequest(request);
			}

			// The downloaded body is parsed but never written to the store, unlike the
			// listener-based paths.
			data = result.getString();

			if (data != null) {
				obj = gson.fromJson(data, clazz);
			}
		}

		return obj;

	}

	/**
	 * Adds the parameters.
	 * 
	 * @param parameters
	 *            the parameters
	 * @return the string
	 */
	/**
	 * Takes the login (user, pass, fbuid) out of the parameters of a GET request and returns it as
	 * request headers, kept out of the URL that logs record.
	 */
	private static Map<String, String> loginHeaders(Map<String, String> parameters) {
		// Maps parameter names to header names: "user" to X-MCD-User, "pass" to X-MCD-Pass,
		// "fbuid" to X-MCD-Fbuid.
		Map<String, String> headers = new HashMap<String, String>();
		String[][] names = { { "user", "X-MCD-User" }, { "pass", "X-MCD-Pass" }, { "fbuid", "X-MCD-Fbuid" } };
		for (String[] name : names) {
			// remove changes the caller's map, which is how the login is kept out of the query
			// string that addParameters builds later.
			String value = parameters.remove(name[0]);
			if (value != null) {
				// Absent keys add no header, so a caller may send user and pass, user and fbuid,
				// or nothing at all.
				headers.put(name[1], Uri.encode(value));
			}
		}
		return headers;
	}

	private static String addParameters(Map<String, String> parameters) {
		// Joins entries as key=value pairs with '&', URL-encoding keys and values; {"a":"1","b":"x
		// y"} becomes "a=1&b=x%20y", in the map's iteration order.
		StringBuilder sb = new StringBuilder();
		boolean first = true;

		// An empty map gives "", which is still signed and sent.
		for (Map.Entry<String, String> mapEntry : parameters.entrySet()) {
			if (first) {
				first = false;
			} else {
				sb.append('&');
			}
			sb.append(Uri.encode(mapEntry.getKey()));
			sb.append('=');
			sb.append(Uri.encode(mapEntry.getValue()));
		}

		return sb.toString();
	}

	/**
	 * Calculates the signature header: SHA1 of the SHA1 of the data plus a
	 * secret.
	 * 
	 * @param data
	 *            the data
	 * @return the map
	 */
	private static Map<String, String> calcSign(String data) {
		AeSimpleSHA1 sha1 = new AeSimpleSHA1();
		String secondSHA1 = "";
		try {

			// The first digest covers the exact encoded string, so its bytes must be identical to
			// what is sent.
			String postbodySHA1 = sha1.SHA1(data);

			// The second digest covers the first digest string joined with a fixed suffix.
			secondSHA1 = sha1.SHA1(postbodySHA1 + "YOUR_SIGNATURE_SECRET");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Map<String, String> headers = new HashMap<String, String>();

		// The header value is "android:" followed by the second digest.
		headers.put("X-MCD-Sig", "android:"
				+ secondSHA1);
		Log.d("AI", "secondSHA1: " + secondSHA1);

		return headers;
	}

	/**
	 * Caches a successful picture response and passes the result on.
	 */
	private static class GenericPictureListener implements HttpResultListener {

		/** The result listener. */
		private HttpResultListener resultListener;

		/**
		 * Context for store writes, kept as passed in.
		 */
		private Context context;

		/** The cache id. */
		private String cacheId;

		/**
		 * Instantiates a new generic picture listener.
		 * 
		 * @param context
		 *            the context
		 * @param resultListener
		 *            the result listener
		 * @param cacheID
		 *            the cache id
		 */
		public GenericPictureListener(Context context,
				HttpResultListener resultListener, String cacheID) {
			this.resultListener = resultListener;
			cacheId = cacheID;
			this.context = context;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onRequestComplete(HttpResult result) {

			// Only error-free responses with a key are stored; errors are still forwarded below.
			if (!result.hasErrors() && cacheId != null) {

				ProviderManager.insertInBD(context, cacheId,
						result.getBuffer());

			}

			// Always forwards the result, success or error, so the caller sees every outcome once.
			resultListener.onRequestComplete(result);

		}
	}

	/**
	 * Interface PictureListener.
	 * 
	 * @param <T>
	 *            the generic type
	 */
	public interface PictureListener<T> {

		/**
		 * On request complete.
		 * 
		 * @param buffer
		 *            the buffer
		 */
		public void onRequestComplete(T buffer);
	}
}
