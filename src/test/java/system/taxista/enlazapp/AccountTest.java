/*
 * Drives the login screen of Mobile1Activity through AppTest's helpers: it creates accounts at the
 * Central, types into the fields, presses buttons by their words and reads the toast or screen
 * that follows. Each test starts from the fresh launch that AppTest gives, so any account a test
 * needs is made inside that test.
 */
package system.taxista.enlazapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import org.junit.Test;

public class AccountTest extends AppTest {

	@Test
	public void loginOkShowsHomeWithTheDriverAvailable() {
		account(EMAIL, "clave1");
		login(EMAIL, "clave1");
		assertEquals(EMAIL, text(R.id.txtmovil));
		assertEquals("Disponible", text(R.id.estado));
		// servicefin.Ispantalla() is compared with a layout id, so this check reads the screen
		// from the service's static state and not from the views.
		assertEquals(R.layout.inicio, servicefin.Ispantalla());
	}

	@Test
	public void loginRefusals() {
		// The email field is still empty here, so the first toast is the email refusal; the
		// password refusal comes only once a valid email is typed.
		type(R.id.txtpwd, "clave1");
		press("Ingresar");
		assertEquals("Digite un email Valido", toast());
		type(R.id.txtnumero1, EMAIL);
		type(R.id.txtpwd, "");
		press("Ingresar");
		assertEquals("Digite una contraseña", toast());

		account(EMAIL, "clave1");
		login(EMAIL, "otra");
		assertEquals("Error al iniciar sesion", toast());

		// A session is opened at the Central under another SIM serial, while AppTest gave this
		// device SIM-1, so the app's login meets a session held on another device.
		central.Iniciarlogin(EMAIL, "clave1", "SIM-OTRO");
		login(EMAIL, "clave1");
		assertEquals("Se ha iniciado sesion en otro dispositivo", toast());

		String url = servicefin.URL;
		// Nothing listens on port 1 of the loopback address, so the request fails and the app
		// shows its no-data toast; the URL is put back because the rest of this test needs the
		// Central.
		servicefin.URL = "http://127.0.0.1:1/conductor/webservicemobile.asmx";
		login(EMAIL, "clave1");
		assertEquals("Error asegurese de tener datos", toast());
		servicefin.URL = url;

		// This account is created but never activated, so login shows the activation-code field
		// instead of home.
		central.crearloginMovil("3009999999", "clave2", "luis@correo.com", "Diaz", "Luis");
		login("luis@correo.com", "clave2");
		assertNotNull(view(R.id.txtCodigo));
	}

	@Test
	public void savedCredentialsLogInByThemselves() {
		account(EMAIL, "clave1");
		// Saves the credentials in the app's database and relaunches, so the login happens without
		// typing.
		restartWithSavedLogin(EMAIL, "clave1");
		assertEquals(EMAIL, text(R.id.txtmovil));
		assertEquals(EMAIL, servicefin.isMovilLogin());
	}

	/**
	 * Fills the registration form for EMAIL and taps Crear.
	 */
	private void create(String nombre, String apellido, String celular, String contra) {
		type(R.id.txtnombre, nombre);
		type(R.id.txtapellido, apellido);
		type(R.id.txtemail, EMAIL);
		type(R.id.txtnumero, celular);
		type(R.id.txtcontra, contra);
		press("Crear");
	}

	@Test
	public void createAccountThenActivateIt() {
		press("Registrate");
		create("Ana", "Gomez", "3001234567", "123");
		// A three-character password is refused; the toast asks for four or more.
		assertEquals("Digite un contraseña igual o mayor a 4 digitos", toast());

		type(R.id.txtcontra, "clave1");
		press("Crear");
		// The credentials are stored locally right after creation, before activation; column 1 of
		// the fetched row holds the password.
		Cursor saved = new DBAdapter(app).open().fetchLogin(EMAIL);
		assertEquals("clave1", saved.getString(1));
		assertNotNull(view(R.id.txtCodigo));

		// A wrong code is refused; after asking for the code again, the test reads the code the
		// Central sent and activates with it, which leaves the form for home.
		type(R.id.txtCodigo, "000");
		press("Activar");
		assertEquals("Error al activar la cuenta", toast());
		press("Enviar codigo");
		assertEquals("Se envio Satisfactoriamente un correo a su E-mail con el codigo de activacion", toast());
		type(R.id.txtCodigo, central.codigoEnviado(EMAIL));
		press("Activar");
		assertNull(view(R.id.txtCodigo));
		assertEquals(R.layout.inicio, servicefin.Ispantalla());
		assertEquals(EMAIL, text(R.id.txtmovil));

		// clickcrear with a null view opens the registration form again without a tap; reusing
		// EMAIL is then refused as a duplicate.
		activity.clickcrear(null);
		create("Otra", "Ana", "3005555555", "clave9");
		assertEquals("Ya existe una cuenta con este email.", toast());
	}

	@Test
	public void recoverThePassword() {
		// Recovery first checks the email's form, then whether an account exists, then sends the
		// mail; the field keeps EMAIL for the last press, made after the account exists.
		type(R.id.txtnumero1, "no-es-un-correo");
		press("Recuperar");
		assertEquals("E-mail Invalido", toast());
		type(R.id.txtnumero1, EMAIL);
		press("Recuperar");
		assertEquals("No Existe cuenta con este email " + EMAIL, toast());
		account(EMAIL, "clave1");
		press("Recuperar");
		assertEquals("Se envio Satisfactoriamente un correo a su E-mail con la contraseña", toast());
	}
}
