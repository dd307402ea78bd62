/*
 * Binds one checkbox row per name and keeps each row's state in the boolean array it is given. It
 * holds that array's reference rather than a copy, so whoever owns the array sees the ticks.
 * getItem returns the checkbox last bound at a position, or null until that row has been shown.
 */
package com.rennobex.mc.food_menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;

public class FilterAdapter extends BaseAdapter{
	private LayoutInflater lInflater;
	private String[] objects;
	private CheckBox[] array;
	private boolean[] filter;
	
	public FilterAdapter(Context context, String[] items, boolean[] foodFilter) {
		objects = items;
		lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		array = new CheckBox[objects.length];
		filter = foodFilter;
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
		array[position]=(CheckBox) view.findViewById(R.id.filterCheckBox);
		array[position].setText(objects[position]);
		array[position].setTypeface(McApplication.fontMedium);
		// A tick goes into the filter, so a later bind of the row keeps it.
		final int itemPosition = position;
		// The new listener is set before setChecked, so a recycled checkbox's old listener, which
		// writes to a different position, is replaced before the state changes.
		array[position].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (filter != null) {
					filter[itemPosition] = isChecked;
				}
			}
		});
		
		// With no filter the checkbox keeps whatever state the reused view had.
		if (filter != null) {
			array[position].setChecked(filter[position]);
		}
		
		return view;
	}
	
	public void setFilter(boolean[] foodFilter) {
		filter = foodFilter;
	}
}
