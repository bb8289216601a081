/*
 * Loads the logged-in user's profile from a SOAP web service, lets the user edit it, and sends the
 * changes back. onCreate shows the progress dialog and starts ConsultaWeb. ConsultaWeb calls
 * ConsultaPerfil with servicefin's login value and fills the name, surname, phone and email views
 * on the UI thread. The update button asks for confirmation and then starts modificarperfil. That
 * thread checks that name, surname and phone are non-empty and sends them to ModificarPerfil,
 * reporting the reply in a popup. Both threads use the static dia dialog and rebuild the shared
 * request and envelope fields before each call.
 */
package system.taxista.enlazapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class perfilclas extends Activity {


	/**
	 * Static so the worker threads can reach it; each path through ConsultaWeb and modificarperfil
	 * ends by cancelling it.
	 */
	public static ProgressDialog dia;
	/**
	 * Timeout in milliseconds for HttpTransportSE: 120000 ms is two minutes.
	 */
	int Timeout = 120000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.perfilform);
		
		// Stays up until ConsultaWeb has filled the views or the call has failed.
		dia = ProgressDialog.show(this, "Consultando",
				"Por favor espere");
		
		ConsultaWeb cons = new ConsultaWeb();
		cons.start();
	}

	TextView txtcidad;
	TextView txtfecha;
	TextView txthora;

	/**
	 * Replaced with a new object at the start of each thread's run, together with envelope.
	 */
	private SoapObject request = null;
	private SoapSerializationEnvelope envelope = null;

	/**
	 * Layout click handler. "No" only closes the confirmation. "Si" shows the progress dialog and
	 * runs the update on a new thread, so the network call stays off the UI thread.
	 */
	public void clickactualizar(View botton) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Esta Seguro que desea modificar el perfil?")
				.setCancelable(false)
				.setPositiveButton("Si", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dia = ProgressDialog.show(perfilclas.this,
								"Consultando", "Por favor espere");
						modificarperfil mod = new modificarperfil();
						mod.start();

					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();

	}

	public class modificarperfil extends Thread {
		public void detenElHilo() {
		}

		@Override
		public void run() {
			try {

				request = new SoapObject("http://tempuri.org/",
						"ModificarPerfil");

				// Checks run in the order name, surname, phone, and only the first empty field is
				// reported. If both name and phone are empty, only the name toast appears and
				// nothing is sent. Toasts go through runOnUiThread because this code runs on the
				// worker thread.
				final TextView nombre = (TextView) findViewById(R.id.txtnombre);
				final TextView apellido = (TextView) findViewById(R.id.txtapellido);
				final TextView celular = (TextView) findViewById(R.id.txtcelular);
				if (nombre.getText().toString().equals("")) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),
									"Digite un nombre valido", Toast.LENGTH_LONG)
									.show();
						}
					});
					dia.cancel();
				}else
				if (apellido.getText().toString().equals("")) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),
									"Digite un apellido valido", Toast.LENGTH_LONG)
									.show();
						}
					});
					dia.cancel();
				}else
				if (celular.getText().toString().equals("")) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),
									"Digite un celular valido", Toast.LENGTH_LONG)
									.show();
						}
					});
					dia.cancel();
		
				} else {
					// The email sent is the servicefin login value; the txtemail view shown on
					// screen is not read here.
					request.addProperty("email", servicefin.isMovilLogin());
					request.addProperty("nombre", nombre.getText().toString());
					request.addProperty("apellido", apellido.getText()
							.toString());
					request.addProperty("celular", celular.getText().toString());

					envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					// Switches ksoap2 to its .NET-compatible serialization, set the same way for
					// every call in this class.
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);

					HttpTransportSE transporte = new HttpTransportSE(
							servicefin.URL, Timeout);
					try {
						transporte.call("http://tempuri.org/ModificarPerfil",
								envelope);
						SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope
								.getResponse();

						// Only the exact reply "OK" counts as success; any other string shows the
						// error popup. A non-primitive reply fails the cast and lands in the outer
						// catch, which only cancels the dialog.
						if (resultsRequestSOAP.toString().equals("OK")) {
							runOnUiThread(new Runnable() {
								public void run() {
									AlertDialog.Builder popup = new AlertDialog.Builder(
											perfilclas.this);
									popup.setTitle("Perfil");
									popup.setMessage("Perfil Modificado satisfactoriamente");
									popup.setPositiveButton("Ok", null);
									popup.show();

								}
							});

						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									AlertDialog.Builder popup = new AlertDialog.Builder(
											perfilclas.this);
									popup.setTitle("Perfil");
									popup.setMessage("Error al modificar el Perfil");
									popup.setPositiveButton("Ok", null);

									popup.show();

								}
							});
						}
					} catch (IOException e) {
						// Network and parse errors only print a stack trace; no popup is shown,
						// and the dialog is cancelled just below.
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}
					dia.cancel();
				}

			} catch (Exception e) {

				dia.cancel();

			}
		}
	}

	public static boolean isValid(String email) {
		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		CharSequence inputStr = email;
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		return matcher.matches();
	}

	public class ConsultaWeb extends Thread {
		public void detenElHilo() {
		}

		@Override
		public void run() {
			try {
				String METHOD_NAME = "ConsultaPerfil";
				String SOAP_ACTION = "http://tempuri.org/ConsultaPerfil";

				request = new SoapObject("http://tempuri.org/", METHOD_NAME);

				request.addProperty("email", servicefin.isMovilLogin());

				envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);

				HttpTransportSE transporte = new HttpTransportSE(
						servicefin.URL, Timeout);
				try {
					transporte.call(SOAP_ACTION, envelope);
					// A reply that is not a SoapObject fails this cast and falls to the outer
					// catch, which resets the layout.
					final SoapObject respuesta = (SoapObject) envelope
							.getResponse();

					// Views are written on the UI thread. The email view is filled from the
					// reply's "correo" property. The cursor is placed at the end of the name so
					// typing continues after the loaded text.
					runOnUiThread(new Runnable() {
						public void run() {
							dia.cancel();
							final EditText nombre = (EditText) findViewById(R.id.txtnombre);
							final TextView apellido = (TextView) findViewById(R.id.txtapellido);
							final TextView celular = (TextView) findViewById(R.id.txtcelular);
							final TextView email = (TextView) findViewById(R.id.txtemail);

							nombre.setText(respuesta.getProperty("nombre")
									.toString());
							nombre.setSelection(nombre.getText().length());

							apellido.setText(respuesta.getProperty(
									"apellido").toString());

							celular.setText(respuesta.getProperty("celular")
									.toString());
							email.setText(respuesta.getProperty("correo")
									.toString());

						}
					});

				} catch (IOException e) {
					
					dia.cancel();
					e.printStackTrace();
				} catch (XmlPullParserException e) {

					dia.cancel();
					e.printStackTrace();
				}
			} catch (Exception e) {

				// Re-inflating perfilform replaces the views with fresh, empty ones from the
				// layout.
				dia.cancel();
				runOnUiThread(new Runnable() {
					public void run() {
						setContentView(R.layout.perfilform);

					}
				});
			}
		}
	}

}
