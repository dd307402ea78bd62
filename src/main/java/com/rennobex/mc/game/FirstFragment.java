/*
 * Start screen of the gift game in GameActivity, which must be the host because click results are
 * cast to it. It shows a background image, taken from a cached path or downloaded for generic
 * "21", and preloads the generic "25" image, whose path goes into McApplication.pathImageMASK_NEW.
 * On the login button it reads default SharedPreferences to decide the next fragment. If no game
 * is in progress and no gift was recorded in the last 24 hours, it asks the server whether a gift
 * is available, then claims it and saves the gift under the keys curr_step, gift_instance_id,
 * scraping_img_url, redeem_img_url and last_gift_date. Otherwise it resumes from the saved step.
 */
package com.rennobex.mc.game;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.entities.EntitesController;
import com.rennobex.mc.entities.Generic;
import com.rennobex.mc.entities.Gift;
import com.rennobex.mc.http_thread.DataManager;
import com.rennobex.mc.service.ImageLoaderManager;
import com.rennobex.mc.utils.ImageFile;

import java.util.Date;

public class FirstFragment extends Fragment implements View.OnClickListener {

	ImageView imgBg;
	SharedPreferences mPrefs;
	SharedPreferences.Editor mEditor;

	public FirstFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.icespy_first_fragment, null);
		imgBg = (ImageView) view.findViewById(R.id.imageBg);
		Button btnLogin = (Button) view.findViewById(R.id.buttonLogin);
		btnLogin.setTypeface(McApplication.fontMedium);
		btnLogin.setOnClickListener(this);
		// A cached file path is decoded straight from disk; otherwise the image is fetched, and 21
		// serves both as the generic key and as the loader id in processImg.
		if (McApplication.pathImageLOGIN != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(McApplication.pathImageLOGIN);
			imgBg.setImageBitmap(bitmap);
		} else {
			DataManager.getGeneric(getActivity(), "21", new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Generic result = (Generic) msg.obj;
					if (result != null) {
						processImg(result.getImageUrl(), 21);
					}
				}
			});
		}
		imgBg.setEnabled(true);

		// Fetched on every view creation; the loaded path is only stored in the static field, and
		// nothing here displays it.
		DataManager.getGeneric(getActivity(), "25", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Generic result = (Generic) msg.obj;
				// As in processImg, a reply that arrives after the fragment is detached is dropped.
				if (result != null && getActivity() != null) {
					ImageLoaderManager.loadImage(getActivity(), result.getImageUrl(), getLoaderManager(), 25,
							new ImageFile.OnImageLoad() {
								@Override
								public void onImageError() {
								}

								@Override
								public void onImageCorrectlyLoad(String path) {
									McApplication.pathImageMASK_NEW = path;
								}
							});
				}
			}
		});
		return view;
	}

	@Override
	public void onClick(View v) {
		imgBg.setEnabled(false);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// get from last date gift
		int hoursBetween = -1;
		long gift_date = mPrefs.getLong("last_gift_date", 0);
		if (gift_date != 0) {
			// calculate diff dates
			Date currDate = new Date();
			long d = currDate.getTime();
			long secs = (d - gift_date) / 1000;
			// The gap is cut to whole hours: a gift saved 30 hours ago gives 108000 seconds and
			// hoursBetween 30, while 24 hours 59 minutes gives 24.
			hoursBetween = (int) secs / 3600;
		}
		// end get from last date gift
		if (mPrefs.getInt("curr_step", 0) == 0 && (hoursBetween > 24 || hoursBetween == -1)) {
			// Two chained requests: availability first, then the claim only when the answer is
			// true.
			EntitesController.getGiftAvailability(getActivity().getApplicationContext(),
					new EntitesController.ResultListener<Boolean>() {
						@Override
						public void onResult(Boolean result, Exception error, int responseCode) {
							// A null availability result is treated as a network error, and
							// nothing is saved.
							if (result != null) {
								// Gift available
								if (result) {
									EntitesController.getGiftClaim(getActivity().getApplicationContext(),
											new EntitesController.ResultListener<Gift>() {
												@Override
												public void onResult(Gift result, Exception error, int responseCode) {
													if (result != null) {
														int giftID = result.getGift_instance_id();
														String scrappingImg = result.getScraping_img_url();
														String redeemImg = result.getRedeem_img_url();
														((GameActivity) getActivity()).setGift_instance_id(giftID);
														((GameActivity) getActivity())
																.setScraping_img_url(scrappingImg);
														((GameActivity) getActivity()).setRedeem_img_url(redeemImg);
														// save editor
														mEditor = mPrefs.edit();
														// Saving step 1 here means a later click skips the
														// server and takes the step-1 branch below, which
														// opens GAME, while this first pass opens PLAY.
														mEditor.putInt("curr_step", 1);
														mEditor.putInt("gift_instance_id", giftID);
														mEditor.putString("scraping_img_url", scrappingImg);
														mEditor.putString("redeem_img_url", redeemImg);
														// save curr date
														Date currDate = new Date();
														long d = currDate.getTime();
														// This timestamp starts the 24-hour window checked
														// at the top of onClick.
														mEditor.putLong("last_gift_date", d);
														// commit writes synchronously, so the saved step is
														// in place before the fragment changes.
														mEditor.commit();
														((GameActivity) getActivity()).setCurentFragment(
																GameActivity.PLAY, FirstFragment.this);
													} else {
														// Network error
														McApplication
																.showNetworkErrorDialog(getActivity(),
																		R.string.dlg_message_network_error,
																		new DialogInterface.OnClickListener() {
																			// Nothing runs when this button is pressed.
																			@Override
																			public void onClick(DialogInterface dialog,
																					int which) {
																			}
																		});
													}
													McApplication.hideWaitDialog();
												}
											});
								} else {
									// no gift
									((GameActivity) getActivity()).setCurentFragment(GameActivity.THANKS, FirstFragment.this);
								}
							} else {
								// Network error
								McApplication.showNetworkErrorDialog(getActivity(),
										R.string.dlg_message_network_error, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										});
							}
							McApplication.hideWaitDialog();
						}
					});
		} else {
			// go to step
			int currStep = mPrefs.getInt("curr_step", 0);
			// Each saved step restores the same gift fields from preferences and opens a different
			// fragment: step 1 opens GAME, step 2 opens WON, step 3 opens VOUCHER. Any other value
			// opens THANKS.
			if (currStep == 1) {
				((GameActivity) getActivity()).setGift_instance_id(mPrefs.getInt("gift_instance_id", 0));
				((GameActivity) getActivity()).setScraping_img_url(mPrefs.getString("scraping_img_url", ""));
				((GameActivity) getActivity()).setRedeem_img_url(mPrefs.getString("redeem_img_url", ""));
				((GameActivity) getActivity()).setCurentFragment(GameActivity.GAME, FirstFragment.this);
			} else if (currStep == 2) {
				((GameActivity) getActivity()).setGift_instance_id(mPrefs.getInt("gift_instance_id", 0));
				((GameActivity) getActivity()).setScraping_img_url(mPrefs.getString("scraping_img_url", ""));
				((GameActivity) getActivity()).setRedeem_img_url(mPrefs.getString("redeem_img_url", ""));
				((GameActivity) getActivity()).setCurentFragment(GameActivity.WON, FirstFragment.this);
			} else if (currStep == 3) {
				((GameActivity) getActivity()).setGift_instance_id(mPrefs.getInt("gift_instance_id", 0));
				((GameActivity) getActivity()).setScraping_img_url(mPrefs.getString("scraping_img_url", ""));
				((GameActivity) getActivity()).setRedeem_img_url(mPrefs.getString("redeem_img_url", ""));
				((GameActivity) getActivity()).setCurentFragment(GameActivity.VOUCHER, FirstFragment.this);
			} else {
				// no gift
				((GameActivity) getActivity()).setCurentFragment(GameActivity.THANKS,
						FirstFragment.this);
			}

		}
	}

	/**
	 * Load image from network
	 * 
	 * @param imagePartUrl
	 * @param num
	 */
	private void processImg(String imagePartUrl, int num) {
		// A reply that arrives after the fragment is detached is dropped; on a load error the
		// background stays as it was.
		if (getActivity() != null) {
			ImageLoaderManager.loadImage(getActivity(), imagePartUrl, getLoaderManager(), num, new ImageFile.OnImageLoad() {
				@Override
				public void onImageError() {
				}

				@Override
				public void onImageCorrectlyLoad(String path) {
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					imgBg.setImageBitmap(bitmap);
				}
			});
		}
	}
}
