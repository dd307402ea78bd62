/*
 * Shows the menu items of one category in a scroll view under a bold title. The host must call the
 * setters before the view is created, because onCreateView gives the filter and listener to the
 * adapter and updateData starts at once. The view is first built with an empty adapter, so the
 * title shows while a wait dialog is up. When DataManager replies, the items whose category id
 * equals mGroupId go to the adapter, and the whole titled layout is rebuilt and swapped into the
 * scroll view.
 */
package com.rennobex.mc.food_menu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.entities.MenuItems;
import com.rennobex.mc.http_thread.DataManager;
import com.rennobex.mc.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class SubMenuFragment extends Fragment {

	private String mGroupId;

	private View.OnClickListener mListener;

	private ScrollView mScrollView;

	private String mTitle;

	private FoodMenuItemsAdapter mMenuAdapter;
	private boolean[] mFilter;

	public SubMenuFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.food_menu_main_fragment, container, false);
		mScrollView = (ScrollView) view.findViewById(R.id.scrollView1);
		// The adapter starts with no data; the items come later through setData in updateData's
		// handler.
		mMenuAdapter = new FoodMenuItemsAdapter(getActivity(), null, mFilter, mListener, getLoaderManager());
		LinearLayout listLayout = Utility.listAsLinearLayout(getActivity(), mMenuAdapter, R.string.food_menu_main_title,
				R.layout.food_menu_main_fragment_title);
		TextView title = (TextView) listLayout.findViewById(R.id.titleFragment);
		title.setTypeface(McApplication.fontBold);
		if (mTitle != null) {
			// With a title of "Burgers" the header reads "Burgers", a space, then the menu string;
			// with no title only the menu string is shown.
			title.setText(mTitle + " " + getActivity().getString(R.string.menu));
		} else {
			title.setText(getActivity().getString(R.string.menu));
		}
		mScrollView.addView(listLayout);

		updateData();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void updateData() {
		McApplication.showWaitDialog(getActivity());
		// The Handler is created on the thread running onCreateView, which is the main thread, so
		// handleMessage runs there and may touch views.
		DataManager.getAllMenuItems(getActivity(), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				MenuItems[] result = (MenuItems[]) msg.obj;
				// If the reply is null or no listener was set, the list stays empty, but the wait
				// dialog is still hidden below.
				if ((result != null) && (mListener != null)) {
					List<MenuItems> arrayMenuItems = new ArrayList<MenuItems>();
					for (int i = 0; i < result.length; i++) {
						// Keeps only items whose category id equals mGroupId exactly, so mGroupId
						// must be non-null by now; for mGroupId "3" and categories "3", "5", "3",
						// two items are kept in their original order.
						if (mGroupId.compareTo(result[i].getMenuCategoryId()) == 0) {
							arrayMenuItems.add(result[i]);
						}
					}
					mMenuAdapter.setData(arrayMenuItems, mListener);
					LinearLayout listLayout = Utility.listAsLinearLayout(getActivity(), mMenuAdapter,
							R.string.food_menu_main_title, R.layout.food_menu_main_fragment_title);
					TextView title = (TextView) listLayout.findViewById(R.id.titleFragment);
					title.setTypeface(McApplication.fontBold);
					if (mTitle != null) {
						title.setText(mTitle + " " + getActivity().getString(R.string.menu));
					} else {
						title.setText(getActivity().getString(R.string.menu));
					}
					// A ScrollView may hold only one direct child, so the old layout must be
					// removed before the new one is added.
					mScrollView.removeAllViews();
					mScrollView.addView(listLayout);
				}
				McApplication.hideWaitDialog();
			}
		});
	}

	public void setListener(View.OnClickListener listener) {
		mListener = listener;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setGroupId(String id) {
		mGroupId = id;
	}

	public void setFilter(boolean[] foodFilter) {
		mFilter = foodFilter;
	}

}
