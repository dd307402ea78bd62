/*
 * Collects the registration form, checks it locally and posts it through
 * EntitesController.createUser. onClick tests name, email, matching passwords and the age toggle,
 * and calls createRequestTask only when every check passes. The callback opens SUCCESS in
 * AccountActivity or shows an alert chosen from the HTTP code. The text fields are emptied on
 * every resume, while the toggles keep their state.
 */
package com.rennobex.mc.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.User;
import com.rennobex.mc.entities.EntitesController;
import com.rennobex.mc.entities.UserInfo;
import com.rennobex.mc.utils.Utility;

import java.util.HashMap;

import org.apache.http.HttpStatus;

public class AccountCreateFragment extends Fragment implements
		View.OnClickListener {
	
	private EditText regname;
	private EditText regemail;
	private EditText regpass;
	private EditText regconfpass;
	private ToggleButton substoggle;
	private ToggleButton agetoggle;
	private Button register;
	
	private User user;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.account_create_fragment,
				container, false);
		
		((TextView)view.findViewById(R.id.titleFragment)).setTypeface(McApplication.fontMedium);
		((TextView)view.findViewById(R.id.textNews)).setTypeface(McApplication.fontMedium);
		((TextView)view.findViewById(R.id.textAge)).setTypeface(McApplication.fontMedium);
		
		regname = (EditText) view.findViewById(R.id.reg_fullname);
		regemail = (EditText) view.findViewById(R.id.reg_email);
		regpass = (EditText) view.findViewById(R.id.reg_password);
		regconfpass = (EditText) view.findViewById(R.id.repeat_password);
		substoggle = (ToggleButton) view.findViewById(R.id.subsCheckbox);
		agetoggle = (ToggleButton) view.findViewById(R.id.ageCheckbox);
		register = (Button) view.findViewById(R.id.btnRegister);
		register.setOnClickListener(this);
		regname.setTypeface(McApplication.fontMedium);
		regemail.setTypeface(McApplication.fontMedium);
		regpass.setTypeface(McApplication.fontMedium);
		regconfpass.setTypeface(McApplication.fontMedium);
		register.setTypeface(McApplication.fontMedium);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning to this screen always starts with empty text fields.
		clearFields();
	}
	
	private void clearFields() {
		regname.setText("");
		regemail.setText("");
		regpass.setText("");
		regconfpass.setText("");
	}
/**
 * check all user information before request to server 
 */
	@Override
	public void onClick(View v) {
		// passmatch is true only when both password entries are equal and non-empty.
		boolean passmatch = (regpass.getText().toString().equals(regconfpass.getText().toString())&
				regpass.getText().toString().length() != 0);
		
		// An empty name or email, or a password mismatch, all show the same err_pass alert; email
		// format and age are checked only after this passes.
		if((regname.getText().toString().length() != 0)&
			passmatch&
			(regemail.getText().toString().length() !=0)){
		
			if(Utility.isValidEmail(regemail.getText())){ 
				if(agetoggle.isChecked()){
					createRequestTask();
				}else{
					((AccountActivity) getActivity()).alertMessage(R.string.alert_low_18_years);
				}
			}else{
				((AccountActivity) getActivity()).alertMessage(R.string.err_incorrect_email);
			}
		}else{
			((AccountActivity) getActivity()).alertMessage(R.string.err_pass);
		}
	}
/**
 * request to server for Create user
 */
	private void createRequestTask() {
		McApplication.showWaitDialog(getActivity());
		user = new User();
		user.setPass(regpass.getText().toString());
		
		HashMap<String, String> postData = new HashMap<String, String>();
		
		postData.put("object[name]", regname.getText().toString());
		postData.put("object[email]", regemail.getText().toString());
		postData.put("object[password]", user.getPass());
		// Each toggle is sent as "1" or "0"; agever is always "1" here because onClick calls this
		// method only when the age toggle is checked.
		if(substoggle.isChecked()){
			postData.put("object[optin]", "1");
		}else{
			postData.put("object[optin]", "0");
		}
		if(agetoggle.isChecked()){
			postData.put("object[agever]", "1");
		}else{
			postData.put("object[agever]", "0");
		}
		
		EntitesController.createUser(postData, new EntitesController.ResultListener<UserInfo>() {
			
			@Override
			public void onResult(UserInfo result, Exception error,int responseCode) {
				// The fragment may have been detached while the request ran, so only the wait
				// dialog is closed.
				if (getActivity() == null) {
					McApplication.hideWaitDialog();
					return;
				}
				if(result != null){
					((AccountActivity) getActivity()).runSuccessFragment(AccountCreateFragment.this);
				}else{
					// A 400 code shows err_400, and any other failure code shows err_email_in_use.
					if(responseCode == HttpStatus.SC_BAD_REQUEST){
						((AccountActivity) getActivity()).alertMessage(R.string.err_400);
					}else{
						((AccountActivity) getActivity()).alertMessage(R.string.err_email_in_use);
					}
					Log.i("AI", "CODE: "+responseCode+" MES: "+error.getMessage());
				}
				// The dialog closes after both outcomes, once the screen switch or the alert has
				// started.
				McApplication.hideWaitDialog();
			}
		});
	}

	
}
