/*
 * Base screen for the game activities: it wires the shared header buttons, shows a help button and
 * wraps each start and stop in session calls for Flurry, Urban Airship and Google Analytics.
 * Subclasses inherit the button fields, and this class is the help button's click listener. The
 * nested DownloadImageTask fetches one image URL off the main thread, hides a progress bar and
 * hands the bitmap to a SurfaceView.
 */
package com.rennobex.mc.game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.rennobex.mc.MainActivity;
import com.rennobex.mc.R;
import com.rennobex.mc.vouchers.VoucherHelpDialog;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.urbanairship.UAirship;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

public class BaseActivity extends MainActivity implements View.OnClickListener {

	protected Button menuBtn, backBtn, helpBtn;
	private DialogFragment dlgHelp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These lookups rely on the content view set by super.onCreate holding these ids; helpBtn
		// is used at once, so a missing id fails here.
		menuBtn = (Button) findViewById(R.id.menubtn);
		backBtn = (Button) findViewById(R.id.backbtn);
		helpBtn = (Button) findViewById(R.id.optionbtn);
		helpBtn.setVisibility(View.VISIBLE);
		helpBtn.setText(getString(R.string.help));
		helpBtn.setOnClickListener(this);
		dlgHelp = new VoucherHelpDialog();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void onStart() {
		// Each tracker started here is stopped in onStop, so the two methods must stay paired.
		super.onStart();
		// Android Flurry
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// UAirship
		UAirship.shared().getAnalytics().activityStarted(this);
		// Google Analytics
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Android Flurry
		FlurryAgent.onEndSession(this);
		// UAirship
		UAirship.shared().getAnalytics().activityStopped(this);
		// Google Analytics
		EasyTracker.getInstance(this).activityStop(this);
	}

	static public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		SurfaceView bmImage;
		ProgressBar progress;

		public DownloadImageTask(SurfaceView bmImage, ProgressBar progress) {
			this.bmImage = bmImage;
			this.progress = progress;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			// Logs every URL passed, but only the first one is downloaded.
			Log.e("McD", Arrays.toString(urls));
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			// Any failure to open, read or decode is caught and printed, and the task returns
			// null.
			try {
				InputStream in = new URL(urldisplay).openStream();
				mIcon11 = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mIcon11;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the main thread; the progress bar is hidden whether or not the download
			// worked, and a null bitmap is passed on when it failed.
			progress.setVisibility(View.GONE);
			bmImage.setPictureBitmap(result);
		}
	}
}
