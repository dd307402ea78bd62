/*
 * Edits the stored user's name, email or password, or asks for a password reset, chosen by the
 * type argument that AccountActivity passes in. setType fixes the mode and visible inputs when the
 * view is built. onClick checks the input for that mode before UpdateRequestTask or fogotPassTask
 * posts to EntitesController. On success the callback updates the stored user and asks the host
 * activity to open INFO or LOGIN with an alert message id; on failure it shows an alert chosen
 * from the HTTP code.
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

import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.User;
import com.rennobex.mc.entities.EntitesController;
import com.rennobex.mc.entities.UserInfo;
import com.rennobex.mc.utils.Utility;

import java.util.HashMap;

import org.apache.http.HttpStatus;

public class AccountChangeFragment extends Fragment implements View.OnClickListener {

	/**
	 * Modes read from the "type" argument; AccountActivity also checks for FORGOT to decide where
	 * back leads.
	 */
	public static final int NAME = 0;
	public static final int EMAIL = 1;
	public static final int PASS = 2;
	public static final int FORGOT = 3;

	private EditText name;
	private EditText email;
	private EditText expass;
	private EditText newpass;
	private EditText confpass;
	private TextView logtitle;
	private TextView fogtext;
	private Button accept;
	private int curentType = NAME;
	/**
	 * Loaded from McApplication in onResume; its email and password are sent as credentials with
	 * every update.
	 */
	private User user;


	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.account_change_fragment,
				container, false);


		logtitle = (TextView) view.findViewById(R.id.titleFragment);
		fogtext = (TextView) view.findViewById(R.id.fogpassText);
		name = (EditText) view.findViewById(R.id.eName);
		email = (EditText) view.findViewById(R.id.eEmail);
		expass = (EditText) view.findViewById(R.id.eExPass);
		newpass = (EditText) view.findViewById(R.id.eNewPass);
		confpass = (EditText) view.findViewById(R.id.eConfPass);
		accept = (Button) view.findViewById(R.id.btnAccept);
		accept.setOnClickListener(this);

		logtitle.setTypeface(McApplication.fontMedium);
		fogtext.setTypeface(McApplication.fontMedium);
		name.setTypeface(McApplication.fontMedium);
		email.setTypeface(McApplication.fontMedium);
		expass.setTypeface(McApplication.fontMedium);
		newpass.setTypeface(McApplication.fontMedium);
		confpass.setTypeface(McApplication.fontMedium);
		accept.setTypeface(McApplication.fontMedium);

		// runChangeFragment always puts "type" in the arguments; a missing key would read as 0,
		// which is NAME.
		setType(getArguments().getInt("type"));

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on each resume so the values saved by an earlier update are the ones used.
		user = McApplication.getCurrentUser();
	}

	@Override
	public void onClick(View v) {
		switch (curentType) {
		case NAME :
			UpdateRequestTask();
			break;
		case EMAIL :
			if(Utility.isValidEmail(email.getText())){ 
				UpdateRequestTask();
			}else{
				((AccountActivity) getActivity()).alertMessage(R.string.err_incorrect_email);
			}
			break;
		case PASS :
			// The old password is compared locally with the stored one before anything is sent;
			// the two new entries must then match and be non-empty.
			if(expass.getText().toString().equals(user.getPass())){
				if(newpass.getText().toString().equals(confpass.getText().toString())){
					if(newpass.getText().toString().length()>0){
						UpdateRequestTask();
					}else{
						((AccountActivity) getActivity()).alertMessage(R.string.err_pass_empty);
					}
				}else{
					((AccountActivity) getActivity()).alertMessage(R.string.err_dont_match_pass);
				}
			}else{
				((AccountActivity) getActivity()).alertMessage(R.string.err_incorrect_old_pass);
			}
			break;
		case FORGOT :
			if(Utility.isValidEmail(email.getText())){
				fogotPassTask();
			}else{
				((AccountActivity) getActivity()).alertMessage(R.string.err_incorrect_email);
			}
			break;
		}
	}

	/**
	 * Sets the mode that onClick and UpdateRequestTask read, and shows only the inputs that mode
	 * needs.
	 */
	private void setType(int type) {
		curentType = type;
		switch (type) {
		case NAME :
			name.setVisibility(View.VISIBLE);
			email.setVisibility(View.GONE);;
			expass.setVisibility(View.GONE);
			newpass.setVisibility(View.GONE);
			confpass.setVisibility(View.GONE);
			logtitle.setText(R.string.changename);
			break;
		case EMAIL :
			name.setVisibility(View.GONE);
			email.setVisibility(View.VISIBLE);;
			expass.setVisibility(View.GONE);
			newpass.setVisibility(View.GONE);
			confpass.setVisibility(View.GONE);
			logtitle.setText(R.string.changemail);
			break;
		case PASS :
			name.setVisibility(View.GONE);
			email.setVisibility(View.GONE);;
			expass.setVisibility(View.VISIBLE);
			newpass.setVisibility(View.VISIBLE);
			confpass.setVisibility(View.VISIBLE);
			logtitle.setText(R.string.changepass);
			break;
		case FORGOT :
			name.setVisibility(View.GONE);
			email.setVisibility(View.VISIBLE);;
			fogtext.setVisibility(View.VISIBLE);
			expass.setVisibility(View.GONE);
			newpass.setVisibility(View.GONE);
			confpass.setVisibility(View.GONE);
			logtitle.setText(R.string.fogpass);
			break;
		}
	}
