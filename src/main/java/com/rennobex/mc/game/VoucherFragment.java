/*
 * Presents the voucher redemption screen of the game flow. onCreateView downloads a background
 * image from a server path supplied by the hosting GameActivity, locks a TextOnTrackSwitch slider
 * in its checked state and hands a Handler to the application's ice voucher task. Any swipe
 * attempt on the slider reaches onChangeAttempted, which opens a confirmation dialog. Confirming
 * posts a redeem request for the activity's gift instance id; on HTTP 200 it resets the stored
 * "curr_step" preference to 0 and asks the activity to show THANKS. setCreatedSmoothie has to be
 * called before onCreateView, because the smoothie is read there when a new task is started.
 */
package com.rennobex.mc.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.entities.EntitesController;
import com.rennobex.mc.entities.SmoothieCreated;
import com.rennobex.mc.service.ImageLoaderManager;
import com.rennobex.mc.utils.ImageFile;
import com.rennobex.mc.view.TextOnTrackSwitch;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.HttpStatus;

public class VoucherFragment extends Fragment implements  TextOnTrackSwitch.OnChangeAttemptListener {
	
	private ImageView imgBg;
	private Handler handler;
	private static final int IMAGE_COUNTER = 13;
	private static final int IMAGE_SUCCESS = 14;
	private View layoutDownBar;
	private View containerDownBar;
	private McApplication app;
	
	private TextOnTrackSwitch slider;
	/**
	 * Set by setCreatedSmoothie; if that call never happens it stays null, and null is then handed
	 * to runNewIceTask.
	 */
	private SmoothieCreated curentSmoothie;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object is kept because the redeem callback later uses it as the
		// preferences context, and it stays valid even after the fragment is detached.
		app=(McApplication)getActivity().getApplication();
	}
	
	
	@Override
	public View onCreateView (	LayoutInflater inflater, 
			ViewGroup container, 
			Bundle savedInstanceState){
		View view= inflater.inflate(R.layout.icespy_voucher_fragment,null);
		
		layoutDownBar=view.findViewById(R.id.layoutDownBar);
		

		
		imgBg=(ImageView)view.findViewById(R.id.imageBg);
		// The relative image path from the activity is appended to the fixed server base. The
		// download runs on a background thread and fills imgBg when it finishes.
		String url="https://app.gameserver.example/"+((GameActivity)getActivity()).getRedeem_img_url();
		new DownloadImageTask(imgBg).execute(url);

		
		slider=(TextOnTrackSwitch)view.findViewById(R.id.slider);
		slider.toggle();
		slider.disableClick();
		slider.fixate(true);
		// Registering this fragment sends swipe attempts to onChangeAttempted, which opens the
		// redeem dialog.
		slider.setOnChangeAttemptListener(this);
	
		slider.setSwitchTypeface(McApplication.fontMedium);
	    slider.setTrackText("SWIPE TO REDEEM");
	    slider.setChecked(true);
	    slider.onUp(null);
	    
		// Messages from the ice voucher task are handled on the UI thread. A message with both
		// arg1 and arg2 equal to 0 changes nothing; any other message resets the track text and
		// redraws the slider.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if( (msg.arg1==0)&&(msg.arg2==0) ){
					
				}
				else {
					slider.setTrackText("SWIPE TO REDEEM");
					slider.invalidate();
				}
			}
		};
		
		// If the application reports an ice voucher already active, the handler is only registered
		// with it. Otherwise a new ice task is started with the current smoothie, the handler and
		// the application context.
		if(McApplication.isActiveIceVoucher()){
			app.setIceHandler(handler);
			}
		else
			app.runNewIceTask(curentSmoothie, handler, getActivity().getApplicationContext());
		
		return view;
	}

	public void setCreatedSmoothie(SmoothieCreated smoothie){
		curentSmoothie=smoothie;
		}
	
	@Override
	public void onChangeAttempted(boolean isChecked) {
		claimSmoothie();
	}

	private void claimSmoothie() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

			// set title
			alertDialogBuilder.setTitle("WARNING!");

			// set dialog message
			alertDialogBuilder
				.setMessage("This voucher must be redeemed at the counter in Northwind Diner before you place your order.")
				.setCancelable(false)
				.setPositiveButton("Yes, I'm here",new DialogInterface.OnClickListener() {
					
				public void onClick(DialogInterface dialog,int id) {
					HashMap<String, String> postData = new HashMap<String, String>();
					EntitesController.postRedeemGift(
							((GameActivity)getActivity()).getGift_instance_id(),
							postData,
							new EntitesController.ResultListener<String>(){

								@Override
								public void onResult(String result,
										Exception error, int responseCode) {
									// Only status 200 counts as success. Any other code shows the
									// network error dialog and leaves the stored step unchanged.
									if(responseCode==HttpStatus.SC_OK){
										SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(app);
										SharedPreferences.Editor mEditor = mPrefs.edit();

										// commit() writes the reset step before the switch to
										// fragment THANKS, which only a still attached fragment makes.
										mEditor.putInt("curr_step", 0).commit();
										if (getActivity() != null)
											((GameActivity)getActivity()).setCurentFragment(GameActivity.THANKS,VoucherFragment.this);
										}
									else{
				     					McApplication.showNetworkErrorDialog(getActivity(), R.string.dlg_message_network_error, new DialogInterface.OnClickListener() {
				     						public void onClick(DialogInterface dialog, int which) {
				     							// do nothing
				     						}
				     					});
									}
									// The wait dialog is hidden after both outcomes.
									McApplication.hideWaitDialog();
									
								}
						
					});
						}
				  })
				.setNegativeButton("Close",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// if this button is clicked, reset the slider
						// and close the dialog box
						slider.setChecked(true);
						slider.onUp(null);
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
		
	}
	
	private void processImg(String imagePartUrl,final  int num){

		 ImageLoaderManager. loadImage(getActivity(), 
				 imagePartUrl, 
				 getLoaderManager(), 
				 num,
				 new  ImageFile.OnImageLoad(){

					@Override
					public void onImageCorrectlyLoad(String path) {
						
						Bitmap bitmap = BitmapFactory.decodeFile(path);
						
						
						imgBg.setImageBitmap(bitmap);
					}

					@Override
					public void onImageError() {
						}
			 
		 });
	}
	
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		   ImageView bmImage;

		   public DownloadImageTask(ImageView bmImage) {
		       this.bmImage = bmImage;
		   }

		   /**
		    * Runs off the UI thread. Any failure to open or decode the URL is printed and yields
		    * null, which onPostExecute then receives.
		    */
		   protected Bitmap doInBackground(String... urls) {
		       String urldisplay = urls[0];
		       Bitmap mIcon11 = null;
		       try {
		           InputStream in = new URL(urldisplay).openStream();
		           mIcon11 = BitmapFactory.decodeStream(in);
		           in.close();
		       } catch (Exception e) {
		          e.printStackTrace();
		       }
		       return mIcon11;
		   }

		   /**
		    * Runs on the UI thread, which is why the ImageView is updated here rather than in
		    * doInBackground.
		    */
		   protected void onPostExecute(Bitmap result) {
			
			   bmImage.setImageBitmap(result);
		   }
	}
}
