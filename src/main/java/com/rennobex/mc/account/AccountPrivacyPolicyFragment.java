/*
 * Shows the privacy policy text, which it requests once when the fragment is created and places
 * into a text view whenever that view exists. The handler callback and the view setup can finish
 * in either order, so both go through the shared text field, and whichever runs second fills the
 * view.
 */
package com.rennobex.mc.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.entities.Generic;
import com.rennobex.mc.http_thread.DataManager;

/**
 * The Class AccountPrivacyPolicyFragment.
 */
public class AccountPrivacyPolicyFragment extends Fragment{

	
	/** The text policy. */
	private TextView textPolicy = null;
	
	/** The text. */
	private String text = null;

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The reply arrives on the handler; a null Generic leaves the text unchanged, so the view
		// stays empty.
		DataManager.getGeneric(getActivity(), "3", new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Generic generic = (Generic) msg.obj;
				if (generic!=null) {
					text = generic.getContent();
					// The reply may come before onCreateView has run, in which case only the field
					// is set.
					if (textPolicy!=null) {
						textPolicy.setText(text);
					}
				}
			};			
		});
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root  = inflater.inflate(R.layout.account_privacy_policy_fragment,container,false);
		TextView title = (TextView)root.findViewById(R.id.titleFragment);
		title.setTypeface(McApplication.fontMedium);
		textPolicy = (TextView)root.findViewById(R.id.policyContent);
		textPolicy.setTypeface(McApplication.fontMedium);
		// Covers content that arrived before the view was inflated.
		if (text!=null) {
			textPolicy.setText(text);
		}	
		return root;
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {	
		super.onResume();
		if (text!=null) {
			textPolicy.setText(text);
		}	
	}
	
}
