/*
 * Stand-in for the Google Maps support fragment (renderer stand-in): its view is a plain light green
 * frame that the GoogleMap stand-in fills with its caption and info windows.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(0xFFCDE8C4);
		map.attach(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		map.attach(null);
		super.onDestroyView();
	}

	/**
	 * Never null here; the SDK gives null until the map is ready.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
