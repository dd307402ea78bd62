/*
 * Stand-in for the Google Maps renderer: a map that keeps its markers and info window adapter and
 * shows a plain view (see SupportMapFragment) with a caption of where the camera points.
 * A marker's info window is the adapter's view, shown over the map.
 */
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	/**
	 * With no setter, info window clicks reach no listener, unlike the SDK.
	 */
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private int nextMarkerId;
	private InfoWindowAdapter infoWindowAdapter;
	private FrameLayout view;
	private TextView caption;
	private View infoWindow;
	private Marker infoWindowMarker;
	private CameraUpdate camera;

	GoogleMap() {
	}

	void attach(FrameLayout view) {
		this.view = view;
		infoWindow = null;
		infoWindowMarker = null;
		if (view != null) {
			caption = new TextView(view.getContext());
			caption.setTextColor(Color.DKGRAY);
			view.addView(caption, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.LEFT));
			showCamera();
		}
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(this, "m" + nextMarkerId++, options);
		markers.add(marker);
		return marker;
	}

	/** Test helper: the markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
		showCamera();
	}

	private void showCamera() {
		if (caption != null && camera != null) {
			caption.setText(String.format(Locale.US, "Map at %.5f, %.5f, zoom %.1f", camera.target.latitude,
					camera.target.longitude, camera.zoom));
		}
	}

	/** Marker.showInfoWindow() lands here: the adapter's window (or contents, or the title) over the map. */
	public void showInfoWindow(Marker marker) {
		if (infoWindowMarker != null) {
			hideInfoWindow(infoWindowMarker);
		}
		if (view == null) {
			return;
		}
		View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (window == null && infoWindowAdapter != null) {
			// The contents fill the whole window; the SDK frames them.
			window = infoWindowAdapter.getInfoContents(marker);
		}
		if (window == null) {
			// Title only; the SDK's default window adds the snippet.
			final TextView title = new TextView(view.getContext());
			title.setText(marker.getTitle());
			title.setBackgroundColor(Color.WHITE);
			window = title;
		}
		// Live and centred; the SDK draws a snapshot above the marker.
		view.addView(window, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
		infoWindow = window;
		infoWindowMarker = marker;
	}

	/** Marker.hideInfoWindow() lands here. */
	public void hideInfoWindow(Marker marker) {
		if (marker == infoWindowMarker) {
			if (view != null && infoWindow != null) {
				view.removeView(infoWindow);
			}
			infoWindow = null;
			infoWindowMarker = null;
		}
	}
}
