/*
 * Stand-in for the Google Maps marker image (renderer stand-in): says where the image comes from.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	private final String source;

	BitmapDescriptor(String source) {
		this.source = source;
	}

	@Override
	public String toString() {
		return source;
	}
}
