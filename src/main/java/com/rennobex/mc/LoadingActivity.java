/*
 * Splash screen that prepares app state and then hands off to the help or promotions screen.
 * onCreate schedules the data refresh service and a download alarm, flushes the image cache,
 * clears restaurant filters and restores the saved login state. The first onResume then prefetches
 * the restaurant list when online. When offline, it shows an error dialog on the first launch and
 * goes straight on for later launches. startApp picks the next screen from the "first_start"
 * preference and finishes this one.
 */
package com.rennobex.mc;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.rennobex.mc.entities.Restaurants;
import com.rennobex.mc.help.HelpActivity;
import com.rennobex.mc.http_thread.DataManager;
import com.rennobex.mc.promotions.PromotionsActivity;
import com.rennobex.mc.receiver.DataDownloadReceiver;
import com.rennobex.mc.service.DataLoaderManager;
import com.rennobex.mc.service.ImageLoaderManager;
import com.rennobex.mc.service.RestDataLoaderManager;
import com.rennobex.mc.utils.Utility;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.urbanairship.UAirship;

public class LoadingActivity extends MainActivity {
    private Handler runHandler = new Handler();
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mEditor;
    /**
     * flag so that content loading starts only on the first onResume
     */
    private boolean startLoadingContent;
    public static final String USER_IS_LOGGED = "isLogged";
    public static final String USER_ID = "mcd_user_id";
    public static final String USER_EMAIL = "mcd_user_email";
    public static final String USER_NAME = "mcd_user_name";
    public static final String USER_PASS = "mcd_user_pass";
    public static final String USER_FBUID = "mcd_user_fbuid";
    private McApplication app;
    public static final String TAG = "McD";
    private ProgressBar pbar;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);		
		app = (McApplication) getApplication();
		// Set on every creation so a recreated activity loads again, while later onResume calls on
		// the same instance skip loading.
		startLoadingContent = true;
		 // setting next time of data refresh
		Intent intentSvc = DataLoaderManager.setNextLoadTimeIntent(LoadingActivity.this);
		// run service for reseting new refresh data time
		startService(intentSvc);
		
		
		ImageLoaderManager.flushCache(this);
		
		ActionBar ab = getSupportActionBar();
		ab.hide();
		 pbar = (ProgressBar) findViewById(R.id.progressBar1ss);
		 pbar.setVisibility(View.VISIBLE);
		 mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		 mEditor = mPrefs.edit();
		// reset restaurant filters
		String[] items = getResources().getStringArray(
				R.array.restaurant_filter_items);
		// One "restaurant_filter<i>" key per item, all cleared on every launch; e.g. 3 items clear
		// restaurant_filter0..2.
		for (int i = 0; i < items.length; ++i) {
			mEditor.putBoolean("restaurant_filter"+i, false);
		}	
		mEditor.commit();
		// A stored logged-in flag counts only with an fbuid or a password: flag true with both
		// null ends as logged out.
		boolean islogg = mPrefs.getBoolean(USER_IS_LOGGED, false);
		if (islogg) {
			User u = new User();			
			u.setId(mPrefs.getString(USER_ID, null));
			u.setName(mPrefs.getString(USER_NAME, null));
			u.setPass(mPrefs.getString(USER_PASS, null));
			u.setEmail(mPrefs.getString(USER_EMAIL, null));
			u.setFbuid(mPrefs.getString(USER_FBUID, null));
			McApplication.loadUser(u);			
			if (u.getFbuid() == null) {
				if (u.getPass() == null) {
					McApplication.setIslogged(false, LoadingActivity.this);
				} else {
					McApplication.setIslogged(true, LoadingActivity.this);
				}
			} else {
				McApplication.setIslogged(true, LoadingActivity.this);
			}
		} else {
			McApplication.setIslogged(false, LoadingActivity.this);
		}

        // schedule the data download receiver
        Context context = getApplicationContext();
        Intent alarmIntent = new Intent(context, DataDownloadReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each launch
        // replaces the previous alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC at the current time makes the receiver fire right away, without waking a sleeping
        // device.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis(), pendingIntent);
        
	}
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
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
		// Cleared before any branch so returning from the error dialog or another pause does not
		// start a second load.
		if (startLoadingContent) {
			startLoadingContent = false;
			
			// first_start defaults to true and is cleared only in startApp, so an offline first
			// launch that ends in the error dialog counts as first again next time.
			if (mPrefs.getBoolean("first_start", true)) {
				//if first time
				if (Utility.isOnline(LoadingActivity.this)) {
					loadAllContent();
				} else {
				 	AlertDialog.Builder adb = new AlertDialog.Builder(this);
					adb.setTitle(R.string.dlg_title_network_error);
					adb.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
								// Closing is the only action offered; the app is not started.
								finish();
							}
					});
					adb.setMessage(R.string.err_internet);           
					adb.show(); 
				}
			} else {
				//if has internet connection - load all content and then start main activity
				if (Utility.isOnline(LoadingActivity.this)) {
					loadAllContent();
				} else {
					//if has not internet connection - go to next activity
					startApp();
				}
			}
		}  
	}
	
	private void startApp() {
		Intent intent;
		//if first time
		if (mPrefs.getBoolean("first_start", true)) {
			mEditor.putBoolean("first_start", false);
			mEditor.commit();
			intent = new Intent(this, HelpActivity.class);
		} else {
			intent = new Intent(this, PromotionsActivity.class);					
		}
		startActivity(intent);
		// finish removes the splash from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}

	@Override
	protected boolean isLoadingActivity() {
		return true;
	}
	/**
	 * Prefetching algorithm
	 */
	private void loadAllContent() {
		 // startApp runs as soon as the list arrives, and per-restaurant fetches continue on their
		 // own thread afterwards. A null list starts the app too, as an offline start does.
		 DataManager.getAllRestaurants(LoadingActivity.this, new Handler() {
			 	public void handleMessage(Message msg) {
			 		final Restaurants[] result = (Restaurants[]) msg.obj;
			 		if (result != null) {
			 			app.noOfRestaurants = result.length;
			 			// Prefetch runs off the main thread, one restaurant at a time, through
			 			// both DataManager and RestDataLoaderManager.
			 			new Thread() {
			 				public void run() {
			 					for (Restaurants r : result) {
			 						DataManager.getRestaurantItem(LoadingActivity.this, r.getId(), null,true);
			 						RestDataLoaderManager.getRestaurantItem(LoadingActivity.this, r.getId());
							    }
			 				};
			 			}.start();
			 		}
			 		startApp();
			 	}
		 	}, true);
	}
	

}
