/*
 * Shows a styled message with a button that calls Utility.setGPSStatus and then closes the screen,
 * while onStart and onStop open and close this activity's session in three analytics trackers.
 */
package com.rennobex.mc;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rennobex.mc.utils.Utility;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.urbanairship.UAirship;

public class ServiceInfoActivity extends MainActivity {
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.icespy_service_fragment);
        
        Typeface mFont = Typeface.createFromAsset(getAssets(), "fonts/DINMedium.ttf");
        TextView text = (TextView)findViewById(R.id.textMessage);
        text.setTypeface(mFont);
        
        Button servgps = (Button) findViewById(R.id.btnRunSettings);
        servgps.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		Utility.setGPSStatus(ServiceInfoActivity.this);
            	// finish runs as soon as setGPSStatus returns, so the screen closes in the same
            	// click.
            	finish();
            }
        });
        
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
		// Each stop call pairs with a start call in onStart, so add or remove trackers in both
		// places together.
		FlurryAgent.onEndSession(this);
        UAirship.shared().getAnalytics().activityStopped(this);
        EasyTracker.getInstance(this).activityStop(this);
        
	}
}
