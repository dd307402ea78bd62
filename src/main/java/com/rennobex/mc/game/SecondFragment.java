/*
 * Builds the start screen view, decoding the cached McApplication.pathImagePLAY when it is set.
 * Otherwise it requests Generic id 20 through DataManager. The handler passes the record's image
 * URL to processImg, which runs the image loader with loader id 20 and decodes the finished file
 * into the background ImageView.
 */
package com.rennobex.mc.game;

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

/**
 * Start screen: the background comes from a cached file path or else is fetched, and the button
 * moves the game to fragment GAME.
 */
public class SecondFragment extends Fragment implements View.OnClickListener {

	ImageView imgBg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.icespy_second_fragment, null);
		imgBg = (ImageView) view.findViewById(R.id.imageBg);

		Button btnLogin = (Button) view.findViewById(R.id.buttonLogin);
		btnLogin.setTypeface(McApplication.fontMedium);
		btnLogin.setOnClickListener(this);

		if (McApplication.pathImagePLAY != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(McApplication.pathImagePLAY);
			imgBg.setImageBitmap(bitmap);
		} else {
			// A Handler built without a looper binds to the thread running onCreateView, so the
			// reply is handled there.
			DataManager.getGeneric(getActivity(), "20", new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Generic result = (Generic) msg.obj;
					if (result != null) {
						processImg(result.getImageUrl(), 20); 
					}
				};
			});
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		((GameActivity) getActivity()).setCurentFragment(GameActivity.GAME, this);
	}

	private void processImg(String imagePartUrl, int num) {
		// Skipped once the fragment has no activity, since loadImage is handed both the activity
		// and this fragment's loader manager.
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
