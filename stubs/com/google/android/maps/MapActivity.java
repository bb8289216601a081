/*
 * Stand-in for the Google Maps v1 add-on (a renderer that cannot be had here): it keeps the
 * overlays, centre and zoom that the app sets and draws no map.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
