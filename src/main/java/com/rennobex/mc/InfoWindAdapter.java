/*
 * Provides a Google Maps info window that shows only the marker title in the DINMedium asset font.
 * Because getInfoWindow returns a view for every marker, the Maps API never falls back to
 * getInfoContents.
 */
package com.rennobex.mc;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class InfoWindAdapter implements GoogleMap.InfoWindowAdapter {
	LayoutInflater inflater=null;
	Context context=null;
	private TextView textViewTitle;
 
	public InfoWindAdapter(LayoutInflater inflater, Context context) {
		this.inflater = inflater;
		this.context=context;
	    }
	@Override
	public View getInfoWindow(Marker marker) {
		View v = inflater.inflate(R.layout.map_info_wind, null);
		// The font is read from assets again on every call.
		Typeface mFont = Typeface.createFromAsset(context.getAssets(), "fonts/DINMedium.ttf");
		// A null marker yields the inflated layout with its default text.
		if (marker != null) {
			textViewTitle = (TextView) v.findViewById(R.id.infoTitle);
			textViewTitle.setText(marker.getTitle());
			textViewTitle.setTypeface(mFont);
		}
		return v;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}
}
