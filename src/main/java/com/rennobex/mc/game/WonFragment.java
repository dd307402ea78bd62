/*
 * Shows the gift-won screen with a background image fetched from a server path supplied by the
 * hosting GameActivity, plus Yes and No buttons handled by one click listener. Accepting records
 * step 3 under "curr_step" in the default SharedPreferences, the same key that VoucherFragment
 * resets, and moves the activity to VOUCHER. Declining goes through a confirmation dialog. Its
 * decline button sends a return request for the activity's gift instance id, and the reply is
 * handled later: on success the step is reset and the activity shows THANKS.
 */
package com.rennobex.mc.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.entities.EntitesController;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.HttpStatus;

public class WonFragment extends Fragment implements View.OnClickListener {
	
	ImageView imgBg;
	
	@Override
	public View onCreateView (	LayoutInflater inflater, 
			ViewGroup container, 
			Bundle savedInstanceState){
		View view= inflater.inflate(R.layout.icespy_won_fragment,null);
		
		imgBg=(ImageView)view.findViewById(R.id.imageBg);
	
		
		Button btnYes=(Button)view.findViewById(R.id.buttonYes);
		btnYes.setTypeface(McApplication.fontMedium);
		btnYes.setOnClickListener(this);
		Button btnNO=(Button)view.findViewById(R.id.buttonNo);
		btnNO.setTypeface(McApplication.fontMedium);
		btnNO.setOnClickListener(this);
		// The download goes through the private AsyncTask below, so creating the view is not held
		// up by the network.
		String url="https://app.gameserver.example/"+((GameActivity)getActivity()).getScraping_img_url();
		new DownloadImageTask(imgBg).execute(url);
		
		return view;
	}




	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		   ImageView bmImage;

		   public DownloadImageTask(ImageView bmImage) {
		       this.bmImage = bmImage;
		   }

		   /**
		    * Any exception while opening or decoding is logged, with String.valueOf turning a null
		    * message into the text null, and the task then returns null.
		    */
		   protected Bitmap doInBackground(String... urls) {
		       String urldisplay = urls[0];
		       Bitmap mIcon11 = null;
		       try {
		           InputStream in = new URL(urldisplay).openStream();
		           mIcon11 = BitmapFactory.decodeStream(in);
		           in.close();
		       } catch (Exception e) {
		           Log.e("Error", String.valueOf(e.getMessage()));
		           e.printStackTrace();
		       }
		       return mIcon11;
		   }

		   /**
		    * Runs on the UI thread and hands the bitmap, or null after a failure, to the ImageView
		    * given at construction.
		    */
		   protected void onPostExecute(Bitmap result) {
		       bmImage.setImageBitmap(result);
		   }
	}




	@Override
	public void onClick(View v) {
		// Keeping the gift stores step 3 before switching to fragment VOUCHER. Declining first asks
		// for confirmation.
		if (v.getId() == R.id.buttonYes ){
			
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			SharedPreferences.Editor mEditor = mPrefs.edit();

			// commit writes synchronously, so the step is stored before the fragment switch
			// starts.
			mEditor.putInt("curr_step", 3).commit();
			((GameActivity)getActivity()).setCurentFragment(GameActivity.VOUCHER,this);

		}
		else
		{
			// Any click that is not on buttonYes lands here; in this layout only buttonNo also
			// uses this listener.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

			// set title
			alertDialogBuilder.setTitle("ARE YOU SURE?");

			// set dialog message
			alertDialogBuilder
				.setMessage("You can decline this gift and try again for another one in 24 hours.")
				.setCancelable(false)
				.setPositiveButton("I'll keep it",new DialogInterface.OnClickListener() {
				// Keeping the gift only closes the dialog; nothing is sent or stored.
				public void onClick(DialogInterface dialog,int id) {
					// if this button is clicked, keep the gift
					// and close the dialog box
					dialog.cancel();
				
				
				}})
				.setNegativeButton("I'll decline",new DialogInterface.OnClickListener() {
					// The decline is posted for the current gift instance. Only response code 200
					// resets the step to 0 and shows fragment THANKS. Any other code shows the network
					// error dialog.
					public void onClick(DialogInterface dialog,int id) {
						// if this button is clicked, return the gift
						// and close the dialog box
						HashMap<String, String> postData = new HashMap<String, String>();
						// The reply may come after the screen is left; the step is still reset.
						final Context context = getActivity().getApplicationContext();
						
						// The request is only started here; its reply arrives later through the
						// ResultListener.
						EntitesController.postReturnGift(
								((GameActivity)getActivity()).getGift_instance_id(),
								postData,
								new EntitesController.ResultListener<String>(){
									@Override
									public void onResult(String result,
											Exception error, int responseCode) {
										if(responseCode==HttpStatus.SC_OK){
											SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
											SharedPreferences.Editor mEditor = mPrefs.edit();

											mEditor.putInt("curr_step", 0).commit();
											// The switch to THANKS only happens if the fragment is
											// still attached; the preference write above happens
											// either way.
											if (getActivity() != null)
												((GameActivity)getActivity()).setCurentFragment(GameActivity.THANKS,WonFragment.this);
										}
										else{
				     					McApplication.showNetworkErrorDialog(getActivity(), R.string.dlg_message_network_error, new DialogInterface.OnClickListener() {
				     						public void onClick(DialogInterface dialog, int which) {
				     							// do nothing
				     						}
				     					});
										}
										// The wait dialog is hidden whatever the response code.
										McApplication.hideWaitDialog();
										
									}
								
								});					
								
								
						

						
							// The confirmation dialog closes right after the request is sent,
							// without waiting for the reply.
							dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
		}
		
	}

}
