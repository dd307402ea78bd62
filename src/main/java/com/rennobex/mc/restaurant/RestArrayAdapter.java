/*
 * Binds a list of RestaurantItem objects to rows that show the store name and its straight-line
 * distance in kilometres from a fixed coordinate. Each row keeps a ViewHolder in its view tag, so
 * view lookups and font loading happen only when a row is first inflated.
 */
package com.rennobex.mc.restaurant;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rennobex.mc.R;
import com.rennobex.mc.entities.RestaurantItem;

import java.util.ArrayList;

public class RestArrayAdapter extends ArrayAdapter<RestaurantItem> {

    public static class ViewHolder {

        public TextView item1;

        public TextView item2;

    }

    /**
     * The same list given to the superclass; getView reads items from it by position.
     */
    private ArrayList<RestaurantItem> entries;

    private Context context;

    public RestArrayAdapter(Context context, int textViewResourceId, ArrayList<RestaurantItem> entries) {
        super(context, textViewResourceId, entries);
        this.entries = entries;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder vHolder;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.rest_list_row, null);
            vHolder = new ViewHolder();
            vHolder.item1 = (TextView) v.findViewById(R.id.titleTv);
            vHolder.item2 = (TextView) v.findViewById(R.id.distTv);

            // The font file is read from assets for each newly inflated row, not for recycled
            // ones.
            Typeface mFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/DINMedium.ttf");
            vHolder.item1.setTypeface(mFont);
            vHolder.item2.setTypeface(mFont);
            v.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) v.getTag();
        }
        RestaurantItem restaurantItem = entries.get(position);
        if (restaurantItem != null) {
            // Latitude and longitude are stored as strings; non-numeric text throws
            // NumberFormatException here.
            double latt = Double.parseDouble(restaurantItem.getLatitude());
            double longg = Double.parseDouble(restaurantItem.getLongitude());
            float[] result = new float[1];
            // distanceBetween writes metres into result[0]: 1234 m becomes 1.234 and shows as "1.2
            // km". String.format uses the default locale, so the decimal mark may be a comma.
            Location.distanceBetween(53.343775, -6.25923, latt, longg, result);
            float clDis = result[0];
            // Show in km
            clDis /= 1000;

            vHolder.item1.setText(restaurantItem.getStorename());
            vHolder.item2.setText(String.format("%.1f", clDis) + " km");
        }

        return v;
    }

}
