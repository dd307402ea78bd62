/*
 * Stand-in for the Google Maps marker image factory (renderer stand-in).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	public static final float HUE_RED = 0f;
	public static final float HUE_ORANGE = 30f;
	public static final float HUE_YELLOW = 60f;
	public static final float HUE_GREEN = 120f;

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor defaultMarker() {
		return defaultMarker(HUE_RED);
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor("hue:" + hue);
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor("resource:" + resourceId);
	}

	public static BitmapDescriptor fromPath(String path) {
		return new BitmapDescriptor("path:" + path);
	}
}
