/*
 * Binds restaurant cursor rows to list rows showing the name, the distance in km and a label image
 * that is colored for ids in the current filter set and gray otherwise. The cursor comes in
 * through changeCursor and the id set through setFilteredItemsIds, both called by
 * FindRestaurantsListFragment, which also uses isFilteredItem to decide which taps count.
 */
package com.rennobex.mc.restaurant;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennobex.mc.R;

import java.util.List;

public class RestCursorAdapter extends CursorAdapter {
	
	public static class ViewHolder {

        public TextView item1;

        public TextView item2;
        
        public ImageView itemImage;

    }
	
	private Context context;
	
	private List<Long> filteredItemsIds;

	public RestCursorAdapter(Context context) {
		// Starts with no cursor and with auto-requery off, so rows appear only once a cursor is
		// swapped in.
		super(context, null, false);
		this.context = context;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder vholder = (ViewHolder)view.getTag();
		
        // The distance column is divided by 1000 and shown with one decimal, so 2500 becomes "2.5
        // km".
        float distance = cursor.getFloat(cursor.getColumnIndex("distance"));
        distance /= 1000;
        String storeName = cursor.getString(cursor.getColumnIndex("name"));
        vholder.item1.setText(storeName);
        vholder.item2.setText(String.format("%.1f", distance) + " km");
        // This is the same membership test the fragment uses for taps, so label color and tap
        // handling agree.
        boolean isFiltered = isFilteredItem(cursor.getLong(cursor.getColumnIndex("item_id")));
        if (isFiltered) {
        	vholder.itemImage.setImageResource(R.drawable.findscreenlabel2x);
        } else {
        	vholder.itemImage.setImageResource(R.drawable.findscreen_label_gray);
        }

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.rest_list_row, null);
        ViewHolder vholder = new ViewHolder();
        vholder.item1 = (TextView) v.findViewById(R.id.titleTv);
        vholder.item2 = (TextView) v.findViewById(R.id.distTv);
        vholder.itemImage = (ImageView) v.findViewById(R.id.ImageView01);

        Typeface mFont = Typeface.createFromAsset(context.getAssets(), "fonts/DINMedium.ttf");
        vholder.item1.setTypeface(mFont);
        vholder.item2.setTypeface(mFont);
        v.setTag(vholder);
        
        return v;
	}

	public void setFilteredItemsIds(List<Long> filteredItemsIds) {
		this.filteredItemsIds = filteredItemsIds;
		// Forces the visible rows to rebind so their labels reflect the new set.
		notifyDataSetChanged();
	}
	
	public boolean isFilteredItem(long id) {
		// A null list means no filter ids are known, so every row counts as matched; otherwise the
		// boxed ids are searched one by one.
		return filteredItemsIds == null || filteredItemsIds.contains(id);
	}
}
