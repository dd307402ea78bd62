/*
 * Shows nutrition rows in a list whose adapter is built from whichever of menuItem or nutritional
 * was set by the time the view is created.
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

/**
 * The setters take effect when the view is created; setMenuItem also rebuilds the list of a view
 * already shown.
 */
public class FoodNutritionFragment extends Fragment {
	
	private ListView nutritionList;
	private MenuItem menuItem = null;
	private Nutritional nutritional = null;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout parameters are not resolved against a
		// container.
		View view = inflater.inflate(R.layout.food_nutritions_fragment,null);
		nutritionList = (ListView) view.findViewById(R.id.nutrition_list_view);
		
		// When both sources are set, the MenuItem wins.
		if (menuItem != null) {
			FoodMenuNutritionAdapter adapterNutrition =  new FoodMenuNutritionAdapter(getActivity(), menuItem);
			nutritionList.setAdapter(adapterNutrition);
		} else if (nutritional != null) {
			FoodMenuNutritionAdapter adapterNutrition =  new FoodMenuNutritionAdapter(getActivity(), nutritional);
			nutritionList.setAdapter(adapterNutrition);
		}
        
		return view;
	}
	
	public void setMenuItem(MenuItem menuitem) {
		this.menuItem = menuitem;
		// getView() is non-null only once onCreateView has run, which is also when nutritionList
		// is assigned.
		if (getView() != null) {
			nutritionList.setAdapter(new FoodMenuNutritionAdapter(getActivity(), menuitem));
		}
	}
	
	public void setNutritional(Nutritional nutritional) {
		this.nutritional = nutritional;
	}
}
