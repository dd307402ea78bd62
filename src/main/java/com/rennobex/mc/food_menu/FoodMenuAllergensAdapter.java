/*
 * Builds one row per title in R.array.allergens_array and fills in the answer from whichever
 * MenuItem or Nutritional the constructor received. Each bind picks the getter for its position,
 * then shows "yes" in red, "no" in green, or nothing, recolouring the title to match. The source
 * is fixed at construction, and FoodAllergensFragment builds a new adapter whenever its menu item
 * changes.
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

// adapter for allergens list view on the AllergensFragment
public class FoodMenuAllergensAdapter extends BaseAdapter{
	private LayoutInflater lInflater;
	/**
	 * Kept for the strings and colours looked up in getView.
	 */
	private Context context;
	private String[] arrayTitles;
	private Typeface fontMed;
	private MenuItem menuItem;
	private Nutritional nutritional;
	
	/**
	 * Any object that is not a MenuItem is cast to Nutritional, so another type throws
	 * ClassCastException. Null fails the instanceof test and leaves both fields null.
	 */
	public FoodMenuAllergensAdapter(Context context, Object object) {
		this.context = context;
		if ( object instanceof MenuItem) {
			this.menuItem = (MenuItem) object;
			this.nutritional = null;
		} else {
			this.nutritional = (Nutritional) object;
			this.menuItem = null;
		}
		
		lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The row count comes from this resource, not from the switch below.
		arrayTitles = context.getResources().getStringArray(R.array.allergens_array);
		// Loaded once per adapter rather than once per row.
		fontMed = Typeface.createFromAsset(context.getAssets(), "fonts/DINMedium.ttf");
	}
	
	@Override
	public int getCount() {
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
			view = lInflater.inflate(R.layout.allergens_row_layout, parent, false);
		}
		TextView txtTitle = (TextView) view.findViewById(R.id.allergens_title);
		txtTitle.setText(arrayTitles[position]);
		txtTitle.setTypeface(fontMed);
		
		TextView tmp=(TextView) view.findViewById(R.id.allergen);
		tmp.setTypeface(fontMed);
		
		// A position above 13 matches no case, keeps this empty value, and so shows "no".
		String value = "";
		
		// positions follow the order of R.array.allergens_array
		switch (position) {
			// Each case reads from the menu item when there is one and otherwise from the
			// nutritional data.
			case 0:
				if (menuItem!= null) {
					value = menuItem.getGluten();
				} else {
					value = nutritional.getGluten();
				}
				
				break;
				
			case 1:
				if (menuItem!= null) {
					value = menuItem.getSoya();
				} else {
					value = nutritional.getSoya();
				}
				
				break;
				
			case 2:
				if (menuItem!= null) {
					value = menuItem.getPeanuts();
				} else {
					value =nutritional.getPeanuts();
				}
				
				break;
				
			case 3:
				if (menuItem!= null) {
					value = menuItem.getTreenuts();
				} else {
					value = nutritional.getTreenuts();
				}
				
				break;
				
			case 4:
				if (menuItem!= null) {
					value = menuItem.getSesame();
				} else {
					value = nutritional.getSesame();
				}
				
				break;
				
			case 5:
				if (menuItem!= null) {
					value = menuItem.getMilk();
				} else {
					value = nutritional.getMilk();
				}
				
				break;
				
			case 6:
				if (menuItem!= null) {
					value = menuItem.getEggs();
				} else {
					value = nutritional.getEggs();
				}
				
				break;
				
			case 7:
				if (menuItem!= null) {
					value = menuItem.getFish();
				} else {
					value = nutritional.getFish();
				}
				
				break;
				
			case 8:
				if (menuItem!= null) {
					value = menuItem.getCrustaceans();
				} else {
					value = nutritional.getCrustaceans();
				}
				
				break;
				
			case 9:
				if (menuItem!= null) {
					value = menuItem.getCelery();
				} else {
					value = nutritional.getCelery();
				}
				
				break;
				
			case 10:
				if (menuItem!= null) {
					value = menuItem.getSulphurDioxideSulphites();
				} else {
					value = nutritional.getSulphurDioxideSulphites();
				}
				
				break;
				
			case 11:
				if (menuItem!= null) {
					value = menuItem.getMustard();
				} else {
					value = nutritional.getMustard();
				}
				
				break;
				
			case 12:
				if (menuItem!= null) {
					value = menuItem.getMulluscs();
				} else {
					value = nutritional.getMulluscs();
				}
				
				break;
				
			case 13:
				if (menuItem!= null) {
					value = menuItem.getLupin();
				} else {
					value = nutritional.getLupin();
				}
				
				break;

			default:
				break;
		}
		
		// "+" means the allergen is present and shows "yes" in red. Any other non-null value,
		// including the empty default, shows "no" in green. A missing value shows no answer.
		if (value != null) {
			if (value.equals("+")) {
				tmp.setText(context.getString(R.string.yes));
				tmp.setTextColor(context.getResources().getColor(R.color.allergens_red));
				txtTitle.setTextColor(context.getResources().getColor(R.color.allergens_red));
			} else {
				tmp.setText(context.getString(R.string.no));
				tmp.setTextColor(context.getResources().getColor(R.color.allergens_green));
				// The title is reset to opaque dark grey because a reused row may still carry the
				// red of an earlier allergen.
				txtTitle.setTextColor(0xFF404040);
			}
		} else {
			tmp.setText("");
		}
		
		return view;
	}
}
