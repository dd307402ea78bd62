/*
 * Shows one help page image inside the pager. onCreateView reads the position set by
 * HelpPageAdapter and maps it to an id string. onActivityCreated, which the lifecycle runs
 * afterwards, measures the free screen area and asks DataManager for the Generic record with that
 * id. mIncomingHandler receives the record and has ImageLoaderManager fetch its image scaled to
 * the measured area. setImage then decodes the file into the ImageView and hides the progress bar.
 */
package com.rennobex.mc.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rennobex.mc.R;
import com.rennobex.mc.entities.Generic;
import com.rennobex.mc.http_thread.DataManager;
import com.rennobex.mc.service.ImageLoaderManager;
import com.rennobex.mc.utils.ImageFile;
import com.rennobex.mc.view.McProgressBar;

public class HelpPageFragment extends Fragment {
	public static final String PAGE_NUM = "PAGE_NUM";

	private McProgressBar progress;
	private ImageView img;
	private int mPage = -1;
	private String mPageIdString;
	private int widthFragment;
	private int heightFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mPage = getArguments().getInt(PAGE_NUM);
		View view = inflater.inflate(R.layout.icespy_promo_page_fragment, container, false);

		progress = (McProgressBar) view.findViewById(R.id.mcProgressBar1);

		img = (ImageView) view.findViewById(R.id.image);
		// Each pager position selects the id string requested later; any other position leaves it
		// null, so no request is made.
		switch (mPage) {
		case 0:
			mPageIdString = "22";
			break;
		case 1:
			mPageIdString = "23";
			break;
		case 2:
			mPageIdString = "24";
			break;
		case 3:
			mPageIdString = "11";
			break;

		default:
			break;
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// calculate device parameters
		DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displaymetrics);

		int heightAb = ((GameActivity) getActivity()).getSupportActionBar().getHeight();
		// The status bar is taken as 25 dp. With density 3, a 1920 px tall screen and a 168 px
		// action bar, the page area is 1920 - 168 - 75 = 1677 px tall.
		int statusBarHeight = Math.round(25 * displaymetrics.density);
		heightFragment = displaymetrics.heightPixels - heightAb - statusBarHeight;
		widthFragment = displaymetrics.widthPixels;

		if (mPageIdString != null) {
			progress.setVisibility(View.VISIBLE);
			// The reply comes back through mIncomingHandler, and the progress bar stays up until
			// an image is set.
			DataManager.getGeneric(getActivity(), mPageIdString, mIncomingHandler);
		}
	}

	private Handler mIncomingHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// A null result loads nothing and leaves the progress bar showing. A reply that arrives
			// after the pager has dropped this page is dropped too.
			Generic result = (Generic) msg.obj;
			if (result != null && getActivity() != null) {
				String imagePartUrl = result.getImageUrl();
				ImageLoaderManager.loadImage(getActivity(), 
						imagePartUrl, getLoaderManager(), IMAGE_LOADER,
						new ImageFile.OnImageLoad() {

							@Override
							public void onImageError() {
							}

							@Override
							public void onImageCorrectlyLoad(String path) {
								setImage(path);
							}
						}, ImageLoaderManager.SCALE_TYPE_PROMOTION, widthFragment, heightFragment);
			}
			return true;
		}
	});

	/**
	 * Loader id of the page image.
	 */
	private static final int IMAGE_LOADER = 1;

	/**
	 * Runs when the loader reports a finished file: decodes it at full size and replaces the
	 * spinner with the image.
	 */
	private void setImage(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		img.setImageBitmap(bitmap);
		progress.setVisibility(View.INVISIBLE);
	}
}
