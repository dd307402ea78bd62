/*
 * Shows a dialog whose only action sends the user to the account screen. The button starts
 * AccountActivity with a return id extra, dismisses the dialog and finishes the host activity. The
 * dialog cannot be dismissed by touching outside it or by the back key, so the button is the only
 * way out.
 */
package com.rennobex.mc.vouchers;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rennobex.mc.R;
import com.rennobex.mc.account.AccountActivity;

public class VoucherLoginDialog extends DialogFragment implements View.OnClickListener{
	
	protected Typeface fontMed;
	private VouchersActivity vAct;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        fontMed = Typeface.createFromAsset(getActivity().getAssets(),"fonts/DINMedium.ttf");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
    	
       Dialog dialog = getDialog();
	   dialog.getWindow().setBackgroundDrawableResource(R.drawable.background_dialog);
	   dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
	   dialog.setCanceledOnTouchOutside(false);
	   setCancelable(false);
	   View v = inflater.inflate(R.layout.voucher_login_dialog, container,false);
	   Button btnLogin = (Button)v.findViewById(R.id.loginClaimDialogButton);
	   btnLogin.setTypeface(fontMed);
	   btnLogin.setOnClickListener(this);
	   
	   TextView textLodDialog = (TextView)v.findViewById(R.id.textLoginDialog1);
	   textLodDialog.setTypeface(fontMed);
	   
	   return v;
	   
    }

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), AccountActivity.class);
		// This is the same return id, 5, that VouchersActivity.runAccount passes.
		intent.putExtra("returnActivityId", 5);
		startActivity(intent);
		this.dismiss();
		// The host activity is finished so that it does not stay beneath the account screen.
		getActivity().finish();
		
	}

}
