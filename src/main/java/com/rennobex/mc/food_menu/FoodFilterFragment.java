/*
 * Shows a checklist of the fourteen allergen names through FilterAdapter, bound to the boolean
 * array given by setFilter. The array may come before or after the view is built: onCreateView
 * builds the adapter from it, or a later setFilter updates the adapter in place. getFilterItems
 * reads the current checkbox states back.
 */
package com.rennobex.mc.food_menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.utils.Utility;

//fragment for selecting filter
public class FoodFilterFragment extends Fragment{

	private FilterAdapter filterAdapter = null;
	private ListView filterList;
	private boolean[] filter;
	
	/**
	 * Indices match the filter array and the allergen order of positions 0 to 13 in
	 * FoodMenuAllergensAdapter.
	 */
	String[] items = {"Gluten", "Soya", "Peanuts", "Treenuts", "Sesame", "Milk", "Eggs", "Fish", 
			"Crustaceans", "Celery", "Sulphur dioxide sulphites", "Mustard", "Mulluscs", "Lupin"};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.filter_fragment, null);
		
		((TextView)view.findViewById(R.id.titleFragment)).setTypeface(McApplication.fontBold);
		((TextView)view.findViewById(R.id.textMessage)).setTypeface(McApplication.fontMedium);
		
		filterAdapter = new FilterAdapter(getActivity(), items, filter);

		filterList = (ListView) view.findViewById(R.id.filterListView);
		filterList.setAdapter(filterAdapter);

		Utility.setListViewHeightBasedOnChildren(filterList);
		
		return view;
	}
	
	/**
	 * Needs onCreateView to have run, since filterAdapter is built there. It returns a new array
	 * built from the checkboxes rather than the stored filter.
	 */
	public boolean[] getFilterItems() {
		int count = filterAdapter.getCount();
		boolean[] filter=new boolean[count];
		for (int i = 0; i < count; i++) {
			filter[i] = ((CheckBox)filterAdapter.getItem(i)).isChecked();
		}
		
		return filter;
	}
	
	public void setFilter(boolean[] foodFilter) {
		filter = foodFilter;
		if (filterAdapter != null) {
			filterAdapter.setFilter(filter);
		}
		
	}
}
