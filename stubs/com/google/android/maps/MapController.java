/*
 * Stand-in for the Google Maps v1 add-on (a renderer that cannot be had here): it keeps the
 * overlays, centre and zoom that the app sets and draws no map.
 */
package com.google.android.maps;

public class MapController {

	private GeoPoint center;
	private int zoom = 1;

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public int setZoom(int zoomLevel) {
		zoom = Math.max(1, Math.min(21, zoomLevel));
		return zoom;
	}

	GeoPoint getCenter() {
		return center;
	}

	int getZoom() {
		return zoom;
	}
}
