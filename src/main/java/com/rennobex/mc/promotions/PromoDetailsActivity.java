/*
 * Hosts a single details fragment for a nutrition record passed in the launching intent, and
 * replaces the action bar with a custom view whose back button acts as Back. Lifecycle callbacks
 * start and stop the analytics sessions, record this screen as the current one in the application,
 * and clear the image loader's memory cache when the activity is destroyed.
 */
package com.rennobex.mc.promotions;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.entities.Nutritional;
import com.rennobex.mc.utils.NewImageLoader;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.urbanairship.UAirship;

public class PromoDetailsActivity extends SherlockFragmentActivity implements View.OnClickListener {

	private Button menuBtn;
	private Button backBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_container);

		// Added only on first creation; after a recreate the fragment manager restores the
		// existing fragment, so adding it again would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.fragmentContainer,
							PromoDetailsFragment.newInstance((Nutritional) getIntent().getSerializableExtra("nutrients"))).commit();
		}

		ActionBar ab = getSupportActionBar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		// This call sets the whole option mask, so only the custom-view flag stays on and the
		// earlier flags are replaced.
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setCustomView(R.layout.actionbar);

		menuBtn = (Button) findViewById(R.id.menubtn);
		backBtn = (Button) findViewById(R.id.backbtn);
		backBtn.setOnClickListener(this);
		// The menu button is hidden with INVISIBLE, which keeps its space in the bar; only the
		// back button gets a click action.
		backBtn.setVisibility(View.VISIBLE);
		menuBtn.setVisibility(View.INVISIBLE);

		backBtn.setTypeface(McApplication.fontMedium);

		System.gc();
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		UAirship.shared().getAnalytics().activityStarted(this);
		// Google analytics
		EasyTracker.getInstance(this).activityStart(this);

	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		UAirship.shared().getAnalytics().activityStopped(this);
		// Google analytics
		EasyTracker.getInstance(this).activityStop(this);

	}

	@Override
	protected void onResume() {
		// Records this screen as the current one under the id "1".
		McApplication.setCurentActivityId("1");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the image loader's in-memory cache once this screen is gone.
		NewImageLoader.getInstance(this).clearMemoryCache();
	}

	@Override
	public void onClick(View view) {
		// Any view registered here, which is only the back button, behaves like the system Back
		// key.
		onBackPressed();
	}

}
