package system.taxista.enlazapp;

import android.location.Location;

/**
 * Holds the last GPS position handed on to the map screens.
 */
public class variables {

	private static Location location;

	public void setLocation(Location loc) {
		location = loc;
	}
}
