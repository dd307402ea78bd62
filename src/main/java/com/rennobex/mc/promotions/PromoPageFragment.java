/*
 * Renders one promotion page: a background image, an optional sliding description drawer, and an
 * optional image button that opens an in-app screen or an external URI. onCreate gets the
 * promotion and computes the usable page size. onCreateView sets up the views and starts one
 * LoadImageTask per image. Each task checks a local image cache and then either applies the cached
 * file or downloads the image scaled to the page size.
 */
package com.rennobex.mc.promotions;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.rennobex.mc.AboutActivity;
import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.account.AccountActivity;
import com.rennobex.mc.entities.Promotion;
import com.rennobex.mc.food_menu.MenuActivity;
import com.rennobex.mc.game.GameActivity;
import com.rennobex.mc.help.HelpActivity;
import com.rennobex.mc.restaurant.FindRestMapActivity;
import com.rennobex.mc.service.ImageLoaderManager;
import com.rennobex.mc.utils.ImageFile;
import com.rennobex.mc.view.McProgressBar;
import com.rennobex.mc.vouchers.VouchersActivity;
import com.google.gson.Gson;

import java.util.Arrays;

public class PromoPageFragment extends Fragment {

	public static final String PAGE_NUM = "PAGE_NUM";
	private static final String KEY_ACTIVE_PROMOTION = "activePromotion";
	/**
	 * Handed to ImageLoaderManager with this fragment's LoaderManager, one per image on the page,
	 * and kept distinct so the background and button loads are told apart.
	 */
	private static final int IMAGE_LOADER = 1;
	private static final int BUTTON_LOADER = 2;

	/**
	 * Codes matched against the first in-app URI segment in RunObject; PROMOTIONS (3) has no case
	 * there.
	 */
	private static final int FOOD_MENU = 1;
	private static final int FIND_A_RESTAURANT = 2;
	private static final int PROMOTIONS = 3;
	private static final int VOUCHERS = 4;
	private static final int WIN_FESTIVE_PRIZES = 5;
	private static final int MY_ACCOUNT = 6;
	private static final int HELP_AND_FAQ = 7;
	private static final int ABOUT = 8;

	public static final String TARGET_ITEM = "target_item";

	private Promotion promotion;
	private int widthFragment;
	private int heightFragment;
	private McProgressBar progress;
	private ImageButton handle;

	public static PromoPageFragment newInstance(Promotion promotion) {
		PromoPageFragment fragment = new PromoPageFragment();

		Bundle args = new Bundle();
		args.putSerializable("promo", promotion);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			promotion = (Promotion) getArguments().getSerializable("promo");
		}

		DisplayMetrics displaymetrics = new DisplayMetrics();

