/*
 * Lists filter options as checkboxes, one per string, with their checked states taken from the
 * boolean array passed in. getView keeps the latest checkbox for each position in array, and
 * getItem returns it. Position 1 is disabled, unchecked and greyed out while McApplication reports
 * no logged-in user.
 */
package com.rennobex.mc.food_menu;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;

public class MapFilterAdapter extends BaseAdapter {
	
	private String[] objects;
	private CheckBox[] array;
	private boolean[] filter;
	private Context context;
	private LayoutInflater lInflater;
	
	public MapFilterAdapter(Context context, String[] items, boolean[] mapFilter) {
		this.objects = items;
		this.lInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		// Sized to the option list; a non-null filter is indexed by the same positions, so it
		// needs at least as many entries.
		this.array = new CheckBox[objects.length];
		this.filter = mapFilter;
	}
	
	@Override
	public int getCount() {
		return objects.length;
	}

	@Override
	public Object getItem(int position) {
		return array[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = lInflater.inflate(R.layout.food_filter_item, parent, false);
		}

		// Views are recycled, so the checkbox stored here may later be rebound to another
		// position.
		array[position] = (CheckBox)view.findViewById(R.id.filterCheckBox);
		array[position].setText(objects[position]);
		
		// Disable the second checkbox when the user is not logged in
		if (position == 1 && !McApplication.getIslogged()) {
			array[position].setEnabled(false);
			array[position].setButtonDrawable(R.drawable.chebox);
			// A fixed text color marks the disabled option.
			array[position].setTextColor(0xff948e8e);
			array[position].setChecked(false);
		} else {
			array[position].setEnabled(true);
			if (filter != null) array[position].setChecked(filter[position]);
		}
		
		// Applies the filter only to enabled boxes, so the disabled option stays unchecked
		// whatever the filter holds.
		if (filter != null && array[position].isEnabled()) array[position].setChecked(filter[position]);
		// The font is loaded from assets again on each call.
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/DINMedium.ttf");
		array[position].setTypeface(font);
		
		return view;
	}
}
