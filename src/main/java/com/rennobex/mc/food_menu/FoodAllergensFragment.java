/*
 * Shows the allergen list for either a menu item or nutritional data, preferring the menu item
 * when both are set. Data may arrive before the view exists, in which case onCreateView builds the
 * adapter from the stored fields.
 */
package com.rennobex.mc.food_menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rennobex.mc.R;
import com.rennobex.mc.entities.MenuItem;
import com.rennobex.mc.entities.Nutritional;

public class FoodAllergensFragment extends Fragment {

	private ListView allergensList;
	private MenuItem menuItem = null;
	private Nutritional nutritional = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.food_allergens_fragment, null);

		allergensList = (ListView) view.findViewById(R.id.allergens_list_view);
		
		// With neither field set, the list is left without an adapter.
		if (menuItem != null) {
			FoodMenuAllergensAdapter adapterAllergens = new FoodMenuAllergensAdapter(getActivity(), menuItem);
			allergensList.setAdapter(adapterAllergens);
		} else if (nutritional != null) {
			FoodMenuAllergensAdapter adapterAllergens = new FoodMenuAllergensAdapter(getActivity(), nutritional);
			allergensList.setAdapter(adapterAllergens);
		}
		return view;
	}

	/**
	 * Rebuilds the list of a view already shown; otherwise takes effect when the view is created.
	 */
	public void setMenuItem(MenuItem menuItem) {
		this.menuItem = menuItem;
		if (getView() != null) {
			allergensList.setAdapter(new FoodMenuAllergensAdapter(getActivity(), menuItem));
		}
	}
	
	/**
	 * Only stores the data. Unlike setMenuItem it does not touch a view already shown, so it
	 * appears at the next onCreateView and only while no menu item is set.
	 */
	public void setNutritional(Nutritional nutritional) {
		this.nutritional = nutritional;
	}

}