		WindowManager windowManager = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displaymetrics);

		// The cast ties this fragment to PromotionsActivity as host; any other host throws
		// ClassCastException.
		int heightAb = ((PromotionsActivity) getActivity()).getSupportActionBar()
				.getHeight();

		// approximate status bar height
		int statusBarHeight = Math.round(25 * displaymetrics.density);

		// For example, a 1280 px tall screen at density 2.0 with a 96 px bar gives 1280 - 96 - 50
		// = 1134 px.
		heightFragment = displaymetrics.heightPixels - heightAb - statusBarHeight;
		widthFragment = displaymetrics.widthPixels;

		// Check for saved data
		if (promotion == null && savedInstanceState != null) {
			String activePromotionJson = savedInstanceState.getString(KEY_ACTIVE_PROMOTION);
			if (activePromotionJson != null) {
				promotion = new Gson().fromJson(activePromotionJson, Promotion.class);
			}
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (promotion != null) {
			outState.putString(KEY_ACTIVE_PROMOTION, new Gson().toJson(promotion));
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.promotions_fragment, container, false);
		if (view != null) {
			SlidingDrawer slidePanel = (SlidingDrawer) view.findViewById(R.id.slidingPanel);
			ImageView bg = (ImageView) view.findViewById(R.id.promoBg);
			TextView descr = (TextView) view.findViewById(R.id.promoDescr);
			descr.setTypeface(McApplication.fontMedium);
			descr.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.promotion_downbar_font));
			// The arguments are extra spacing and then a multiplier, so this adds 1.5 px per line
			// and keeps the normal height.
			descr.setLineSpacing(1.5f, 1.0f);
			LinearLayout panel = (LinearLayout) view.findViewById(R.id.controlLayout);
			TextView txt = (TextView) view.findViewById(R.id.txt);
			txt.setTypeface(McApplication.fontMedium);
			Button btn = (Button) view.findViewById(R.id.buttonPromo);
			btn.setTypeface(McApplication.fontMedium);
			progress = (McProgressBar) view.findViewById(R.id.mcProgressBar1);
			handle = (ImageButton) view.findViewById(R.id.promohandle);

			slidePanel.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
				@Override
				public void onDrawerOpened() {
					handle.setImageResource(R.drawable.ice_promoscreen_arrow_hide);
				}
			});
			slidePanel.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

				@Override
				public void onDrawerClosed() {
					handle.setImageResource(R.drawable.ice_promoscreen_arrow_bottom);

				}
			});

			if (promotion != null) {

				String tmpUrl;
				// The description fills both the drawer and the panel text; without one, the
				// drawer is hidden.
				tmpUrl = promotion.getDescr();
				if (!TextUtils.isEmpty(tmpUrl)) {
					descr.setText(tmpUrl);
					txt.setText(tmpUrl);
					slidePanel.setVisibility(View.VISIBLE);
				} else {
					slidePanel.setVisibility(View.GONE);
				}

				// With a cache hit, only the background task, whose disableProgress is true, hides
				// the bar; any downloaded image hides it on success or error.
				progress.setVisibility(View.VISIBLE);
				tmpUrl = promotion.getButtonImageUrl();
				// A button appears only with a button image; otherwise it is hidden, and the whole
				// panel stays only if there is a description.
				if (!TextUtils.isEmpty(tmpUrl)) {

					if (!TextUtils.isEmpty(promotion.getButtonText())) {
						btn.setText(promotion.getButtonText());
					}

					final String uri = promotion.getInappUri();
					Log.d("McD",
							promotion.getName() + " uri: "
									+ uri);
					// A null URI leaves the button visible but with no click action.
					if (uri != null) {
						// The first 16 characters are dropped and the rest is split on '/': the
						// first segment picks the screen and an optional second one goes out as
						// TARGET_ITEM.
						if (uri.contains("inmcdapp")) {
							String[] internalId = uri.substring(16).split("/");
							Log.d("McD", promotion.getName() + " uri-sub: " +
									Arrays.toString(internalId)
									);

							if (internalId.length >= 1) {
								btn.setOnClickListener(new RunObject(internalId));
							}
						} else {
							// Any other URI goes to the system with ACTION_VIEW, e.g. an http
							// address opens a browser.
							btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setData(Uri.parse(uri));
									startActivity(i);
								}
							});
						}
					}

					new LoadImageTask(btn, false, BUTTON_LOADER).execute(tmpUrl);

				} else {
					btn.setVisibility(View.GONE);
					if (TextUtils.isEmpty(promotion.getDescr())) {
						panel.setVisibility(View.GONE);
					} else {
						panel.setVisibility(View.VISIBLE);

					}
				}
				String imagePartUrl = promotion.getImageUrl();

				bg.setScaleType(ImageView.ScaleType.FIT_XY);

				// This load is the one whose cache hit also hides the progress bar.
				new LoadImageTask(bg, true, IMAGE_LOADER).execute(imagePartUrl);

			}

		}
		return view;
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	/**
	 * doInBackground only looks up a cached path; onPostExecute, on the main thread, applies it or
	 * starts a download whose callbacks apply the file. Each task serves one URL and one view.
	 */
	private class LoadImageTask extends AsyncTask<String, Void, Boolean> {

		private String imagePartUrl;

		private View view;
		private String path;
		private boolean disableProgress;
		private int loaderId;

		public LoadImageTask(View view, boolean disableProgress, int loaderId) {
			this.view = view;
			this.disableProgress = disableProgress;
			this.loaderId = loaderId;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			imagePartUrl = params[0];
			// Returns a local file path when the image is cached, null otherwise. The view's
			// context stays set when the page is detached meanwhile.
			path = ImageLoaderManager.isImageInDB(view.getContext(), imagePartUrl);
			return path != null;
		}

		@Override
		protected void onPreExecute() {
			// Every exit path of onPostExecute, including the download callbacks, hides this
			// dialog again.
			McApplication.showWaitDialog(getActivity());
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// A page the pager or the closing screen has detached meanwhile sets no image.
			if (!isAdded()) {
				McApplication.hideWaitDialog();
				return;
			}
			if (result) {
				setImage(view, path);
				McApplication.hideWaitDialog();
				if (disableProgress) {
					progress.setVisibility(View.INVISIBLE);
					McApplication.hideWaitDialog();
				}
			} else {
				// On a cache miss the image is downloaded under loaderId, scaled for the page size
				// computed in onCreate.
				ImageLoaderManager.loadImage(getActivity(), imagePartUrl, getLoaderManager(),
						loaderId, new ImageFile.OnImageLoad() {

							@Override
							public void onImageError() {
								progress.setVisibility(View.INVISIBLE);
								McApplication.hideWaitDialog();
							}

							@Override
							public void onImageCorrectlyLoad(String path) {

								setImage(view, path);
								progress.setVisibility(View.INVISIBLE);
								McApplication.hideWaitDialog();
							}
						}, ImageLoaderManager.SCALE_TYPE_PROMOTION, widthFragment, heightFragment);
			}
		}
	}

	/**
	 * Decodes the file at full size and sets it as the view's background, so an ImageView's scale
	 * type plays no part.
	 */
	private void setImage(View view, String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		Drawable drawable = new BitmapDrawable(getResources(), bitmap);
		view.setBackgroundDrawable(drawable);
	}

	class RunObject implements View.OnClickListener {
		private String[] id;

		public RunObject(String[] id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			Intent intent = null;
			// A non-numeric first segment throws NumberFormatException here.
			switch (Integer.valueOf(id[0])) {
			case FOOD_MENU:
				intent = new Intent(getActivity(), MenuActivity.class);
				break;
			case FIND_A_RESTAURANT:
				intent = new Intent(getActivity(), FindRestMapActivity.class);
				break;
			case VOUCHERS:
				intent = new Intent(getActivity(), VouchersActivity.class);
				break;
			case WIN_FESTIVE_PRIZES:
				intent = new Intent(getActivity(), GameActivity.class);
				break;
			case MY_ACCOUNT:
				intent = new Intent(getActivity(), AccountActivity.class);
				break;
			case HELP_AND_FAQ:
				intent = new Intent(getActivity(), HelpActivity.class);
				break;
			case ABOUT:
				intent = new Intent(getActivity(), AboutActivity.class);
				break;
			}

			// Unmatched codes do nothing. A matched code opens its screen and finishes the host
			// activity.
			if (intent != null) {
				// For example, segments ["4", "17"] open the vouchers screen with TARGET_ITEM
				// "17".
				if (id.length >= 2) {
					intent.putExtra(TARGET_ITEM, id[1]);
				}
				startActivity(intent);
				getActivity().finish();
			}
		}
	}

}
