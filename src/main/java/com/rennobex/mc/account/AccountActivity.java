/*
 * Hosts the six account screens in one container, keeping a single instance of each fragment and
 * switching between them by index. Fragments call the public run methods, and each of them goes
 * through setCurentFragment. That method records the index, clears the forgot flag when leaving
 * CHANGE, swaps the container content and chooses whether the menu or the back button shows.
 * curentFragment and forgot then drive the on-screen back button, the system back key and
 * alertMessage, which swaps the action bar view for a timed alert and then restores it.
 */
package com.rennobex.mc.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.rennobex.mc.MainActivity;
import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.urbanairship.UAirship;

public class AccountActivity extends MainActivity implements View.OnClickListener{
	
	public static final String KEY_RETURN_ACTIVITY_ID = "returnActivityId";
	/**
	 * Bundle key for a string resource id that INFO or LOGIN receives to report the outcome of an
	 * action.
	 */
	public static final String KEY_ALERT_MESSAGE_ID = "alertMessageText";
	
	/**
	 * These values index arrayFragment and are stored in curentFragment, so they must stay
	 * distinct and within 0 to 5.
	 */
	public static final int CHANGE = 0;
	public static final int CREATE = 1;
	public static final int INFO = 2;
	public static final int LOGIN = 3;
	public static final int POLICY = 4;
	public static final int SUCCESS = 5;
	
	private Fragment[] arrayFragment;
	private AccountLoginFragment loginFragment;
	private AccountInfoFragment infoFragment;
	private AccountChangeFragment changeFragment;
	private AccountCreateFragment createFragment;
	private AccountPrivacyPolicyFragment policyFragment;
	private AccountSuccessFragment successFragment;
	private Button menuBtn;
	private Button backBtn;
	private ActionBar ab;

