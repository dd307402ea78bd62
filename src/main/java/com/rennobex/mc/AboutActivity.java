/*
 * Shows one text page whose title and body come from DataManager.getGeneric requests, with the
 * variant picked by the int extra "abouttype". Each loading branch shows the shared wait dialog
 * before its request and hides it in the last handler of that branch. Type 1 chains two requests
 * and joins their texts, and type 2 also swaps the menu button for a back button. onResume
 * registers current activity id "11" for every type but 1, and onStart/onStop bracket the
 * analytics sessions.
 */
package com.rennobex.mc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rennobex.mc.entities.Generic;
import com.rennobex.mc.http_thread.DataManager;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.urbanairship.UAirship;

public class AboutActivity extends MainActivity {
	private TextView content;
	private TextView abttitle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_act);
		ViewGroup vg = (ViewGroup)findViewById(R.id.AboutCont);
		setFont(vg,McApplication.fontMedium);
		content = (TextView) findViewById(R.id.aboutContent);
		Button menubtn = (Button) findViewById(R.id.menubtn);
		Button backbtn = (Button) findViewById(R.id.backbtn);
		abttitle = (TextView) findViewById(R.id.abtTitle);
		// With no extras nothing is requested and the layout's own text stays; a type other than
		// 0, 1 or 2 does the same.
		Bundle extras = getIntent().getExtras();
		if (extras !=null) {
		    int value = extras.getInt("abouttype");
		    switch (value) {
		    
				case 0:
			     //set title and load text
					McApplication.showWaitDialog(this);
					DataManager.getGeneric(AboutActivity.this,"2", new Handler() {
			             public void handleMessage(Message msg) {
			                 	Generic result = (Generic) msg.obj;
			                 		if (result != null) {
			                 			content.setText(result.getContent());
						                abttitle.setText(result.getName());
			                 		}
			                 		// Runs whether or not a result arrived, so a failed request
			                 		// still dismisses the dialog.
			                 		McApplication.hideWaitDialog();
			             }
			         });
					break;
				case 1:
					//set title and load text from two requests
					abttitle.setText(R.string.privacy_and_cookie_policy);
					// The title is fixed here because the page joins two fetched texts; only their
					// contents are used.
					McApplication.showWaitDialog(this);
					DataManager.getGeneric(AboutActivity.this,"3", new Handler() {
			             public void handleMessage(Message msg) {
			                 	final Generic result = (Generic) msg.obj;
			                 		if (result != null) {
			                 			content.setText(result.getContent());
			                 		}
			                 		// Nested inside the first handler so the second text is
			                 		// appended only after the first is in place; the wait dialog
			                 		// stays up across both requests.
			                 		DataManager.getGeneric(AboutActivity.this,"36", new Handler() {
							             public void handleMessage(Message msg) {
							                 	Generic result = (Generic) msg.obj;
							                 		if (result != null) {
							                 			// Appends after a newline, e.g. "A" then "B" gives
							                 			// "A\nB"; if the first request returned null, the
							                 			// text is appended to whatever the view already
							                 			// held.
							                 			String curtext = content.getText().toString();
							                 			curtext = curtext + "\n" + result.getContent();
							                 			content.setText(curtext);
							                 		}
							                 		McApplication.hideWaitDialog();
							             } 
					        });
					             }
			                                     
			         });  
					break;
				case 2:
					//show back button instead of menu button
					menubtn.setVisibility(View.GONE);
					// This back button closes only this screen.
					backbtn.setVisibility(View.VISIBLE);
					backbtn.setOnClickListener(new View.OnClickListener() {	
						@Override
						public void onClick(View v) {
							finish();								
						}
					});
					McApplication.showWaitDialog(this);
					DataManager.getGeneric(AboutActivity.this,"3", new Handler() {
			             public void handleMessage(Message msg) {
			                 	Generic result = (Generic) msg.obj;
			                 		if (result != null) {
			                 			content.setText(result.getContent());
			                 			abttitle.setText(result.getName());
			                 		}
			                 		McApplication.hideWaitDialog();
			             }
			         });
					break;
				default:
					break;
		    }
	
		}
		
		
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Reads with default 0, so a launch without the extra still sets the id, though onCreate
		// loaded nothing for it.
		int value =getIntent().getIntExtra("abouttype", 0);
		if (value!=1) {
			McApplication.setCurentActivityId("11");			
		} 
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
}
