/*
 * Process-wide holder for what the screens share: fonts loaded once at start, the user and login
 * flag mirrored into the default preferences, the single wait dialog, the favourites list and the
 * ice voucher state. Request threads go through addTask, which runs at most POOL_SIZE at once and
 * hands the rest to a dispatcher thread that polls until the queue drains. Static fields last only
 * as long as the process, so the user, the login flag and the last smoothie id are also written to
 * preferences with commit.
 */
package com.rennobex.mc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.rennobex.mc.entities.Favourites;
import com.rennobex.mc.entities.SmoothieCreated;
import com.rennobex.mc.http_thread.BaseThread;
import com.urbanairship.UAirship;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Application: the pool of request threads, the current user, the shared wait dialog, the fonts
 * and the state the screens share. No crash report target is set, so ACRA sends nothing.
 */
@ReportsCrashes(formKey = "")
public class McApplication extends Application {
	/**
	 * Number of request threads that run at the same time.
	 */
	private static final int POOL_SIZE = 4;
	private static final String LAST_CREATED_SMOOTHIE = "last_created_smoothie";

	/**
	 * Null until onCreate below has run; after that they are read directly by the screens.
	 */
	public static Typeface fontMedium;
	public static Typeface fontBold;
	public static Typeface fontRegular;
	public static Typeface fontLight;
	public static Typeface fontCondenced;

	/**
	 * Local paths of the game's downloaded images.
	 */
	public static String pathImageMASK_NEW;
	public static String pathImageLOGIN;
	public static String pathImagePLAY;
	public static String pathImageThanks;

	public int noOfRestaurants;

	private static User user;
	private static boolean isLogged;
	private static String curentActivityId;
	private static String curentRestaurantId;
	private static ArrayList<Favourites> favList = new ArrayList<Favourites>();
	private static ProgressDialog waitDialog;

	private static SmoothieCreated iceSmoothie;
	private static Handler iceHandler;

