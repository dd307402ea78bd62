/*
 * Hosts the vouchers flow: a list fragment and a detail fragment share one container and are
 * swapped by setCurentFragment, with the menu or back button shown to match. onCreate loads the
 * help content behind a wait dialog and hands the parsed title and text to the help dialog. The
 * fragments call back to open the detail page, report claims, show timed alerts and track the
 * available voucher count. The claim flag and the voucher count together decide what back does on
 * the detail page.
 */
package com.rennobex.mc.vouchers;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.rennobex.mc.MainActivity;
import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.account.AccountActivity;
import com.rennobex.mc.entities.Generic;
import com.rennobex.mc.http_thread.DataManager;
import com.rennobex.mc.restaurant.FindRestMapActivity;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.urbanairship.UAirship;

public class VouchersActivity extends MainActivity implements View.OnClickListener{

	public static final int FIRST = 1;
	public static final int SECOND = 2;
	/**
	 * The value is kept while the activity lives, and onResume re-applies it, so the screen comes
	 * back on the page it left.
	 */
	private int curentFragment = FIRST;
	private VouchersFirstFragment firstFragment;
	private VouchersSecondFragment secondFragment;
	private ActionBar ab;
	private Button menuBtn;
	private Button backBtn;
	private Button helpBtn;
	private int totalVouchersAvailable;
	private CountDownTimer timer;
	private DialogFragment dlgHelp;
	private String helpTitle;
	/**
	 * Both stay null unless the help content splits into two parts; while they are null, the
	 * dialog uses its own defaults.
	 */
	private String helpText;
	/**
	 * Set by setIsClaimed and cleared when the claim is reset by back, the back button or the
	 * timer.
	 */
	private boolean isClaimed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_container);
		
		ab = getSupportActionBar();
		initButtons();
		
		
		dlgHelp = new VoucherHelpDialog();
		// Both fragments are created once here, so every page switch reuses the same two
		// instances.
		firstFragment = new VouchersFirstFragment();
		secondFragment = new VouchersSecondFragment();  
		
		McApplication.showWaitDialog(this);
		DataManager.getGeneric(this, "12", new Handler(){
			
			@Override
		    public void handleMessage(Message msg) {
				
				Generic result = (Generic) msg.obj;

				if (result != null){
					
					// Only a non-null result updates the dialog, but the wait dialog is hidden in
					// either case.
					parseResponse(result.getContent());
					
					((VoucherHelpDialog) dlgHelp).setHelpText(helpText);
					((VoucherHelpDialog) dlgHelp).setHelpTitle(helpTitle);
					
				}

				McApplication.hideWaitDialog();
		    }
			
		});
		
		
	}
	
	// Content is the help title and the help text separated by a blank line
	private void parseResponse(String content) {
		
		// Limit 2 splits at the first blank line only. Example: "Title\r\n\r\nPart A\r\n\r\nPart
		// B" gives the title "Title" and the text "Part A\r\n\r\nPart B". With no CRLF blank line,
		// the array has one element and neither field changes.
		String[] result = content.split("\\r\\n\\r\\n",2);
		
		if(result.length == 2)
		{
			helpTitle = result[0];
			helpText = result[1];
		}
		
	}

	private void initButtons(){
		
		menuBtn = (Button) findViewById(R.id.menubtn);
		
		backBtn = (Button) findViewById(R.id.backbtn);
		backBtn.setOnClickListener(this);
		
		helpBtn = (Button) findViewById(R.id.optionbtn);
		helpBtn.setVisibility(View.VISIBLE);
		helpBtn.setText(getString(R.string.help));
		helpBtn.setOnClickListener(this);
		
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
		
		FlurryAgent.onEndSession(this);
		UAirship.shared().getAnalytics().activityStopped(this);
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	public void onResume() {
	  super.onResume();
	  McApplication.setCurentActivityId("5");
	  setCurentFragment(curentFragment);
	}
	
	private void setCurentFragment(int num){
		
		curentFragment = num;

		switch (curentFragment) {
		case FIRST:
			// The other fragment is detached and the target attached within one transaction, which
			// lets the same instances be shown again on each switch.
			getSupportFragmentManager().beginTransaction().detach(secondFragment).replace(R.id.fragmentContainer, firstFragment).attach(firstFragment).commit();
			menuBtn.setVisibility(View.VISIBLE);
			backBtn.setVisibility(View.INVISIBLE);
			break;
		case SECOND:
			getSupportFragmentManager().beginTransaction().detach(firstFragment).replace(R.id.fragmentContainer, secondFragment).attach(secondFragment).commit();
			menuBtn.setVisibility(View.INVISIBLE);
			backBtn.setVisibility(View.VISIBLE);
			break;
		}
		
		// Runs the commit at once, so callers such as runSecondFragment find the new page in place
		// when this returns.
		getSupportFragmentManager().executePendingTransactions();
		
	}

	public void runSecondFragment(String rid , String vid) {
		secondFragment.setVoucherId(vid);
		secondFragment.setRestId(rid);
		setCurentFragment(SECOND);
	}

	public void runAccount() {
		Intent intent = new Intent(this, AccountActivity.class);
		intent.putExtra("returnActivityId", 5);
		startActivity(intent);
		this.finish();
		
	}

	public void setIsClaimed() {
		isClaimed = true;
	}
	
	@Override
	public void onBackPressed() {
		switch (curentFragment) {
		case SECOND:
			// With no vouchers left or no claim pending, back returns to the list. Otherwise it
			// only clears the claim and stays on the detail page.
			if(getTotalVouchersAvailable() == 0 || !isClaimed){
				setCurentFragment(FIRST);
			}else{
				cancelTimer();
				secondFragment.resetClaimed();
				isClaimed = false;
			}
			break;
		default:
			super.onBackPressed();
			break;
		}
	}
	

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.backbtn:
			// The on-screen back button does nothing on the list page, where it is hidden.
			switch (curentFragment) {
			case SECOND:
				if(getTotalVouchersAvailable() == 0 || !isClaimed){
					setCurentFragment(FIRST);
				}else{
					cancelTimer();
					secondFragment.resetClaimed();
					isClaimed = false;
				}
				break;
			}
			break;
			
		case R.id.optionbtn:
		
			// Run at once, so a second quick tap sees the dialog added and does not add it again.
			if (!dlgHelp.isAdded()) {
				dlgHelp.show(getSupportFragmentManager(), "dlgHelp");
				getSupportFragmentManager().executePendingTransactions();
			}
			break;
			
		case R.id.imageBlueArrowMask: 
			
			Intent intent = new Intent(VouchersActivity.this, FindRestMapActivity.class);
			intent.putExtra("request_restaurant_id", true);
			startActivityForResult(intent,1);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, and the list fragment always receives the restaurant
		// id.
		if(data != null && resultCode != RESULT_CANCELED){
			switch (curentFragment) {
			case FIRST:
				firstFragment.setRestId(data.getStringExtra("restaurant_id"));
				break;
			case SECOND:
				firstFragment.setRestId(data.getStringExtra("restaurant_id"));
				secondFragment.setRestId(data.getStringExtra("restaurant_id"));
				secondFragment.setVoucherId(data.getStringExtra("voucher_id"));
				break;
			}
		}	
	}
	
	public void cancelTimer(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		
	}
	
	/**
	 * Replaces any pending timer, then after 2 seconds clears the claim, but only if the detail
	 * page is still shown and still claimed, so a reset already done by back is not repeated.
	 */
	public void resetClaimedByTimer() {
		cancelTimer();
		timer = new CountDownTimer(2000, 1000) {
			
			     public void onTick(long millisUntilFinished) {
			     }

			     public void onFinish() {
			    	 if(curentFragment == SECOND && isClaimed){
			    		 if(secondFragment != null){
			    			 secondFragment.resetClaimed();
			    			 isClaimed = false;
			    		 }
			    	 }
					 
			     }
		}.start();
	}
	
	public void alertMessage(int msgres){
		// Visibilities are saved because the alert layout replaces the action bar view and its
		// buttons.
		int stateM = menuBtn.getVisibility();
		int stateB = backBtn.getVisibility();
		int stateH = helpBtn.getVisibility();
		ab.setCustomView(R.layout.alert);
		TextView errmsg = (TextView) findViewById(R.id.regmessage);
		errmsg.setText(msgres);
		errmsg.setTypeface(McApplication.fontMedium);
		// The alert stays for 4 seconds. This timer is not kept in a field, so cancelTimer does
		// not stop it.
		new CountDownTimer(4000, 1000) {
			
			     public void onTick(long millisUntilFinished) {
			     }

			     public void onFinish() {
			    	 ab.setCustomView(R.layout.actionbar);
			    	 // The restored layout has new button views, so they are looked up again
			    	 // before the saved visibilities are applied; this also re-registers the click
			    	 // listeners.
			    	 initButtons();
			    	 menuBtn.setVisibility(stateM);
			    	 backBtn.setVisibility(stateB);
			    	 helpBtn.setVisibility(stateH);
			     }
		}.start();
	}

	public void setTotalVouchersAvailable(int totalVouchersAvailable) {
		this.totalVouchersAvailable = totalVouchersAvailable;
	}

	public int getTotalVouchersAvailable() {
		return totalVouchersAvailable;
	}

	/**
	 * Returns the count after decrementing, for example 3 gives 2. There is no lower bound, so 0
	 * gives -1.
	 */
	public int decreaseTotalVouchersAvailable() {
		return --totalVouchersAvailable;
	}
}
