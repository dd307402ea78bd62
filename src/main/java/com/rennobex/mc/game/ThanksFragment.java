/*
 * Builds the closing screen. The background is decoded from McApplication.pathImageThanks when it
 * is set; otherwise it is requested as Generic id 32 and loaded through processImg with loader id
 * 32. The button leaves the game for VouchersActivity.
 */
package com.rennobex.mc.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.entities.Generic;
import com.rennobex.mc.http_thread.DataManager;
import com.rennobex.mc.service.ImageLoaderManager;
import com.rennobex.mc.utils.ImageFile;
import com.rennobex.mc.vouchers.VouchersActivity;

public class ThanksFragment extends Fragment implements View.OnClickListener {

	ImageView imgBg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.icespy_thanks_fragment, null);
		imgBg = (ImageView) view.findViewById(R.id.imageBg);

		Button btnVouchers = (Button) view.findViewById(R.id.buttonVouchers);
		btnVouchers.setTypeface(McApplication.fontMedium);
		btnVouchers.setOnClickListener(this);

		if (McApplication.pathImageThanks != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(McApplication.pathImageThanks);
			imgBg.setImageBitmap(bitmap);
		} else {
			// A Handler with no looper argument binds to the thread running onCreateView; a null
			// result leaves the background empty.
			DataManager.getGeneric(getActivity(), "32", new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Generic result = (Generic) msg.obj;
					if (result != null) {
						processImg(result.getImageUrl(), 32); 
					}
				};
			});
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), VouchersActivity.class);
		// The current activity id is set before the start, and this activity finishes, so back
		// navigation does not return to the game.
		McApplication.setCurentActivityId("5");
		startActivity(intent);
		getActivity().finish();
	}

	private void processImg(String imagePartUrl, int num) {
		// Guards against a reply that arrives after the fragment has lost its activity.
		if (getActivity() != null)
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