/**
 * request to server for update user info
 */
	private void UpdateRequestTask() {
		McApplication.showWaitDialog(getActivity());
		
		HashMap<String, String> postData = new HashMap<String, String>();

		// Each update sends the current credentials plus one changed field under object[...].
		// FORGOT never reaches this method, because onClick sends it to fogotPassTask.
		postData.put("user", user.getEmail());
		postData.put("pass", user.getPass());
		
		switch (curentType) {
		case NAME :
			postData.put("object[name]", name.getText().toString());
			
			break;
		case EMAIL :
			postData.put("object[email]", email.getText().toString());
			
			break;
		case PASS :
			postData.put("object[password]", newpass.getText().toString());
			
			break;
		}
		
		EntitesController.updateUser(user.getId(),postData, new EntitesController.ResultListener<UserInfo>() {
			
			@Override
			public void onResult(UserInfo result, Exception error, int responseCode) {
				// The fragment may be detached by the time the request ends, so only the wait
				// dialog is closed.
				if (getActivity() == null) {
					McApplication.hideWaitDialog();
					return;
				}
				if(result != null){
					user.setId(result.getId());
					user.setEmail(result.getEmail());
					user.setFbuid(result.getFbuId());
					user.setName(result.getName());
					// The new password is stored only after the server accepts it, so later
					// requests use the right credentials.
					if(curentType == PASS) user.setPass(newpass.getText().toString());
					// The stored copy and the logged-in flag are saved before the screen switches
					// to INFO.
					McApplication.setUser(user,getActivity());
					McApplication.setIslogged(true,getActivity());	
				}else{
					switch (responseCode) {
					case HttpStatus.SC_BAD_REQUEST:
						((AccountActivity) getActivity()).alertMessage(R.string.err_400);
						break;
					case HttpStatus.SC_FORBIDDEN:
						((AccountActivity) getActivity()).alertMessage(R.string.err_403);
						break;
					default:
						((AccountActivity) getActivity()).alertMessage(R.string.err_internet);
					}
				}
				Log.i("AI", "CODE: "+responseCode);
				McApplication.hideWaitDialog();
				// A failed update stops here after its alert, leaving the form open for another
				// try.
				if (result == null) {
					return;
				}
				int alertMessageId = 0;
				// Only a successful update gets here. The message id stays 0 for any type other than
				// NAME, EMAIL or PASS. In that case INFO opens without args.
				switch (curentType) {
				case NAME :
					alertMessageId = R.string.alert_name_changed;
					break;
				case EMAIL :
					alertMessageId = R.string.alert_email_changed;
					break;
				case PASS :
					alertMessageId = R.string.alert_password_changed;
					break;
				}

				if (alertMessageId == 0) {
					((AccountActivity) getActivity()).runInfoFragment(AccountChangeFragment.this);					
				} else {
					Bundle args = new Bundle();
					args.putInt(AccountActivity.KEY_ALERT_MESSAGE_ID, alertMessageId);
					((AccountActivity) getActivity()).runInfoFragmentWithArgs(AccountChangeFragment.this,args);	
				}
			}
		});
	}
/**
 * request to server for reset user password
 */
	private void fogotPassTask() {
		McApplication.showWaitDialog(getActivity());
		HashMap<String, String> postData = new HashMap<String, String>();
		postData.put("email", email.getText().toString());
		// A reset sends only the typed email, without the stored credentials.
		EntitesController.resetUser(postData, new EntitesController.ResultListener<UserInfo>() {
			
			@Override
			public void onResult(UserInfo result, Exception error, int responseCode) {
				if (getActivity() == null) {
					McApplication.hideWaitDialog();
					return;
				}
				// 200 opens login with the sent message; 403 and any other code alert and leave the
				// form as it is.
				switch (responseCode) {
				case HttpStatus.SC_OK:
					Bundle args = new Bundle();
					args.putInt(AccountActivity.KEY_ALERT_MESSAGE_ID, R.string.alert_password_sended);
					((AccountActivity) getActivity()).runLoginFragmentWithArgs(AccountChangeFragment.this, args);
					break;
				case HttpStatus.SC_FORBIDDEN:
					((AccountActivity)getActivity()).alertMessage(R.string.err_403);
					break;
				default:
					((AccountActivity)getActivity()).alertMessage(R.string.err_internet);
					break;
				}
				McApplication.hideWaitDialog();
			}
		});
	}


}
