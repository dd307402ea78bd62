/*
 * Shows a success message for four seconds and then asks the hosting AccountActivity to move on,
 * to the info screen when the user is logged in and to the login screen otherwise. The countdown
 * is created in onResume and cancelled in onPause, so time spent paused does not count toward the
 * delay.
 */
package com.rennobex.mc.account;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;

/**
 * The Class AccountSuccessFragment.
 */
public class AccountSuccessFragment extends Fragment {

	private CountDownTimer timer;

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root  = inflater.inflate(R.layout.account_success_fragment,container,false);
		TextView title = (TextView)root.findViewById(R.id.titleFragment);
		title.setTypeface(McApplication.fontMedium);
		TextView textContent = (TextView)root.findViewById(R.id.textContent);
		textContent.setTypeface(McApplication.fontMedium);
		
		return root;
	}	
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 4000 ms in total with 1000 ms ticks; the ticks do nothing and only onFinish matters.
		timer = new CountDownTimer(4000, 1000) {
		     public void onTick(long millisUntilFinished) {
		     }

		     public void onFinish() {
	    		   AccountActivity accountActivity = (AccountActivity)getActivity();
				   
		    	   // getActivity returns null once the fragment is detached, so the switch is
		    	   // skipped then.
		    	   if (accountActivity!=null) {
	    			   if (McApplication.getIslogged()) {
	    				   accountActivity.runInfoFragment(AccountSuccessFragment.this);
	    			   }else{
			    		   accountActivity.runLoginFragment(AccountSuccessFragment.this);
			    		   
	    			   }
		    	   }
		     }
	  }.start();
	}	

	@Override
	public void onPause() {
		super.onPause();
		// The wait starts again on the next resume.
		timer.cancel();
	}
}
