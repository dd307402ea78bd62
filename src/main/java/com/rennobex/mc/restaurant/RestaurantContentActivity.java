/*
 * Shows one restaurant's details, loaded by the id passed in the launching intent, and lets the
 * user call it, get directions to it, or add or remove it as a favourite. onCreate wires the views
 * and click handlers, then getRestInfo fetches the item through DataManager. Its handler fills in
 * the feature flags, opening hours, title and address, and keeps the phone, restaurant id,
 * coordinates and picture URL for later use. It then starts RestContentPictureLoader to fetch the
 * header picture off the main thread. favId records whether the restaurant is a favourite, which
 * decides whether the star button adds or deletes; both requests are signed with a double SHA1
 * header.
 */
package com.rennobex.mc.restaurant;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennobex.mc.MainActivity;
import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.ServiceInfoActivity;
import com.rennobex.mc.User;
import com.rennobex.mc.entities.County;
import com.rennobex.mc.entities.Favourites;
import com.rennobex.mc.http.HttpRequestManager;
import com.rennobex.mc.http.HttpResult;
import com.rennobex.mc.http.HttpResultListener;
import com.rennobex.mc.http_thread.DataManager;
import com.rennobex.mc.service.RestDataLoaderManager;
import com.rennobex.mc.utils.AeSimpleSHA1;
import com.rennobex.mc.utils.Utility;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.urbanairship.UAirship;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpStatus;

public class RestaurantContentActivity extends MainActivity {

	private static final String TAG = "RestaurantContentActivity";

	/**
	 * Intent extra key for the restaurant id; onCreate reads it without a check, so the launching
	 * intent must carry extras with this key.
	 */
	public static final String EXTRAS_ITEM_ID = "id";

	private TextView restname;
	private TextView restaddress;
	private TextView playplace;
	private TextView driveth;
	private TextView wf;
	private TextView payment;
	private TextView baby;
	private TextView access;
	private TextView timeMon;
	private TextView timeTue;
	private TextView timeWed;
	private TextView timeThu;
	private TextView timeFri;
	private TextView timeSat;
	private TextView timeSun;
	private TextView favourtes;

	private Button backbtn;
	private ImageView staticmap;
	/**
	 * An AsyncTask instance can be executed only once, so this single loader is started exactly
	 * once, at the end of the item-loading handler.
	 */
	private RestContentPictureLoader pictureLoaderClass;

	/**
	 * Written on the loader's background thread and read in onPostExecute on the main thread; it
	 * stays null if the download failed.
	 */
	private Drawable picHeader;

	/**
	 * Set from the loaded item; sent as the object id when adding a favourite and passed to
	 * RestDataLoaderManager after either request.
	 */
	private String restId;
	/**
	 * Dialled by the call button; it stays null until the item has loaded.
	 */
	private String phone;
	private String id;
	private String picURL;

	private Gson gson;

	private ArrayList<Favourites> favlist;
	/**
	 * Id of the user's favourite record for this restaurant, not the restaurant id; empty means
	 * not a favourite, and the star handler branches on its length.
	 */
	private String favId = "";
	private User user;