	/**
	 * Guarded, like queue and dispatcher, by this object's monitor: addTask and startQueued are
	 * both synchronized on it, including when the dispatcher thread calls startQueued.
	 */
	private final BaseThread[] pool = new BaseThread[POOL_SIZE];
	private final LinkedList<BaseThread> queue = new LinkedList<BaseThread>();
	private Thread dispatcher;

	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
		UAirship.takeOff(this);
		fontMedium = Typeface.createFromAsset(getAssets(), "fonts/DINMedium.ttf");
		fontBold = Typeface.createFromAsset(getAssets(), "fonts/DINBold.ttf");
		fontRegular = Typeface.createFromAsset(getAssets(), "fonts/DINRegular.ttf");
		fontLight = Typeface.createFromAsset(getAssets(), "fonts/DINLight.ttf");
		fontCondenced = Typeface.createFromAsset(getAssets(), "fonts/DINCondensed.ttf");
	}

	/**
	 * Starts the thread in a free slot of the pool, or queues it until a slot frees.
	 */
	public synchronized void addTask(BaseThread task) {
		queue.add(task);
		// Example: with four threads still alive, the new task stays queued and a dispatcher is
		// started if none exists; a running dispatcher picks the task up itself, so at most one
		// polls at a time.
		if (!startQueued() && dispatcher == null) {
			dispatcher = new Thread() {
				public void run() {
					while (!startQueued()) {
						try {
							// Polls every 20 ms; an interrupt is swallowed and polling goes on
							// until the queue is empty.
							Thread.sleep(20);
						} catch (InterruptedException e) {
						}
					}
				}
			};
			dispatcher.start();
		}
	}

	/**
	 * Starts queued threads while slots are free. A slot is free once its thread has called
	 * onReturn or has ended.
	 * 
	 * @return true when the queue is empty
	 */
	private synchronized boolean startQueued() {
		for (int i = 0; i < pool.length && !queue.isEmpty(); i++) {
			if (pool[i] == null || !pool[i].isAlive()) {
				BaseThread task = queue.removeFirst();
				pool[i] = task;
				task.setPosition(i, pool);
				// Thread.start may run only once per object, so the same BaseThread instance must
				// never be passed to addTask twice.
				task.start();
			}
		}
		if (queue.isEmpty()) {
			// Clearing the field here lets the next addTask start a fresh dispatcher, since the
			// current one's loop ends on this true.
			dispatcher = null;
			return true;
		}
		return false;
	}

	public static void loadUser(User u) {
		user = u;
	}

	public static void setUser(User u, Context context) {
		user = u;
		// commit writes synchronously under LoadingActivity's keys. A null u fails on the first
		// getter, after the in-memory user was already cleared.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(LoadingActivity.USER_ID, u.getId())
				.putString(LoadingActivity.USER_EMAIL, u.getEmail())
				.putString(LoadingActivity.USER_NAME, u.getName())
				.putString(LoadingActivity.USER_PASS, u.getPass())
				.putString(LoadingActivity.USER_FBUID, u.getFbuid()).commit();
	}

	public static void setIslogged(boolean logged, Context context) {
		isLogged = logged;
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(LoadingActivity.USER_IS_LOGGED, logged).commit();
	}

	public static boolean getIslogged() {
		return isLogged;
	}

	/**
	 * The last loaded user, logged in or not.
	 */
	public static User getCurrentUser() {
		return user;
	}

	public static void showWaitDialog(Activity activity) {
		showWaitDialog(activity, true);
	}

	public static void showWaitDialogForCriticalSection(Activity activity) {
		showWaitDialog(activity, false);
	}

	private static void showWaitDialog(Activity activity, boolean cancelable) {
		// When the same activity already shows the dialog, only its cancelable flag changes and no
		// second dialog is made.
		if (waitDialog != null && waitDialog.isShowing()
				&& waitDialog.getOwnerActivity() == activity) {
			waitDialog.setCancelable(cancelable);
			return;
		}
		hideWaitDialog();
		// A dialog of another activity is closed first, and none is shown for a missing or
		// finishing activity, whose window can no longer host it.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		waitDialog = new ProgressDialog(activity);
		waitDialog.setOwnerActivity(activity);
		waitDialog.setMessage(activity.getString(R.string.wait_message));
		waitDialog.setIndeterminate(true);
		// The critical-section variant passes false, so the back key cannot dismiss the dialog and
		// only hideWaitDialog closes it.
		waitDialog.setCancelable(cancelable);
		waitDialog.show();
	}

	public static void hideWaitDialog() {
		if (waitDialog != null) {
			// Dismissing is skipped when the owner is finishing, yet the reference is still
			// dropped so that the next show starts anew.
			if (waitDialog.isShowing() && !waitDialog.getOwnerActivity().isFinishing()) {
				waitDialog.dismiss();
			}
			waitDialog = null;
		}
	}

	public static void showNetworkErrorDialog(Activity activity, int message,
			DialogInterface.OnClickListener listener) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle(R.string.dlg_title_network_error)
				.setMessage(message).setPositiveButton(android.R.string.ok, listener).show();
	}

	public static void setCurentActivityId(String id) {
		curentActivityId = id;
	}

	public static String getCurentRestaurantId() {
		return curentRestaurantId;
	}

	public static void setCurentRestaurantId(String id) {
		curentRestaurantId = id;
	}

	public static ArrayList<Favourites> getFavList() {
		return favList;
	}

	public static void setFavList(ArrayList<Favourites> list) {
		// Null becomes an empty list, so getFavList never returns null; callers get the shared
		// list itself, not a copy.
		favList = list == null ? new ArrayList<Favourites>() : list;
	}

	/**
	 * The ice voucher is active while a task holds a created smoothie.
	 */
	public static boolean isActiveIceVoucher() {
		return iceSmoothie != null;
	}

	/**
	 * Starts the ice voucher task for a created smoothie, whose id is stored for
	 * getLastCreatedSmoothie. A null smoothie leaves the voucher inactive.
	 */
	public void runNewIceTask(SmoothieCreated smoothie, Handler handler, Context context) {
		// A null smoothie makes isActiveIceVoucher false but leaves the stored id, so
		// getLastCreatedSmoothie still returns the earlier one.
		iceSmoothie = smoothie;
		iceHandler = handler;
		if (smoothie != null) {
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString(LAST_CREATED_SMOOTHIE, smoothie.getId()).commit();
		}
	}

	public void setIceHandler(Handler handler) {
		iceHandler = handler;
	}

	public String getLastCreatedSmoothie(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(LAST_CREATED_SMOOTHIE, null);
	}
}
