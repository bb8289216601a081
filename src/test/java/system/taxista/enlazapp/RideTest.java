/*
 * Takes a logged-in driver through ride offers one at a time: the Central offers, poll runs one
 * round of the service and screen timers so the app picks the offer up, and presses answer it. The
 * shared servicefin state tells which layout is on screen, and the local table servicios records
 * some ride outcomes, which the tests read back. The tests cover rejection, reassignment, calling,
 * the map, arrival and no-show, fare and payment, cancellation by the passenger, recovery after
 * login or relaunch, and the foreground notification.
 */
package system.taxista.enlazapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RideTest extends AppTest {

	/**
	 * Offers a ride to EMAIL, with null coordinates or a passenger position, then polls once so
	 * the app shows it on the servicio layout.
	 */
	private void offer(Double latitud, Double longitud) {
		central.ofrecerServicio(EMAIL, "Calle 10 # 5-20", "La Merced", "Porton verde", "Maria Ruiz", "Taxis Unidos",
				"3105551234", "Normal", "Efectivo", latitud, longitud);
		poll();
	}

	/**
	 * Offer, then Aceptar, which assigns the ride and shows the passenger on the asignado layout.
	 */
	private void accepted(Double latitud, Double longitud) {
		offer(latitud, longitud);
		press("Aceptar");
	}

	/** The rows of table servicios, as their cadena. */
	private List<String> servicios() {
		// Reads through a separate DBAdapter that is closed before returning, so the list is a
		// snapshot the test can count and split.
		DBAdapter db = new DBAdapter(app).open();
		List<String> cadenas = new ArrayList<String>();
		Cursor rows = db.fetchAlServicios();
		while (rows.moveToNext()) {
			cadenas.add(rows.getString(rows.getColumnIndexOrThrow(DBAdapter.KEY_CADENA)));
		}
		db.close();
		return cadenas;
	}

	@Test
	public void offerIsShownThenRejectedTakenBackOrAccepted() {
		loggedIn();
		offer(null, null);
		assertEquals(R.layout.servicio, servicefin.Ispantalla());
		// The expected text keeps the app's spacing exactly: two spaces after the address, and a
		// comma with two spaces before Nota.
		assertEquals("Calle 10 # 5-20  La Merced,  Nota: Porton verde, Tipo: Normal, Modo: Efectivo", text(R.id.barrioservicio));
		press("Rechazar");
		assertEquals(R.layout.inicio, servicefin.Ispantalla());

		offer(null, null);
		// The Central withdraws the offer while it is on screen, so Aceptar gets the reassigned
		// toast and home; one more poll runs before the next offer.
		central.retirarOferta(EMAIL);
		press("Aceptar");
		assertEquals("Servicio reasignado", toast());
		assertEquals(R.layout.inicio, servicefin.Ispantalla());
		poll();

		accepted(null, null);
		assertEquals(R.layout.asignado, servicefin.Ispantalla());
		assertEquals("Maria Ruiz", text(R.id.txtNombre));
		assertEquals("Taxis Unidos", text(R.id.txtempresa));
		assertEquals("3105551234", text(R.id.txtcelular));
	}

	@Test
	public void callThePassenger() {
		loggedIn();
		accepted(null, null);
		// The phone icon starts ACTION_CALL with the passenger's number as a tel: URI; CALL_PHONE
		// was granted in AppTest.
		view(R.id.imageButton1).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:3105551234", call.getDataString());
	}

	@Test
	public void passengerPositionOnTheMap() {
		loggedIn();
		accepted(4.61, -74.07);
		press("Ubicacion");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The map activity is built from the intent the app started; its timer is cancelled and
		// its position task run once by hand, so the test decides when the overlays are drawn.
		MapaPosicion mapa = Robolectric.buildActivity(MapaPosicion.class, intent).setup().get();
		mapa.timer.cancel();
		mapa.cambiopos.run();
		MapView map = (MapView) mapa.findViewById(R.id.map_view);
		// Overlay 0 holds the driver at the GPS position and overlay 1 the passenger; points are
		// in micro-degrees, so 4.61 becomes 4.61 × 1,000,000 = 4610000.
		assertEquals(2, map.getOverlays().size());
		OverlayItem driver = ((MyOverlay) map.getOverlays().get(0)).getItem(0);
		OverlayItem passenger = ((MyOverlay) map.getOverlays().get(1)).getItem(0);
		assertEquals(4600000, driver.getPoint().getLatitudeE6());
		assertEquals(4610000, passenger.getPoint().getLatitudeE6());
		assertEquals(-74070000, passenger.getPoint().getLongitudeE6());

		// Once the passenger cancels, Ubicacion answers with a toast instead of opening the map.
		central.cancelarPasajero(EMAIL);
		press("Ubicacion");
		assertEquals("Servicio Solicitado por la central", toast());
	}

	@Test
	public void arriveThenNoShow() {
		loggedIn();
		accepted(null, null);
		// Negativo before Llegue is refused; after Llegue the app shows the notification dialog
		// and the no-show is taken.
		press("Negativo");
		assertEquals("Usted no ha llegado al servicio", toast());
		press("Llegue");
		assertEquals("Notificacion Enviada", dialogMessage());
		press("Negativo");
		assertEquals(1, servicios().size());
		// The cadena splits on semicolons into address, neighbourhood, note, outcome, a date and
		// time at index 4 and the driver's email at index 5; the time varies, so index 4 is
		// matched by its shape only.
		String[] campos = servicios().get(0).split(";");
		assertEquals("Calle 10 # 5-20,La Merced,Porton verde,Negativo," + EMAIL, campos[0] + "," + campos[1] + "," + campos[2] + "," + campos[3] + "," + campos[5]);
		assertTrue(campos[4].matches("\\d+/\\d+/\\d{4} \\d+:\\d+:\\d+"));
		assertEquals(R.layout.inicio, servicefin.Ispantalla());
		assertEquals("Disponible", text(R.id.estado));
	}

	@Test
	public void startFareConfirmAndPayment() {
		loggedIn();
		accepted(null, null);
		press("Iniciar");
		assertEquals(R.layout.servicioactivo, servicefin.Ispantalla());
		// Calling iniciarservicio directly with a null view once the ride has started gives the
		// already-started toast.
		activity.iniciarservicio(null);
		settle();
		assertEquals("Servicio ya iniciado", toast());

		// Two polls around a move of 0.01 degrees north, about 1.11 km since one degree of
		// latitude is about 111 km; the fare shown for that distance is $ 4834.
		poll();
		gps(4.61, -74.08);
		poll();
		assertEquals("$ 4834", text(R.id.txttarifa));
		assertEquals("1.11 Km", text(R.id.txtdistancia));
		assertTrue(text(R.id.txttiempo).matches("\\d\\d:\\d\\d:\\d\\d"));

		// Confirmar ends the fare, adds one servicios row and shows the payment screen; Aceptar
		// there is refused until the Central marks the ride paid.
		press("Confirmar");
		assertEquals(R.layout.serviciopagado, servicefin.Ispantalla());
		assertEquals(1, servicios().size());
		press("Aceptar");
		assertEquals("El servicio no ha sido pagado", toast());

		central.pagar(EMAIL);
		press("Aceptar");
		assertEquals(R.layout.inicio, servicefin.Ispantalla());
		assertEquals("El servicio ha sido Pagado", dialogMessage());

		// A second ride is confirmed with no movement; the paid screen, reached by polling, shows
		// $ 3500 and a distance of 0.00.
		accepted(null, null);
		press("Iniciar");
		press("Confirmar");
		central.pagar(EMAIL);
		poll();
		assertEquals(R.layout.serviciopagado, servicefin.Ispantalla());
		assertEquals("$ 3500", text(R.id.txttarifa));
		assertEquals("0.00", text(R.id.txtdistancia));
		press("Aceptar");
		assertEquals(R.layout.inicio, servicefin.Ispantalla());
	}

	@Test
	public void passengerCancelsThenNoShowOrConfirmGoHome() {
		loggedIn();
		accepted(null, null);
		// After the passenger cancels, three polls run before the driver reacts; the first
		// Negativo is still refused, and the second, after one more poll, goes home.
		central.cancelarPasajero(EMAIL);
		for (int i = 0; i < 3; i++) {
			poll();
		}
		press("Negativo");
		assertEquals("Usted no ha llegado al servicio", toast());
		poll();
		press("Negativo");
		assertEquals(R.layout.inicio, servicefin.Ispantalla());

		accepted(null, null);
		press("Iniciar");
		// During an active ride four polls follow the cancellation; Confirmar then goes home, and
		// servicios holds no row for either cancelled ride.
		central.cancelarPasajero(EMAIL);
		for (int i = 0; i < 4; i++) {
			poll();
		}
		press("Confirmar");
		assertEquals(R.layout.inicio, servicefin.Ispantalla());
		assertEquals(0, servicios().size());
	}

	@Test
	public void loginRecoversTheRideUnderWay() {
		// The ride is offered and accepted at the Central before login, so the login itself has to
		// bring up the asignado screen with the ride's details.
		account(EMAIL, "clave1");
		central.ofrecerServicio(EMAIL, "Calle 10 # 5-20", "La Merced", "", "Maria Ruiz", "Taxis Unidos",
				"3105551234", "Normal", "Efectivo", null, null);
		central.aceptarServicio(EMAIL);
		login(EMAIL, "clave1");
		assertEquals(R.layout.asignado, servicefin.Ispantalla());
		assertEquals("Calle 10 # 5-20 La Merced", text(R.id.DirTxt));
		assertEquals("Maria Ruiz", text(R.id.txtNombre));

		// After the Central starts the ride, a full relaunch, with servicefin's static state
		// reset, lands on the active-ride screen.
		central.iniciarServicio(EMAIL);
		launch();
		assertEquals(R.layout.servicioactivo, servicefin.Ispantalla());
		assertTrue(view(R.id.txttarifa) != null);
	}

	@Test
	public void notificationFollowsTheGps() {
		// The service's timer task is run by hand; with no GPS position yet, the notification is
		// grey and reads GPS Inactivo.
		service.new SimpleTimerTask4().run();
		Notification off = shadowOf(service).getLastForegroundNotification();
		assertEquals("GPS Inactivo", shadowOf(off).getContentText());
		assertEquals(R.drawable.ic_launcher_gris, off.getSmallIcon().getResId());

		gps(4.60, -74.08);
		service.new SimpleTimerTask4().run();
		Notification on = shadowOf(service).getLastForegroundNotification();
		assertEquals("Disponible", shadowOf(on).getContentText());
		assertEquals(R.drawable.ic_launcher, on.getSmallIcon().getResId());

		// Turning the GPS provider off brings the grey notification back on the next run.
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		settle();
		service.new SimpleTimerTask4().run();
		assertEquals("GPS Inactivo", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());
	}
}