	/**
	 * Filled once the item loads; getDirect reads it to build its result.
	 */
	private LatLng coordinates;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restaurant_content);

		staticmap = (ImageView) findViewById(R.id.staticMap);

		gson = new GsonBuilder().create();

		pictureLoaderClass = new RestContentPictureLoader();

		favlist = McApplication.getFavList();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		ViewGroup root = (ViewGroup) findViewById(R.id.RestDetCont);
		setFont(root, McApplication.fontRegular);

		final TextView sub1 = (TextView) findViewById(R.id.subtitle1);
		final TextView sub2 = (TextView) findViewById(R.id.subtitle2);

		restname = (TextView) findViewById(R.id.restname);
		restaddress = (TextView) findViewById(R.id.restaddress);

		restname.setVisibility(View.GONE);
		restaddress.setVisibility(View.GONE);

		sub1.setTypeface(McApplication.fontMedium);
		sub2.setTypeface(McApplication.fontMedium);

		final LinearLayout monlay = (LinearLayout) findViewById(R.id.monRow);
		final LinearLayout tuelay = (LinearLayout) findViewById(R.id.tueRow);
		final LinearLayout wedlay = (LinearLayout) findViewById(R.id.wedRow);
		final LinearLayout thulay = (LinearLayout) findViewById(R.id.thuRow);
		final LinearLayout frilay = (LinearLayout) findViewById(R.id.friRow);
		final LinearLayout satlay = (LinearLayout) findViewById(R.id.satRow);
		final LinearLayout sunlay = (LinearLayout) findViewById(R.id.sunRow);

		// Highlights only today's row, using the device's default time zone; for example, on a
		// Wednesday only wedlay gets the selected background.
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getDefault());
		int dayOfWeek = calendar.get(GregorianCalendar.DAY_OF_WEEK);

		if (dayOfWeek == GregorianCalendar.MONDAY) {
			monlay.setBackgroundResource(R.drawable.rdetailscreenselected2x);
		} else if (dayOfWeek == GregorianCalendar.TUESDAY) {
			tuelay.setBackgroundResource(R.drawable.rdetailscreenselected2x);
		} else if (dayOfWeek == GregorianCalendar.WEDNESDAY) {
			wedlay.setBackgroundResource(R.drawable.rdetailscreenselected2x);
		} else if (dayOfWeek == GregorianCalendar.THURSDAY) {
			thulay.setBackgroundResource(R.drawable.rdetailscreenselected2x);
		} else if (dayOfWeek == GregorianCalendar.FRIDAY) {
			frilay.setBackgroundResource(R.drawable.rdetailscreenselected2x);
		} else if (dayOfWeek == GregorianCalendar.SATURDAY) {
			satlay.setBackgroundResource(R.drawable.rdetailscreenselected2x);
		} else if (dayOfWeek == GregorianCalendar.SUNDAY) {
			sunlay.setBackgroundResource(R.drawable.rdetailscreenselected2x);
		}

		final TextView call = (TextView) findViewById(R.id.callBtn);
		call.setTypeface(McApplication.fontMedium);
		call.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// ACTION_DIAL opens the dialer with the number filled in but places no call, so it
				// needs no call permission.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ phone));
				Log.d("Tel: ", phone);
				startActivity(intent);
			}
		});

		final TextView getdirect = (TextView) findViewById(R.id.getDirectbtn);
		getdirect.setTypeface(McApplication.fontMedium);
		getdirect.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// With GPS off, the user is sent to ServiceInfoActivity instead of getting the
				// coordinates back.
				if (Utility.getGPSStatus(getApplicationContext()) == false) {
						Intent intent = new Intent(RestaurantContentActivity.this, ServiceInfoActivity.class);
						startActivity(intent);
				} else
					getDirect();
			}
		});

		favourtes = (TextView) findViewById(R.id.favBtn);
		favourtes.setTypeface(McApplication.fontMedium);
		favourtes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A non-empty favId means a favourite record exists, so the tap deletes it;
				// otherwise the tap creates one.
				if (favId.length() > 0) {
					DelFavRequestTask();
				} else
					AddFavRequestTask();
			}
		});

		Button menubtn = (Button) findViewById(R.id.menubtn);
		backbtn = (Button) findViewById(R.id.backbtn);

		menubtn.setVisibility(View.GONE);
		backbtn.setVisibility(View.VISIBLE);
		backbtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				RestaurantContentActivity.this.finish();
			}
		});

		this.playplace = (TextView) findViewById(R.id.playplaceBool);
		this.wf = (TextView) findViewById(R.id.wifiBool);
		this.driveth = (TextView) findViewById(R.id.driveBool);
		this.payment = (TextView) findViewById(R.id.paymBool);
		this.baby = (TextView) findViewById(R.id.babyBool);
		this.access = (TextView) findViewById(R.id.accessBool);
		this.timeMon = (TextView) findViewById(R.id.timeMon);
		this.timeTue = (TextView) findViewById(R.id.timeTue);
		this.timeWed = (TextView) findViewById(R.id.timeWed);
		this.timeThu = (TextView) findViewById(R.id.timeThu);
		this.timeFri = (TextView) findViewById(R.id.timeFri);
		this.timeSat = (TextView) findViewById(R.id.timeSat);
		this.timeSun = (TextView) findViewById(R.id.timeSun);

		// extras must be non-null here; the id it holds drives the whole load.
		final Bundle extras = getIntent().getExtras();
		this.id = extras.getString(EXTRAS_ITEM_ID);

		// The rest of the screen is filled in asynchronously; until then the name and address stay
		// hidden.
		getRestInfo();

	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports the activity to UAirship analytics; it is paired with activityStopped in onStop.
		UAirship.shared().getAnalytics().activityStarted(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		UAirship.shared().getAnalytics().activityStopped(this);
	}

	/**
	 * Shows the wait dialog and requests the item. The Handler is created on the main thread, so
	 * handleMessage runs there and can update views directly.
	 */
	private void getRestInfo() {
		Log.i("REST", "Loading Data...");

		McApplication.showWaitDialog(this);

		DataManager.getRestaurantItem(this, id, new Handler() {
			@Override
			public void handleMessage(Message msg) {

				final com.rennobex.mc.entities.RestaurantItem result = (com.rennobex.mc.entities.RestaurantItem) msg.obj;

				Log.i("REST", "Loading Data>result=" + result);

				if (result != null) {
					// Each flag turns to green "yes" only when the field is exactly "Y"; any other
					// value leaves the layout's default text.
					if (result.getPlayPlace().equals("Y")) {
						playplace.setText(R.string.yes);
						playplace.setTextColor(getResources().getColor(
								R.color.green));
					}
					if (result.getDriveThru().equals("Y")) {
						driveth.setText(R.string.yes);
						driveth.setTextColor(getResources().getColor(
								R.color.green));
					}
					if (result.getCashless().equals("Y")) {
						payment.setText(R.string.yes);
						payment.setTextColor(getResources().getColor(
								R.color.green));
					}
					if (result.getBabyChan().equals("Y")) {
						baby.setText(R.string.yes);
						baby.setTextColor(getResources().getColor(
								R.color.green));
					}
					if (result.getAccessibility().equals("Y")) {
						access.setText(R.string.yes);
						access.setTextColor(getResources().getColor(
								R.color.green));
					}
					if (result.getWifi().equals("Y")) {
						wf.setText(R.string.yes);
						wf.setTextColor(getResources().getColor(R.color.green));
					}
					timeMon.setText(result.getHoursMon());
					timeTue.setText(result.getHoursTue());
					timeWed.setText(result.getHoursWen());
					timeThu.setText(result.getHoursThu());
					timeFri.setText(result.getHoursFri());
					timeSat.setText(result.getHoursSat());
					timeSun.setText(result.getHoursSun());

					Log.i("REST", "result=" + result.getCard());

					// The coordinates arrive as strings and are parsed here; they are stored
					// through setLocation once the title and ids are set.
					double latt = Double.parseDouble(result.getLatitude());
					double longg = Double.parseDouble(result.getLongitude());

					// The first favourite whose restaurant id matches marks the star active and
					// stores that record's id. For example, if record 17 points at this
					// restaurant, favId becomes "17" and the next tap deletes it.
					if (favlist != null) {
						for (Favourites tmp : favlist) {
							if (tmp.getRestaurantId().equals(result.getId())) {
								favourtes
										.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.findscreenstaractive2x, 0, 0,
												0);
								setFavId(tmp.getId());
								break;
							}
						}
					}

					// Set title
					restname.setText(result.getStorename());
					restaddress.setText(result.getAddress() + " "
							+ result.getTown());
					restname.setVisibility(View.VISIBLE);
					restaddress.setVisibility(View.VISIBLE);

					// Append the matching county name to the address
					DataManager.getAllCounty(
							RestaurantContentActivity.this,
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									County[] resultC = (County[]) msg.obj;
									if (resultC != null) {
										String tmp = (String) restaddress
												.getText();
										String tmpId = result.getCountyId();
										for (int i = 0; i < resultC.length; i++) {
											if (resultC[i].getId().equals(tmpId)) {
												restaddress.setText(tmp + " "
														+ resultC[i].getName());
												break;
											}
										}
									}
								}
							});

					setRestid(result.getId());
					setPhone(result.getPhone());

					Log.i("REST", "STORE ID=" + result.getStoreNo());
					// The picture URL is built from the store number plus ".jpg"; it is read later
					// by the loader.
					picURL = "https://app.restaurants.example//assets/img/restaurants/large/"
							+ result.getStoreNo() + ".jpg";
					setLocation(new LatLng(latt, longg));
				}

				// The dialog is hidden and the loader started even when result is null, in which
				// case picURL was never set.
				McApplication.hideWaitDialog();

				Log.i("LOAD IMAGE", "asynstask start...");
				pictureLoaderClass.execute();
			}
		});
	}

	private void setLocation(LatLng latlng) {
		// Stores a fresh LatLng built from the given latitude and longitude.
		this.coordinates = new LatLng(latlng.latitude, latlng.longitude);
	}

	/**
	 * Runs on the loader's background thread. It decodes the stream into a Drawable and assigns
	 * picHeader only if no exception occurs; any exception is logged and picHeader keeps its
	 * previous value.
	 */
	private void loadImageFromWebOperations(String url) {
		Log.i("LOAD IMAGE", "load image from web start...");
		try {
			Log.i(TAG, "URL=" + url);
			URL mUrl = new URL(url);
			InputStream is = (InputStream) mUrl.getContent();
			Drawable d = Drawable.createFromStream(is, "src name");
			is.close();

			Log.i("IMG", "draw=" + d);
			/* If null - may be error while loading image */
			picHeader = d;

		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	private void setRestid(String restid) {
		this.restId = restid;
	}

	private void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Downloads the header picture in doInBackground and shows it in onPostExecute, which runs on
	 * the main thread.
	 */
	class RestContentPictureLoader extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Log.i("LOAD IMAGE", "loading...");
				/* :load image from web */
				loadImageFromWebOperations(picURL);

				Log.i("LOAD IMAGE", "done");
				Log.i("LOAD IMAGE", "sleep 1s.");
				// Pauses for 100 ms after the download before onPostExecute runs.
				TimeUnit.MILLISECONDS.sleep(100);

			} catch (InterruptedException e) {
				e.printStackTrace();
				Log.e(TAG, "error=" + e, e);

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// setting image to the image view
			Log.i("LOAD IMAGE", "set image to imageview");
			// Sets the downloaded picture on the staticMap view; a null picHeader leaves the view
			// empty.
			staticmap.setImageDrawable(picHeader);
		}

	}

	// add favorite
	private void AddFavRequestTask() {
		// Adds this restaurant to the signed-in user's favourites. The header value is "android:"
		// plus SHA1(SHA1(body) + secret string). If hashing throws, secondSHA1 stays empty and the
		// request is still sent with the prefix alone.
		McApplication.showWaitDialog(this);

		user = McApplication.getCurrentUser();

		if (user != null) {

			String postbody = "user=" + Uri.encode(user.getEmail()) + "&pass="
					+ user.getPass() + "&" + Uri.encode("object[restaurant_id]")
					+ "=" + restId;

			AeSimpleSHA1 sha = new AeSimpleSHA1();

			String postbodySHA1;
			String secondSHA1 = "";

			try {
				postbodySHA1 = sha.SHA1(postbody);

				secondSHA1 = sha.SHA1(postbodySHA1
						+ "YOUR_SIGNATURE_SECRET");

			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("X-MCD-Sig", "android:" + secondSHA1);

			HttpRequestManager.sendPostRequest("/user_restaurant/create",
					headers, postbody, new HttpResultListener() {
						@Override
						public void onRequestComplete(HttpResult result) {
							// On HTTP 200 the star turns active, the favourites list is refetched,
							// and the returned JSON is parsed as Favourites to store the new
							// record id in favId. Any other status shows a toast. A transport
							// error only hides the dialog.
							if (!result.hasErrors()) {
								if (result.getHttpResponseCode() == HttpStatus.SC_OK) {
									favourtes
											.setCompoundDrawablesWithIntrinsicBounds(
													R.drawable.findscreenstaractive2x,
													0,
													0, 0);

									getFavourites();

									String json = result.getString();
									Favourites favitem = gson.fromJson(json,
											Favourites.class);
									setFavId(favitem.getId());

									RestDataLoaderManager
											.setRestaurantItemFavorite(
													RestaurantContentActivity.this,
													restId, true);
								} else {
									Toast.makeText(
											RestaurantContentActivity.this,
											"Oops. Something wrong",
											Toast.LENGTH_SHORT).show();
								}
								McApplication.hideWaitDialog();
							} else {
								McApplication.hideWaitDialog();
							}
						}
					});

		} else {
			Toast.makeText(RestaurantContentActivity.this,
					"Please Log in to use this future", Toast.LENGTH_SHORT)
					.show();
			// Signed in, the request's answer hides the wait dialog.
			McApplication.hideWaitDialog();
		}

	}

	/**
	 * Hands the coordinates back as "lat" and "lon" strings with RESULT_OK and closes the screen;
	 * the caller gets them only if it started this activity for a result. coordinates must already
	 * be set by the item load.
	 */
	public void getDirect() {
		Intent intent = new Intent();
		intent.putExtra("lat", String.valueOf(coordinates.latitude));
		intent.putExtra("lon", String.valueOf(coordinates.longitude));
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Empties favlist in place, then refills it from a fresh fetch. Only entries whose user id
	 * matches the current user are kept, and the list is stored back in McApplication. The refill
	 * arrives asynchronously, after the add or delete handler has returned.
	 */
	private void getFavourites() {

		if (favlist != null) {
			favlist.clear();
		}

		DataManager.getAllUserRestaurantFresh(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Favourites[] result = (Favourites[]) msg.obj;

				User user = McApplication.getCurrentUser();

				if (result != null) {
					for (Favourites local : result) {
						if (local.getUserId().equals(user.getId())) {
							favlist.add(local);
						}
					}
					McApplication.setFavList(favlist);
				}
			}
		});
	}

	/**
	 * Removes the favourite record named by favId. The body carries only the credentials, and the
	 * record is chosen by the path; for example, favId "17" posts to "/user_restaurant/delete/17".
	 */
	private void DelFavRequestTask() {

		McApplication.showWaitDialog(this);

		user = McApplication.getCurrentUser();

		if (user != null) {

			// The body is signed the same way as in AddFavRequestTask: SHA1 of the body, then SHA1
			// of that hash plus the secret string.
			String postbody = "user=" + Uri.encode(user.getEmail()) + "&pass="
					+ user.getPass();

			AeSimpleSHA1 sha = new AeSimpleSHA1();

			String postbodySHA1;
			String secondSHA1 = "";

			try {
				postbodySHA1 = sha.SHA1(postbody);

				secondSHA1 = sha.SHA1(postbodySHA1
						+ "YOUR_SIGNATURE_SECRET");
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("X-MCD-Sig", "android:" + secondSHA1);

			HttpRequestManager.sendPostRequest("/user_restaurant/delete/"
					+ favId, headers, postbody, new HttpResultListener() {
				@Override
				public void onRequestComplete(HttpResult result) {
					if (!result.hasErrors()) {
						Log.i("REST DATA", "DATA: " + result.getString());
						Log.i("CODE",
								"Response CODE: "
										+ result.getHttpResponseCode());
						// On HTTP 200 the star turns inactive and favId is cleared, so the next
						// tap adds again; RestDataLoaderManager is told the item is no longer a
						// favourite.
						if (result.getHttpResponseCode() == HttpStatus.SC_OK) {
							favourtes
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.findscreenstnoarctive2x, 0, 0,
											0);
							getFavourites();
							setFavId("");

							RestDataLoaderManager.setRestaurantItemFavorite(
									RestaurantContentActivity.this, restId,
									false);
						} else {
							Toast.makeText(
									RestaurantContentActivity.this,
									"Oops. Something wrong",
									Toast.LENGTH_SHORT).show();
						}
						McApplication.hideWaitDialog();
					} else {
						McApplication.hideWaitDialog();
					}
				}
			});

		} else {
			Toast.makeText(RestaurantContentActivity.this,
					"Please Log in to use this future", Toast.LENGTH_SHORT)
					.show();
			// Signed in, the request's answer hides the wait dialog.
			McApplication.hideWaitDialog();
		}

	}

	/**
	 * Stores the favourite record id; an empty string switches the star button back to adding.
	 */
	private void setFavId(String id) {
		this.favId = id;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen's id with McApplication each time it comes to the foreground.
		McApplication.setCurentActivityId("2");
	}

	@Override
	public void onBackPressed() {
		// The back key goes through the back button's handler, which finishes the activity without
		// setting a result.
		backbtn.performClick();
	}

}
