/*
 * Hosts the food-menu screens in one container, switching among four fragments indexed by MAIN,
 * SUB, DETAIL and FILTER. setCurentFragment is the single switch point: it records the previous
 * and current index, swaps fragments in a transaction, sets the menu, back and option buttons, and
 * runs the transaction at once. A click in the main list passes the tag's group id and title to
 * the sub-menu. A click in the sub-menu passes its tag to DETAIL under "tag". The filter chosen on
 * the filter screen is kept in curentFilter and handed to the sub-menu whenever it is shown.
 * onStart and onStop open and close analytics sessions in pairs.
 */
package com.rennobex.mc.food_menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.rennobex.mc.MainActivity;
import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.utils.NewImageLoader;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.urbanairship.UAirship;

public class MenuActivity extends MainActivity implements OnClickListener {
	/**
	 * Indexed by the four constants below; setCurentFragment uses it to detach whichever fragment
	 * was shown before.
	 */
	private Fragment[] arrayFragment;
	private MainMenuFragment menuFragment;
	private SubMenuFragment subMenuFragment;
	private DetailsMenuFragment detailsMenuFragment;
	private FoodFilterFragment filterFragment;
	
	private final int MAIN = 0;
	private final int SUB = 1;
	private final int DETAIL = 2;
	private final int FILTER = 3;
	
	/**
	 * previousFragment is where the option button returns when the filter screen is closed.
	 */
	private int curentFragment = MAIN;
	private int previousFragment = MAIN;
	
	private Button backBtn, filterBtn, menuBtn;
	
