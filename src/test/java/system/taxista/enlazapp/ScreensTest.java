/*
 * Checks the screens reached from home and its side menu: messages, reservations, rides done,
 * profile, comments, zones, contact, the map and the exit dialog, plus the GPS-off alert and the
 * volume keys. Screens that are separate activities are built with opened from the intent
 * Mobile1Activity started and are then driven directly; screens inside Mobile1Activity are read
 * through servicefin.Ispantalla. Each test sets up the Central first, and poll or settle lets the
 * app fetch what was set.
 */
package system.taxista.enlazapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.maps.MapView;

import java.time.LocalDateTime;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ScreensTest extends AppTest {

	/** Builds the activity the app started last, as Android would, and lets its queries answer. */
	private <T extends Activity> T opened(Class<T> type) {
		// getNextStartedActivity takes the intent off the queue, so each call consumes one start;
		// the class check fails at once if another screen was opened.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return screen;
	}

	/**
	 * The menu button shows the panel that holds the buttons; its visibility is checked before the
	 * tap, because performClick would work on a hidden button too.
	 */
	private void menu(int button) {
		view(R.id.btnMenu).performClick();
		assertEquals(View.VISIBLE, ((View) view(button).getParent()).getVisibility());
		view(button).performClick();
		settle();
	}

	@Test
	public void messagesFromTheCentralAreKeptAndListed() {
		account(EMAIL, "clave1");
		restartWithSavedLogin(EMAIL, "clave1");
		// Two messages and two polls; the list opens at the newest, Anterior steps back to the
		// older one and from there wraps to the newest, and two Siguiente presses from the newest
		// end on the newest again.
		central.enviarMensaje(EMAIL, "Mensaje uno");
		central.enviarMensaje(EMAIL, "Mensaje dos");
		poll();
		poll();
		menu(R.id.btnmensajes);
		assertEquals("Mensaje dos", text(R.id.txtmensajes));
		// The date varies with each run, so only its shape is checked.
		assertTrue(text(R.id.txtfechamensaje).matches("\\d{1,2}/\\d{1,2}/\\d{4} \\d{1,2}:\\d{1,2}:\\d{1,2}"));
		press("Anterior");
		assertEquals("Mensaje uno", text(R.id.txtmensajes));
		press("Anterior");
		assertEquals("Mensaje dos", text(R.id.txtmensajes));
		press("Siguiente");
		press("Siguiente");
		assertEquals("Mensaje dos", text(R.id.txtmensajes));
	}

	@Test
	public void reservationOfferedThenAccepted() {
		loggedIn();
		// A reservation five hours ahead is offered; the dialog quotes its address, neighbourhood
		// and note, and Si books it.
		central.ofrecerReserva(EMAIL, "Carrera 7 # 12-30", "Centro", "Maleta grande", LocalDateTime.now().plusHours(5), "Normal");
		poll();
		assertTrue(dialogMessage().startsWith("Reserva, Direccion: Carrera 7 # 12-30  Centro Nota: Maleta grande"));
		answer("Si");
		assertTrue(dialogMessage().startsWith("El servicio ha sido reservado: Carrera 7 # 12-30"));

		// A second reservation one hour after the first is refused, since the two are less than
		// two hours apart.
		central.ofrecerReserva(EMAIL, "Calle 80 # 20-10", "Norte", "", LocalDateTime.now().plusHours(6), "Normal");
		poll();
		answer("Si");
		assertEquals("Usted ya tiene una reserva con menos de 2 horas de diferencia a esta", toast());
	}

	@Test
	public void driversReservationShownAndCancelled() {
		loggedIn();
		LocalDateTime fecha = LocalDateTime.now().plusHours(5);
		// The value ofrecerReserva returns is handed to aceptarReserva, so the reservation is
		// already the driver's before the screen opens.
		central.aceptarReserva(EMAIL, central.ofrecerReserva(EMAIL, "Carrera 7 # 12-30", "Centro", "Maleta grande", fecha, "Normal"));
		menu(R.id.btnReservas);
		reservaclas reserva = opened(reservaclas.class);
		assertEquals("Carrera 7 # 12-30 Centro", text(reserva, R.id.txtdirec));
		assertEquals("Maleta grande", text(reserva, R.id.txtnot));
		// The reservation time is shown to the minute as dd/MM/yyyy HH:mm, so the expected text is
		// the same LocalDateTime in that format.
		assertEquals(fecha.format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")), text(reserva, R.id.txthor));
		assertEquals(EMAIL, text(reserva, R.id.txtmovser));
		reserva.findViewById(R.id.txtfecha).performClick();
		DatePickerDialog fechaDialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from zero, so month 2 is March and the field shows day
		// 05, month 03.
		fechaDialog.updateDate(2027, 2, 5);
		fechaDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("05/03/2027", text(reserva, R.id.txtfecha));
		reserva.findViewById(R.id.txthora).performClick();
		TimePickerDialog horaDialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The chosen time 9:05 is shown zero-padded as 09:05.
		horaDialog.updateTime(9, 5);
		horaDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("09:05", text(reserva, R.id.txthora));
		// A reservation five hours ahead can be cancelled; the one made next, two hours ahead, is
		// refused, as the message needs three hours or more.
		press(reserva, "Cancelar");
		answer("Si");
		assertEquals("El servicio ha sido cancelado.", dialogMessage());

		central.aceptarReserva(EMAIL, central.ofrecerReserva(EMAIL, "Calle 80 # 20-10", "Norte", "", LocalDateTime.now().plusHours(2), "Normal"));
		// reservaclas is built here with no intent, and after settle it still shows the newly
		// accepted reservation to cancel.
		reserva = Robolectric.buildActivity(reservaclas.class).setup().get();
		settle();
		press(reserva, "Cancelar");
		answer("Si");
		assertEquals("El servicio no puede ser cancelado, faltan menos de 3 horas para su ejecucion", dialogMessage());
	}

	@Test
	public void ridesDoneStepAndWrap() {
		loggedIn();
		// Two rides are run to payment at the Central alone; the screen opens on Calle 1, Anterior
		// from Calle 1 wraps to Calle 2, and Siguiente steps between them.
		for (String direccion : new String[] { "Calle 1", "Calle 2" }) {
			central.ofrecerServicio(EMAIL, direccion, "Centro", "", "Maria Ruiz", "Taxis Unidos", "3105551234", "Normal", "Efectivo", null, null);
			central.aceptarServicio(EMAIL);
			central.iniciarServicio(EMAIL);
			central.confirmarservicio(EMAIL);
			central.pagar(EMAIL);
		}
		menu(R.id.btnCumplidos);
		serviciosrealizadosClas cumplidos = opened(serviciosrealizadosClas.class);
		assertEquals("Calle 1", text(cumplidos, R.id.txtdirec));
		// These rides had no movement, so each shows the $ 3500 fare.
		assertEquals("$ 3500", text(cumplidos, R.id.txtvalor));
		press(cumplidos, "Anterior");
		assertEquals("Calle 2", text(cumplidos, R.id.txtdirec));
		press(cumplidos, "Anterior");
		assertEquals("Calle 1", text(cumplidos, R.id.txtdirec));
		press(cumplidos, "Siguiente");
		assertEquals("Calle 2", text(cumplidos, R.id.txtdirec));
		// Atras finishes the activity.
		press(cumplidos, "Atras");
		assertTrue(cumplidos.isFinishing());
	}

	@Test
	public void profileLoadedAndUpdated() {
		loggedIn();
		menu(R.id.btnperfil);
		perfilclas perfil = opened(perfilclas.class);
		assertEquals("Ana", text(perfil, R.id.txtnombre));
		assertEquals("Gomez", text(perfil, R.id.txtapellido));
		assertEquals("3001234567", text(perfil, R.id.txtcelular));
		assertEquals(EMAIL, text(perfil, R.id.txtemail));

		((android.widget.TextView) perfil.findViewById(R.id.txtnombre)).setText("");
		// An empty name is refused only after the confirmation dialog is answered Si.
		press(perfil, "Actualizar");
		answer("Si");
		assertEquals("Digite un nombre valido", toast());

		((android.widget.TextView) perfil.findViewById(R.id.txtnombre)).setText("Ana Maria");
		press(perfil, "Actualizar");
		answer("Si");
		assertEquals("Perfil Modificado satisfactoriamente", dialogMessage());
		// The change reaches the Central, whose profile now holds the new name.
		assertEquals("Ana Maria", central.ConsultaPerfil(EMAIL).get("nombre"));
	}

	@Test
	public void commentSent() {
		loggedIn();
		menu(R.id.btnComentarios);
		ComentarioClas comentario = opened(ComentarioClas.class);
		// An empty comment sends nothing to the Central.
		press(comentario, "Enviar");
		assertTrue(central.comentarios().isEmpty());
		((android.widget.TextView) comentario.findViewById(R.id.txtcomentario)).setText("Buen servicio");
		press(comentario, "Enviar");
		assertEquals("hemos recibido tu comentario. Gracias por tu participacion", toast());
		// A sent comment clears the field; when sending fails against the closed port 1, the text
		// stays for another try.
		assertEquals("", text(comentario, R.id.txtcomentario));
		assertEquals("[" + EMAIL + ": Buen servicio]", central.comentarios().toString());

		((android.widget.TextView) comentario.findViewById(R.id.txtcomentario)).setText("Sin datos");
		servicefin.URL = "http://127.0.0.1:1/conductor/webservicemobile.asmx";
		press(comentario, "Enviar");
		assertEquals("Error al enviar comentario", toast());
		assertEquals("Sin datos", text(comentario, R.id.txtcomentario));
	}

	@Test
	public void homeToggleZonesContactServicesAndLeave() {
		loggedIn();
		// The status button carries the current state as its label; pressing it toggles the state,
		// and the next poll reports O or D to the Central.
		press("Disponible");
		assertEquals("Ocupado", text(R.id.estado));
		poll();
		assertEquals("O", central.estadoConductor(EMAIL));
		press("Ocupado");
		poll();
		assertEquals("D", central.estadoConductor(EMAIL));

		press("Zonas");
		Spinner zonas = (Spinner) view(R.id.spinner1);
		// Selecting the third zone fills the list below with three entries.
		zonas.setSelection(2);
		settle();
		ListView barrios = (ListView) view(R.id.list);
		assertEquals(3, barrios.getAdapter().getCount());
		assertEquals("El Porvenir", barrios.getAdapter().getItem(0));
		press("Volver");
		press("Contacto");
		assertEquals(R.layout.contac, servicefin.Ispantalla());
		press("Volver");
		press("Servicios disponibles");
		assertTrue(view(R.id.radioGroup1) != null);
		press("Volver");

		// The exit dialog asks for confirmation, and No keeps the activity open.
		menu(R.id.btnCerrarSesion);
		assertEquals("¿Esta seguro que desea salir de enlazapp Condunctor?", dialogMessage());
		answer("No");
		assertFalse(activity.isFinishing());
	}

	@Test
	public void sideMenuOpensEachScreen() {
		loggedIn();
		// Some menu buttons switch the layout inside Mobile1Activity, such as messages and home;
		// the others start another activity, checked through the intent each one started.
		menu(R.id.btnposicion);
		assertEquals(mymaps.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		menu(R.id.btnmensajes);
		assertEquals(R.layout.mensajes, servicefin.Ispantalla());
		menu(R.id.btnInicio);
		assertEquals(R.layout.inicio, servicefin.Ispantalla());
		int[] buttons = { R.id.btnReservas, R.id.btnCumplidos, R.id.btnperfil, R.id.btnComentarios };
		Class<?>[] screens = { reservaclas.class, serviciosrealizadosClas.class, perfilclas.class, ComentarioClas.class };
		for (int i = 0; i < buttons.length; i++) {
			menu(buttons[i]);
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void currentPositionMap() {
		loggedIn();
		menu(R.id.btnposicion);
		mymaps mapa = opened(mymaps.class);
		// The map's timer is cancelled so the test runs cambiopos itself after the new GPS
		// position; both the marker and the map centre follow it, with -74.09 becoming -74090000.
		mapa.timer.cancel();
		MapView map = (MapView) mapa.findViewById(R.id.map_view);
		gps(4.62, -74.09);
		mapa.cambiopos.run();
		assertEquals(1, map.getOverlays().size());
		assertEquals(4620000, ((MyOverlay) map.getOverlays().get(0)).getItem(0).getPoint().getLatitudeE6());
		assertEquals(-74090000, map.getMapCenter().getLongitudeE6());
		// The Inicio menu item closes the map.
		shadowOf(mapa).clickMenuItem(R.id.Inicio);
		assertTrue(mapa.isFinishing());
	}

	@Test
	public void gpsOffAlertAndVolumeKeys() {
		// With GPS off, a new Mobile1Activity shows the Gps inactivo alert, and Ok opens the
		// location settings; its timer is stopped like the one AppTest launched.
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		settle();
		Mobile1Activity again = Robolectric.buildActivity(Mobile1Activity.class).setup().get();
		stop(again.timer4);
		assertEquals("Gps inactivo", dialogMessage());
		answer("Ok");
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(again).getNextStartedActivity().getAction());

		// Each volume key moves STREAM_MUSIC by one step, from 5 to 6 and back to 5.
		AudioManager audio = app.getSystemService(AudioManager.class);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		int volume = 5;
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
