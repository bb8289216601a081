/*
 * Stand-in for the Google Maps v1 add-on (a renderer that cannot be had here): it keeps the
 * overlays, centre and zoom that the app sets and draws no map.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public int getZoomLevel() {
		return controller.getZoom();
	}

	public GeoPoint getMapCenter() {
		return controller.getCenter();
	}
}