	/**
	 * Starts at LOGIN so the first onResume already has a valid index into arrayFragment.
	 */
	private int curentFragment = LOGIN;
	/**
	 * True only while CHANGE was opened in FORGOT mode; it makes back from CHANGE go to LOGIN
	 * instead of INFO.
	 */
	private boolean forgot = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_container);

		// INVISIBLE hides the options button but keeps its space in the bar layout.
		findViewById(R.id.optionbtn).setVisibility(View.INVISIBLE);

		menuBtn = (Button)findViewById(R.id.menubtn);
		backBtn = (Button)findViewById(R.id.backbtn);
	    ab = getSupportActionBar();
	    
		backBtn.setTypeface(McApplication.fontMedium);
		backBtn.setOnClickListener(this);

		// Each fragment is built once here and reused on every switch, so arguments given to it
		// stay with that instance.
		changeFragment = new AccountChangeFragment();
		createFragment = new AccountCreateFragment();
		infoFragment = new AccountInfoFragment();
		loginFragment = new AccountLoginFragment();
		policyFragment = new AccountPrivacyPolicyFragment();
		successFragment = new AccountSuccessFragment();

		// Six slots, one for each index constant from CHANGE (0) to SUCCESS (5).
		arrayFragment = new Fragment[6];
		arrayFragment[CHANGE] = changeFragment;
		arrayFragment[CREATE] = createFragment;
		arrayFragment[INFO] = infoFragment;
		arrayFragment[LOGIN] = loginFragment;
		arrayFragment[POLICY] = policyFragment;
		arrayFragment[SUCCESS] = successFragment;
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Every activity result is also handed to the active Facebook session so it can process
	    // it.
	    Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	  
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		McApplication.setCurentActivityId("8");
		// Each resume resets the screen to INFO when logged in or LOGIN otherwise, so a sub-screen
		// left open before pausing is not restored.
		if(McApplication.getIslogged()){
			setCurentFragment(INFO,null,arrayFragment[curentFragment]);
			
		}else{
			setCurentFragment(LOGIN,null,arrayFragment[curentFragment]);
		}
	}
	
	/**
	 * Stores num, replaces the container content with that screen's fragment and sets button
	 * visibility: back for CHANGE, CREATE, POLICY and SUCCESS, menu for INFO and LOGIN. CHANGE
	 * always takes args, even null, while INFO and LOGIN keep their earlier args when args is
	 * null. An unknown num still commits an empty transaction and leaves curentFragment set to it.
	 */
	private void setCurentFragment(int num, Bundle args,Fragment previousFragment) {
		
		curentFragment = num;
		// runChangeFragment sets forgot before calling here, so this check keeps it true for
		// CHANGE and clears it for any other screen.
		if(curentFragment != CHANGE){
			forgot = false;
		}
        FragmentManager fManager = getSupportFragmentManager();
        FragmentTransaction fTrans = fManager.beginTransaction();
        switch (num) {
        case CHANGE :
            changeFragment.setArguments(args);
            fTrans.replace(R.id.fragmentContainer, changeFragment);
            menuBtn.setVisibility(View.INVISIBLE);;
            backBtn.setVisibility(View.VISIBLE);
            break;
        case CREATE :
            fTrans.replace(R.id.fragmentContainer, createFragment);
            menuBtn.setVisibility(View.INVISIBLE);;
            backBtn.setVisibility(View.VISIBLE);
            break;
        case INFO :
        	if(args != null){
        		infoFragment.setArguments(args);
        	}
            fTrans.replace(R.id.fragmentContainer, infoFragment);
            menuBtn.setVisibility(View.VISIBLE);
            backBtn.setVisibility(View.INVISIBLE);
            break;
        case LOGIN :
        	if(args != null){
        		loginFragment.setArguments(args);
        	}
        	fTrans.replace(R.id.fragmentContainer, loginFragment);
        	menuBtn.setVisibility(View.VISIBLE);
        	backBtn.setVisibility(View.INVISIBLE);
        	break;
        case POLICY :
        	fTrans.replace(R.id.fragmentContainer, policyFragment);
        	menuBtn.setVisibility(View.INVISIBLE);
        	backBtn.setVisibility(View.VISIBLE);
        	break;
        case SUCCESS :
        	fTrans.replace(R.id.fragmentContainer, successFragment);
        	menuBtn.setVisibility(View.INVISIBLE);
        	backBtn.setVisibility(View.VISIBLE);
        	break;
        default :
            break;
        }
        fTrans.commit();
        // Runs the commit at once, so the new fragment is in place when this method returns.
        fManager.executePendingTransactions();
    }
	    
	public void runChangeFragment(int value, Fragment previousFragment) {
		Bundle args = new Bundle();
		// Example: value FORGOT (3) sets forgot, puts type 3 in args and opens CHANGE, from which
		// back then leads to LOGIN.
		if(value == AccountChangeFragment.FORGOT){
			forgot = true;
		}
		args.putInt("type", value);
		setCurentFragment(CHANGE, args,previousFragment);
	}
	
	public void runInfoFragment(Fragment previousFragment) {
		setCurentFragment(INFO,null, previousFragment);
	}
	
	public void runInfoFragmentWithArgs( Fragment previousFragment,Bundle args) {
		setCurentFragment(INFO,args, previousFragment);
	}
	
	public void runLoginFragment(Fragment previousFragment) {
		setCurentFragment(LOGIN,null, previousFragment);
	}
	
	public void runLoginFragmentWithArgs(Fragment previousFragment,Bundle args) {
		setCurentFragment(LOGIN,args, previousFragment);
	}
	
	public void runCreateFragment(Fragment previousFragment) {
		setCurentFragment(CREATE,null, previousFragment);
	}
	
	public void runPolicyFragment(Fragment previousFragment) {
		setCurentFragment(POLICY,null, previousFragment);
	}
	
	public void runSuccessFragment(Fragment previousFragment) {
		setCurentFragment(SUCCESS,null, previousFragment);
	}
	
	
	/**
	 * Shows msgres in a custom action bar view for a time that grows with the text length, then
	 * restores the normal bar and rebuilds its buttons for the current screen.
	 */
	public void alertMessage(int msgres) {
	    ab.setCustomView(R.layout.alert);
        TextView errmsg = (TextView) findViewById(R.id.regmessage);
        errmsg.setText(msgres);
        errmsg.setTypeface(McApplication.fontMedium);
        
        // show the alert longer for longer messages
        String messageText = getResources().getString(msgres);
        // Integer division gives a 3 s base plus 1 s for each full 14 characters: 30 characters
        // give 30/14 = 2, so 5000 ms, and 13 characters give 3000 ms.
        int timeout = messageText.length()/14*1000+3000;
        
        new CountDownTimer(timeout, 1000) {
            public void onTick(long millisUntilFinished) {
            }
     
            public void onFinish() {
             	ab.setCustomView(R.layout.actionbar);
                // setCustomView inflated a new bar, so the button fields are fetched again and
                // their listeners set again.
                menuBtn = (Button)findViewById(R.id.menubtn);
                backBtn = (Button)findViewById(R.id.backbtn);
                backBtn.setOnClickListener(AccountActivity.this);
                menuBtn.setOnClickListener(new View.OnClickListener() {
            		public void onClick(View v) {
            			menu.toggle();
            		}
            	});
                // Same visibility rule as setCurentFragment, applied to whichever screen is
                // current when the timer ends.
                switch(curentFragment){
                case CHANGE :
                case CREATE:
                case POLICY:
                case SUCCESS :    
                	menuBtn.setVisibility(View.INVISIBLE);;
                    backBtn.setVisibility(View.VISIBLE);
                	break;
                default :
                	menuBtn.setVisibility(View.VISIBLE);
                    backBtn.setVisibility(View.INVISIBLE);
                	break;
                }
            }
        }.start();	
	}
	
	@Override
	public void onClick(View v) {
		// Back-button targets for each screen. INFO and LOGIN have no case because their back
		// button is hidden.
		switch (curentFragment) {
		case CHANGE :
			if(forgot){
				setCurentFragment(LOGIN,null, arrayFragment[curentFragment]);
			}else{
				setCurentFragment(INFO,null,arrayFragment[curentFragment]);
			}
			break;
		case CREATE :
			setCurentFragment(LOGIN,null, arrayFragment[curentFragment]);
			break;
		case POLICY:
		case SUCCESS :  
			// POLICY and SUCCESS return to INFO when a user is stored, otherwise to LOGIN.
			if(McApplication.getCurrentUser() !=null){
				setCurentFragment(INFO,null,arrayFragment[curentFragment]);
			}else{
				setCurentFragment(LOGIN,null, arrayFragment[curentFragment]);
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// POLICY is handled directly with the same rule as its back button.
		if(curentFragment == POLICY){
			if(McApplication.getCurrentUser() !=null){
				setCurentFragment(INFO,null,arrayFragment[curentFragment]);
			}else{
				setCurentFragment(LOGIN,null, arrayFragment[curentFragment]);
			}
		}else{
			// Only LOGIN and INFO let the system back key leave the activity. Other screens reuse
			// onClick through performClick, which works because onClick reads curentFragment.
			if(curentFragment == LOGIN || curentFragment == INFO){
				super.onBackPressed();
			}else{
				backBtn.performClick();
			}
		}
	}
	
}
