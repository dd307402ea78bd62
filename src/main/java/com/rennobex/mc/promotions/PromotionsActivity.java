/*
 * Shows the promotions as swipeable pages with a dot indicator and a nutrition button for the page
 * in view. onCreate puts up a wait dialog and asks DataManager for all promotions. The Handler
 * that receives them stores the array in result, hides the dialog and, when there is data, builds
 * the adapter and the indicator. The page listener and the previous/next button ids handled in
 * onClick both move mPage. showNutritionButton reads result at mPage, so it may only run once
 * result is set. onStart and onStop open and close sessions with three analytics services.
 */
package com.rennobex.mc.promotions;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.rennobex.mc.MainActivity;
import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.entities.Promotion;
import com.rennobex.mc.http_thread.DataManager;
import com.rennobex.mc.view.McViewPager;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.urbanairship.UAirship;
import com.viewpagerindicator.CirclePageIndicator;

public class PromotionsActivity extends MainActivity implements
		View.OnClickListener {
	/**
	 * Index of the page in view. The page listener and setNextPage/setPreviousPage change it, and
	 * the latter two keep it within 0 to count-1.
	 */
	private int mPage = 0;
	private McViewPager mViewPager;
	private PromoPageAdapter adapter;
	private Button btnNutrition;
	private CirclePageIndicator indicator;
	/**
	 * Promotions from the load. It is null until the Handler runs, or when the load gave nothing;
	 * onResume and the first-page check test for that.
	 */
	private Promotion[] result;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotions_activity);

		McApplication.setCurentActivityId("4");

		mViewPager = (McViewPager) findViewById(R.id.pager);
		btnNutrition = (Button) findViewById(R.id.nutritionbtn);

		// The dialog stays up until the Handler below receives the promotions.
		McApplication.showWaitDialog(PromotionsActivity.this);
		// The Handler is created here on the main thread, so handleMessage runs there and may
		// touch views. msg.obj is cast to a Promotion array, which may be null.
		DataManager.getAllPromotion(PromotionsActivity.this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				result = (Promotion[]) msg.obj;
				McApplication.hideWaitDialog();
				if (result != null) {
					adapter = new PromoPageAdapter(
							getSupportFragmentManager(), result);
					mViewPager.setAdapter(adapter);
					// Keeps six pages on each side of the current one alive, instead of the
					// pager's default of one.
					mViewPager.setOffscreenPageLimit(6);

				indicator = (CirclePageIndicator) findViewById(R.id.indicator);
				indicator.setViewPager(mViewPager);
				// The listener goes on the indicator, which takes the pager's page-change callback
				// in setViewPager and forwards it here. onPageSelected updates the button before
				// storing the new page.
				indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPx) {
					}

					@Override
					public void onPageSelected(int position) {
						showNutritionButton(position);
						mPage = position;
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

				// The radius is 6 dp turned into pixels, e.g. 12 px on a screen with density 2.0.
				final float density = getResources().getDisplayMetrics().density;
				indicator.setRadius(6 * density);
				indicator.setPageColor(0xFFBBBBBB);
				// mPage is still 0 at this point on the first load, so the first dot is selected.
				indicator.setCurrentItem(mPage);
				}

				// Without promotions there is no first page to show
				if (mPage == 0 && result != null && result.length > 0) {
					showNutritionButton(mPage);
				}
			}

		});

	}

	/**
	 * Shows the button for the promotion at index and enables it only when that promotion has
	 * nutrition data. Each call replaces the click listener, which captures index, so a tap opens
	 * PromoDetailsActivity with the nutrients of the page selected last. index must lie within
	 * result.
	 */
	private void showNutritionButton(final int index) {
		btnNutrition.setVisibility(View.VISIBLE);
		if (result[index].getNutrition() != null) {
			btnNutrition.setEnabled(true);
		} else {
			btnNutrition.setEnabled(false);
		}
		btnNutrition.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent detailIntent = new Intent(PromotionsActivity.this,
						PromoDetailsActivity.class);
				detailIntent.putExtra("nutrients", result[index]
						.getNutrition());
				startActivity(detailIntent);
			}
		});
	}

	/**
	 * Each session started here is ended in onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Flurry Support
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		UAirship.shared().getAnalytics().activityStarted(this);
		
		// Google Analytics 
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Flurry Support
		FlurryAgent.onEndSession(this);

		UAirship.shared().getAnalytics().activityStopped(this);
		
		// Google Analytics 
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on each resume as well as in onCreate, so the id matches this screen whenever
		// it returns to the front.
		McApplication.setCurentActivityId("4");
		// Until the promotions arrive, their handler hides the wait dialog.
		if (result != null) {
			McApplication.hideWaitDialog();
		}
	}

	@Override
	public void onClick(View v) {
		// adapter stays null until a non-null result has loaded, so the buttons do nothing before
		// then.
		if (adapter != null) {
			switch (v.getId()) {
			case R.id.btnPrev:
				setPreviousPage();
				break;
			case R.id.btnNext:
				setNextPage();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Clamps at the last page. With 5 pages, mPage 4 + 1 = 5 becomes 4 again, so the pager stays
	 * put.
	 */
	private void setNextPage() {
		mPage += 1;
		if (mPage > adapter.getCount() - 1) {
			mPage = adapter.getCount() - 1;
		}
		mViewPager.setCurrentItem(mPage);
	}

	/**
	 * Clamps at the first page, so mPage never drops below 0.
	 */
	private void setPreviousPage() {
		mPage -= 1;
		if (mPage < 0) {
			mPage = 0;
		}
		mViewPager.setCurrentItem(mPage);
	}

}
