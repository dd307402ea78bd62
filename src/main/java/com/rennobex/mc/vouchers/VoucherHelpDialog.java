/*
 * Shows a frameless help dialog with a title, a message and one close button that dismisses it.
 * The title and message come from setHelpTitle and setHelpText if they were called before the view
 * is built, and otherwise from string resources. The host activity sets them only once its help
 * content arrives, so a dialog opened before that shows the defaults.
 */
package com.rennobex.mc.vouchers;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rennobex.mc.R;

public class VoucherHelpDialog extends DialogFragment implements View.OnClickListener{
	
	protected Typeface fontMed;
	private String helpTitle;
	private String helpText;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        fontMed = Typeface.createFromAsset(getActivity().getAssets(),"fonts/DINMedium.ttf");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
    	
	   getDialog().getWindow().setBackgroundDrawableResource(R.drawable.background_dialog_inset);
	   View voucherLayout = inflater.inflate(R.layout.voucher_help_dialog_fragment, container,false);
	   if(voucherLayout != null)
	   {

		   Button btnClose = (Button)voucherLayout.findViewById(R.id.btnRunSettings);
		   btnClose.setTypeface(fontMed);
		   btnClose.setOnClickListener(this);
		   
		   TextView title = (TextView)voucherLayout.findViewById(R.id.textMessage);
		   // A null title means no setter ran, so the resource string is used instead.
		   if(helpTitle == null){
			   title.setText(getString(R.string.vouchers_help_title));
		   }else{
			   title.setText(helpTitle);
		   }
		   title.setTypeface(fontMed);
		   
		   TextView text = (TextView)voucherLayout.findViewById(R.id.textHelp);
		   // Only the default message is parsed as HTML; text from setHelpText is shown as it is,
		   // including any markup.
		   if(helpText == null){
			   text.setText(Html.fromHtml(getString(R.string.vouchers_help_message)));
		   }else{
			   text.setText(helpText);
		   }
		   text.setTypeface(fontMed);
	   }
	   return voucherLayout;
	   
    }

    @Override
	public void onClick(View v) {
		 dismiss();
	}

	public void setHelpText(String helpText) {
		this.helpText = helpText;
	}

	public void setHelpTitle(String helpTitle) {
		this.helpTitle = helpTitle;
	}
    
}
