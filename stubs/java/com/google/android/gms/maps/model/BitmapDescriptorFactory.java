/*
 * Stand-in for the Google Maps marker image factory (renderer stand-in).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromPath(String path) {
		return new BitmapDescriptor("path:" + path);
	}
}
