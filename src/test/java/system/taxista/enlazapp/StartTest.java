/*
 * Checks what a bare launch leaves in place and what stopping the service lets go of. A launch
 * shows the login fields, runs servicefin in the foreground and fills the local zone table with
 * the names of the listadozonas resource; onDestroy stops the service, its latitude stops
 * following the GPS, and its media player ends.
 */
package system.taxista.enlazapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.database.Cursor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class StartTest extends AppTest {

	@Test
	public void startShowsLoginAndRunsTheServiceWithTheZones() {
		assertNotNull(view(R.id.txtnumero1));
		assertNotNull(view(R.id.txtpwd));
		assertNotNull(view(R.id.checkBox1));
		assertTrue(servicefin.isRunning());

		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals("enlazapp Condunctor", shadowOf(notification).getContentTitle());

		DBAdapter db = new DBAdapter(app).open();
		Set<String> zonas = new HashSet<String>();
		Cursor rows = db.fetchAllTodos();
		while (rows.moveToNext()) {
			zonas.add(rows.getString(rows.getColumnIndexOrThrow(DBAdapter.KEY_ZONA)));
		}
		rows.close();
		db.close();
		// Compared as sets, so the order and any repeated names do not matter.
		assertEquals(new HashSet<String>(Arrays.asList(app.getResources().getStringArray(R.array.listadozonas))), zonas);
	}

	@Test
	public void stoppedServiceLetsGoOfGpsAndSounds() {
		gps(4.60, -74.08);
		service.onDestroy();
		assertFalse(servicefin.isRunning());
		// A position sent after onDestroy is ignored, so the latitude stays 4.60.
		gps(4.70, -74.08);
		assertEquals(4.60, servicefin.isLatitud(), 0);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(service.mp1).getState());
	}
}
