/*
 * Stand-in for the Google Maps v1 add-on (a renderer that cannot be had here): it keeps the
 * overlays, centre and zoom that the app sets and draws no map.
 */
package com.google.android.maps;

public class OverlayItem {

	private final GeoPoint point;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
