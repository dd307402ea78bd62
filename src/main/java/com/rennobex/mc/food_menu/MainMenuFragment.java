/*
 * Shows the menu categories as a titled list placed inside a ScrollView. onCreateView builds an
 * empty FoodMenuAdapter, lays it out in the scroll view and then calls updateData. updateData asks
 * DataManager for all categories, and a Handler receives the result. The Handler puts the result
 * and the click listener into the adapter, builds a new layout and swaps it into the scroll view.
 * setListener must be called before the answer arrives, or the answer is dropped.
 */
package com.rennobex.mc.food_menu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.entities.MenuCategories;
import com.rennobex.mc.http_thread.DataManager;
import com.rennobex.mc.utils.Utility;

public class MainMenuFragment extends Fragment {
	// Menu
	private FoodMenuAdapter mMenuAdapter;
	private OnClickListener mListener;
	private ScrollView mScrollView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.food_menu_main_fragment, container, false);
		
		// Find scroll view
		mScrollView = ((ScrollView)view.findViewById(R.id.scrollView1));
		
		// The adapter starts with no categories and no listener; both arrive through setData once
		// data is loaded.
		mMenuAdapter = new FoodMenuAdapter(getActivity(), null, null, this.getLoaderManager());
		
		// This first layout is what appears until the categories arrive.
		LinearLayout listLayout = Utility.listAsLinearLayout(getActivity(), mMenuAdapter, R.string.food_menu_main_title, R.layout.food_menu_main_fragment_title);
		TextView title = (TextView)listLayout.findViewById(R.id.titleFragment);
		title.setTypeface(McApplication.fontBold);
		mScrollView.addView(listLayout);
		updateData();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	private void updateData() {
		// The Handler is created on the thread running onCreateView, so handleMessage runs on that
		// thread and may touch views.
		DataManager.getAllMenuCategories(getActivity(), new Handler(){
			 @Override
			  public void handleMessage(Message msg) {
			    MenuCategories[] result = (MenuCategories[])msg.obj;
				// getActivity() is null once the fragment is detached, so a late reply is skipped
				// rather than building views without a context.
				if (result != null && getActivity() != null && mListener != null) {
					
					// Set result in our adapter
					mMenuAdapter.setData(result, mListener);
					
					// Find linear layout
					LinearLayout listLayout = Utility.listAsLinearLayout(getActivity(), mMenuAdapter, R.string.food_menu_main_title, R.layout.food_menu_main_fragment_title);
					
					// Set text view title font
					TextView title = (TextView)listLayout.findViewById(R.id.titleFragment);
					// After setData, a new layout is built and swapped in instead of updating the
					// one already shown.
					title.setTypeface(McApplication.fontBold);
					
					// Add LinearLayout to ScrollView
					mScrollView.removeAllViews();
					mScrollView.addView(listLayout);
				}
			  }
			});
	}
	
	/**
	 * Set click (menu items) listner. 
	 */
	public void setListener(OnClickListener listener) {
		// MenuActivity calls this in onCreate, before the fragment's view exists.
		this.mListener = listener;
	}

}