	private boolean filterON = false;
	/**
	 * Stays null until the filter screen has been closed once.
	 */
	private boolean[] curentFilter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_container);
		
		menuBtn = (Button) this.findViewById(R.id.menubtn); 
		backBtn = (Button) this.findViewById(R.id.backbtn); 
		filterBtn = (Button) this.findViewById(R.id.optionbtn);
		
		backBtn.setTypeface(McApplication.fontMedium);
		backBtn.setOnClickListener(this);
		
		filterBtn.setOnClickListener(this);
		filterBtn.setVisibility(View.VISIBLE);
		filterBtn.setTypeface(McApplication.fontMedium);
		
		filterFragment = new FoodFilterFragment();
		menuFragment = new MainMenuFragment();
		subMenuFragment = new SubMenuFragment();
		detailsMenuFragment = new DetailsMenuFragment();
		
		arrayFragment = new Fragment[4];
		arrayFragment[MAIN] = menuFragment;
		arrayFragment[SUB] = subMenuFragment;
		arrayFragment[DETAIL] = detailsMenuFragment;
		arrayFragment[FILTER] = filterFragment;
		
		// Listeners are set before any fragment view exists; MainMenuFragment drops loaded
		// categories while its listener is null.
		menuFragment.setListener(new MainCick());
		subMenuFragment.setListener(new SubCick());
		subMenuFragment.setFilter(curentFilter);
	}

	@Override
	public void onStart() {
		super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    	UAirship.shared().getAnalytics().activityStarted(this);
    	EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
        FlurryAgent.onEndSession(this);
    	UAirship.shared().getAnalytics().activityStopped(this);
    	EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	protected void onResume() {
		// Re-shows the current fragment on every resume and keeps the fragment shown before it.
		McApplication.setCurentActivityId("1");
		// setCurentFragment overwrites previousFragment with the current index. If FILTER was
		// opened from SUB, a resume would otherwise set previousFragment to FILTER, and closing
		// the filter would show the filter again.
		int shownBefore = previousFragment;
		setCurentFragment(curentFragment, null);
		previousFragment = shownBefore;
		super.onResume();
	}

	private void setCurentFragment(int num, Bundle args) {
		previousFragment = curentFragment;
		curentFragment = num;
		
		switch (num) {
		case MAIN:
			// The previous fragment is detached and the target attached, so showing the same
			// fragment again re-creates its view.
			getSupportFragmentManager().beginTransaction().detach(arrayFragment[previousFragment]).replace(R.id.fragmentContainer, menuFragment).attach(menuFragment).commit();
			menuBtn.setVisibility(View.VISIBLE);
			backBtn.setVisibility(View.GONE);
			filterBtn.setVisibility(View.INVISIBLE);
			break;
		
		case SUB:
			
			// The sub-menu gets the latest filter each time it is shown, and clearing filterON
			// makes the next option click open the filter.
			subMenuFragment.setFilter(curentFilter);
			filterON = false;
			getSupportFragmentManager().beginTransaction().detach(arrayFragment[previousFragment]).replace(R.id.fragmentContainer, subMenuFragment).attach(subMenuFragment).commit();
			menuBtn.setVisibility(View.GONE);
			backBtn.setVisibility(View.VISIBLE);
			filterBtn.setText(R.string.filter);
			filterBtn.setVisibility(View.VISIBLE);
			break;
			
		case DETAIL:
			// Clean Heap
			arrayFragment[DETAIL] = null;
			detailsMenuFragment = null;
			System.gc();
			detailsMenuFragment = new DetailsMenuFragment();
			arrayFragment[DETAIL] = detailsMenuFragment;
			
			detailsMenuFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().detach(arrayFragment[previousFragment]).replace(R.id.fragmentContainer, detailsMenuFragment).attach(detailsMenuFragment).commit();
			menuBtn.setVisibility(View.GONE);
			backBtn.setVisibility(View.VISIBLE);
			filterBtn.setVisibility(View.INVISIBLE);
			break;
			
		case FILTER:
			// Setting filterON makes the next option click read the chosen filter and return to
			// previousFragment.
			filterFragment.setFilter(curentFilter);
			filterON = true;
			getSupportFragmentManager().beginTransaction().detach(arrayFragment[previousFragment]).replace(R.id.fragmentContainer, filterFragment).attach(filterFragment).commit();
			menuBtn.setVisibility(View.GONE);
			// With the back button hidden and onBackPressed ignoring FILTER, only the option
			// button leaves this screen.
			backBtn.setVisibility(View.INVISIBLE);
			filterBtn.setText(R.string.close);
			filterBtn.setVisibility(View.VISIBLE);
			break;
		}
		// Runs the committed transaction now, so the new fragment's view exists when this method
		// returns.
		getSupportFragmentManager().executePendingTransactions();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtn:
			switch (curentFragment) {
			case SUB:
				setCurentFragment(MAIN, null);
				break;
			case DETAIL:
				setCurentFragment(SUB, null);
				break;
			}
			break;
			
		case R.id.optionbtn :
			if (filterON) {
				// The filter is read before switching, so setCurentFragment(SUB) hands the new
				// choice to the sub-menu.
				curentFilter = filterFragment.getFilterItems();
				setCurentFragment(previousFragment, null);
			} else {
				setCurentFragment(FILTER, null);
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// MAIN falls to the default case, so the system back action runs only from the main list.
		switch (curentFragment) {
		case SUB:
			setCurentFragment(MAIN, null);
			break;
			
		case DETAIL:
			setCurentFragment(SUB, null);
			break;
		
		case FILTER:
			break;
			
		default:
			super.onBackPressed();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Releases the cached images that the menu lists loaded.
	    NewImageLoader.getInstance(this).clearMemoryCache();
	}
	
	class MainCick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Expects the tag to be a String[] with the group id at 0 and the title at 1.
			String[] array = (String[])v.getTag();
			subMenuFragment.setGroupId(array[0]);
			subMenuFragment.setTitle(array[1]);
			setCurentFragment(SUB, null);
		}
	}

	class SubCick implements OnClickListener {

		@Override
		public void onClick(View v) {
			
			Bundle args = new Bundle();
			// The sub-menu item's tag array is passed whole and reaches DetailsMenuFragment as its
			// arguments.
			args.putStringArray("tag", (String[])v.getTag());
			setCurentFragment(DETAIL, args);
		}
	}
}
