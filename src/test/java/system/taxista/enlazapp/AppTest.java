package system.taxista.enlazapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import central.Central;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The harness: it does what Android does for the app. It grants the manifest's permissions,
 * knows the app's sounds, creates Mobile1Activity and the servicefin it starts, delivers GPS
 * fixes and runs the app's threads and main looper until they are done.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static final String EMAIL = "ana@correo.com";

	protected Application app;
	protected Mobile1Activity activity;
	protected servicefin service;
	protected Central central;

	@Before
	public void startApp() throws IOException {
		central = new Central();
		servicefin.URL = central.url();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimSerialNumber("SIM-1");
		for (int sound : new int[] { R.raw.uno, R.raw.dos, R.raw.tres }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound),
					new ShadowMediaPlayer.MediaInfo(200, 0));
		}
		launch();
	}

	@After
	public void stopApp() {
		central.stop();
		resetService();
	}

	/** A fresh start of the app, as the launcher gives it: the activity, then the service it starts. */
	protected void launch() {
		resetService();
		activity = Robolectric.buildActivity(Mobile1Activity.class).setup().get();
		stop(activity.timer4);
		service = Robolectric.buildService(servicefin.class, shadowOf(app).getNextStartedService()).create().get();
		stop(service.timer);
		stop(service.timer4);
		settle();
	}

	/** Stops a timer of the app once the run it may be in has ended; the tests run its tasks themselves. */
	protected static void stop(final Timer timer) {
		final CountDownLatch stopped = new CountDownLatch(1);
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				stopped.countDown();
			}
		}, 0);
		try {
			stopped.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** One round of the service's timer (position and state to the central) and the screen's timer. */
	protected void poll() {
		service.new enviopos().run();
		settle();
		activity.new SimpleTimerTask4().run();
		settle();
	}

	/** servicefin's state is static, as in the app's process: a new process starts it anew. */
	private static void resetService() {
		ReflectionHelpers.setStaticField(servicefin.class, "isRunning", false);
		ReflectionHelpers.setStaticField(servicefin.class, "pantalla", 0);
		servicefin.SetMovil("");
		servicefin.estado = "D";
		servicefin.comando = "";
		servicefin.direccion = "NO";
		servicefin.gpsdes = true;
		servicefin.llego = servicefin.iniciado = servicefin.confirmado = servicefin.cancelado = false;
		servicefin.ACTIVIDAD = null;
		servicefin.MAPA = null;
	}

	/** Runs the app's worker threads to their end and the main looper until nothing is left. */
	protected void settle() {
		for (int round = 0; round < 50; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.isAlive() && thread.getClass().getName().startsWith("system.taxista.enlazapp.")) {
					busy = true;
					try {
						thread.join(20000);
					} catch (InterruptedException e) {
						throw new AssertionError(e);
					}
				}
			}
			if (!busy && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
		}
	}

	protected void gps(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String text(int id) {
		return text(activity, id);
	}

	protected String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Answers the dialog shown last with the button that carries this word. */
	protected void answer(String word) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
			if (dialog.getButton(which).getText().toString().equals(word)) {
				dialog.getButton(which).performClick();
				settle();
				return;
			}
		}
		throw new AssertionError("no answer " + word);
	}

	protected String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected View view(int id) {
		return activity.findViewById(id);
	}

	protected void type(int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Taps the shown button that carries this word, as the driver would, and lets the app answer. */
	protected void press(String word) {
		press(activity, word);
	}

	protected void press(Activity screen, String word) {
		ArrayList<View> buttons = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(buttons, word, View.FIND_VIEWS_WITH_TEXT);
		for (View button : buttons) {
			if (button.isShown() && button instanceof android.widget.Button && ((TextView) button).getText().toString().equals(word)) {
				button.performClick();
				settle();
				return;
			}
		}
		throw new AssertionError("no button " + word);
	}

	/** An activated account at the stand-in. */
	protected void account(String email, String pwd) {
		central.crearloginMovil("3001234567", pwd, email, "Gomez", "Ana");
		central.ActivacionCuenta(email, central.codigoEnviado(email));
	}

	/** The app started again with these credentials saved by an earlier login. */
	protected void restartWithSavedLogin(String email, String pwd) {
		DBAdapter db = new DBAdapter(app).open();
		db.createLogin(email, pwd);
		db.close();
		launch();
	}

	protected void login(String email, String pwd) {
		type(R.id.txtnumero1, email);
		type(R.id.txtpwd, pwd);
		press("Ingresar");
	}

	/** The driver EMAIL logged in, with a GPS fix. */
	protected void loggedIn() {
		account(EMAIL, "clave1");
		login(EMAIL, "clave1");
		gps(4.60, -74.08);
	}
}
