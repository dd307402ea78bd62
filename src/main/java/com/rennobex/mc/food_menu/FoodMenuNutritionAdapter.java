/*
 * Builds one row per title in the nutritions_array resource, pairing each title with an amount and
 * a percentage. Both values come from either a MenuItem or a Nutritional, whichever the
 * constructor received. The switch maps rows 0 to 8 to kJ, energy, protein, fat, carbohydrate,
 * salt, saturated fat, sugars and fibre. The first two rows use the medium font with kJ and Kcal
 * units, and the rest use the light font with grams, so the title order in the resource must match
 * this row order.
 */
package com.rennobex.mc.food_menu;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennobex.mc.R;
import com.rennobex.mc.entities.MenuItem;
import com.rennobex.mc.entities.Nutritional;

public class FoodMenuNutritionAdapter extends BaseAdapter  {
	
	private LayoutInflater lInflater;
	private String[] arrayTitles;
	private Typeface fontMed, fontLit;
	private MenuItem menuItem = null;
	private Nutritional nutritional = null;
	
	
	/**
	 * Exactly one of the two sources is kept: anything that is not a MenuItem takes the
	 * Nutritional branch and is cast to that type.
	 */
	public FoodMenuNutritionAdapter(Context context, Object dataObject) {
		
		if (dataObject instanceof MenuItem) {
			this.menuItem = (MenuItem)dataObject;
		} else {
			this.nutritional = (Nutritional)dataObject;
		}
		
		lInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// These titles set both the row count and each row's label, so their order has to follow
		// the switch cases in getView.
		arrayTitles = context.getResources().getStringArray(R.array.nutritions_array);
		
		fontMed = Typeface.createFromAsset(context.getAssets(), "fonts/DINMedium.ttf");
		fontLit = Typeface.createFromAsset(context.getAssets(), "fonts/DINLight.ttf");
	}
	
	
	@Override
	public int getCount() {
		// The count comes from the title array, not from the data, so a title beyond index 8 would
		// match no case and show only the unit and "%".
		return arrayTitles.length;
	}

	@Override
	public Object getItem(int position) {
		return arrayTitles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = lInflater.inflate(R.layout.nutrition_row_layout, parent, false);
		}
		TextView txtTitle = (TextView)view.findViewById(R.id.nutrition_title);
		
		txtTitle.setText(arrayTitles[position]);
		txtTitle.setTypeface(fontMed);
		
		TextView tmp1 = (TextView)view.findViewById(R.id.nutrition_count);
		TextView tmp2 = (TextView)view.findViewById(R.id.nutrition_percent);
		// Empty defaults let a row with no matching case still render as "g" and "%".
		String value1 = "";
		String value2 = "";
		
		// Each case reads from menuItem when it is set and from nutritional otherwise, since the
		// constructor fills only one of them.
		switch (position) {
		case 0:
			if (menuItem != null) {
				value1 = menuItem.getKj();
				value2 = menuItem.getKjGda();
			} else {
				value1 = nutritional.getKj();
				value2 = nutritional.getKjGda();
			}
			break;	
		
		case 1:
			if (menuItem != null) {
				value1 = menuItem.getEnergy();
				value2 = menuItem.getEnergyGda();
			} else {
				value1 = nutritional.getEnergy();
				value2 = nutritional.getEnergyGda();
			}
			break;
			
		case 2:
			if (menuItem != null) {
				value1 = menuItem.getProtein();
				value2 = menuItem.getProteinGda();
			} else {
				value1 = nutritional.getProtein();
				value2 = nutritional.getProteinGda();
			}
			break;
			
		case 3:
			if (menuItem != null) {
				value1 = menuItem.getFat();
				value2 = menuItem.getFatGda();
			} else {
				value1 = nutritional.getFat();
				value2 = nutritional.getFatGda();
			}
			break;
			
		case 4:
			if (menuItem != null) {
				value1 = menuItem.getCarbohydrate();
				value2 = menuItem.getCarbohydrateGda();
			} else {
				value1 = nutritional.getCarbohydrate();
				value2 = nutritional.getCarbohydrateGda();
			}
			break;
			
		case 5:
			if (menuItem != null) {
				value1 = menuItem.getSalt();
				value2 = menuItem.getSaltGda();
			} else {
				value1 = nutritional.getSalt();
				value2 = nutritional.getSaltGda();
			}
			break;
			
		case 6:
			if (menuItem != null) {
				value1 = menuItem.getSaturatedFat();
				value2 = menuItem.getSaturatedFatGda();
			} else {
				value1 = nutritional.getSaturatedFat();
				value2 = nutritional.getSaturatedFatGda();
			}
			break;
		case 7:
			if (menuItem != null) {
				value1 = menuItem.getSugars();
				value2 = menuItem.getSugarsGda();
			} else {
				value1 = nutritional.getSugars();
				value2 = nutritional.getSugarsGda();
			}
			break;
		case 8:
			if (menuItem != null) {
				value1 = menuItem.getFibre();
				value2 = menuItem.getFibreGda();
			} else {
				value1 = nutritional.getFibre();
				value2 = nutritional.getFibreGda();
			}
			break;
		}
                
		// Units are appended directly: energy value "250" on row 1 shows "250Kcal", and its GDA
		// "12" shows "12%" below.
		if (position == 0) {
			tmp1.setTypeface(fontMed);
			tmp1.setText(value1 + "kJ");
			tmp2.setTypeface(fontMed);
		} else if (position == 1) {
			tmp1.setTypeface(fontMed);
			tmp1.setText(value1 + "Kcal");
			tmp2.setTypeface(fontMed);
		} else {
			tmp1.setTypeface(fontLit);
			tmp1.setText(value1 + "g");
			tmp2.setTypeface(fontLit);
		}
		tmp2.setText(value2 + "%");
		return view;
	}	
}
