/*
 * Shows the user's active reservation from a SOAP web service and lets the user cancel it.
 * onCreate records today's date and starts ConsultaServicio. That thread calls ReservaActiva and,
 * when "estado" is "OK", fills the address, note, time and vehicle views. The cancel button asks
 * for confirmation only when no progress dialog is showing, then runs CancelarServicio against
 * CancelarReserva. A "NO" reply from that call shows a message and queries the reservation again.
 * Date and time pickers, opened through showDialog ids 1 and 2, update the txtfecha and txthora
 * labels and rebuild fechaf as "dd/MM/yyyy HH:mm:00" from diay, mes, year, hh and mm.
 */
package system.taxista.enlazapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.IOException;
import java.util.Calendar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class reservaclas extends Activity {
	TextView txtfecha;
	TextView txthora;

	private SoapObject request = null;
	private SoapSerializationEnvelope envelope = null;

	private int year;
	private int month;
	private int day;
	private int pHour;
	private int pMinute;

	/**
	 * Initialised when the instance is built, while pHour and pMinute are still 0, so both start
	 * as unpadded "0". A date picked before any time gives a fechaf ending in " 0:0:00".
	 */
	String hh = String.valueOf(pHour);
	String mm = String.valueOf(pMinute);

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		// the callback received when the user "sets" the time in the dialog
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			// Single digits get a leading zero: hour 9 and minute 5 display as "09:05".
			pHour = hourOfDay;
			pMinute = minute;
			hh = String.valueOf(pHour);
			mm = String.valueOf(pMinute);

			if (pHour < 10) {
				hh = "0" + String.valueOf(pHour);
			}
			if (pMinute < 10) {
				mm = "0" + String.valueOf(pMinute);
			}
			txthora = (TextView) findViewById(R.id.txthora);
			txthora.setText(new StringBuilder().append(hh).append(":")
					.append(mm).toString());
			// Uses the current diay and mes, which stay empty until a date is picked. Choosing
			// 09:05 first therefore gives "//" + year + " 09:05:00".
			fechaf = new StringBuilder().append(diay).append("/").append(mes)
					.append("/").append(String.valueOf(year)).append(" ")
					.append(hh).append(":").append(mm).append(":00").toString();

		}
	};

	String mes = "";
	String diay = "";
	String fechaf = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 stores 1-12. For March, 2 becomes 3, and
		// onCreateDialog subtracts 1 again for the picker.
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		setContentView(R.layout.reservaactiva);

		// Stays up until ConsultaServicio cancels it, whatever reply or error it gets.
		dia = ProgressDialog.show(this, "Consultando",
				"Por favor espere");

		ConsultaServicio cons = new ConsultaServicio();
		cons.start();
	}

	
	/**
	 * Activity-managed dialogs are created once by onCreateDialog and then reused. The picker
	 * therefore keeps the values it had when it was first opened.
	 */
	public void clickFecha(View botton) {
		showDialog(1);

	}
	public void clickHora(View botton) {
		
		showDialog(2);
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			// The picker's month counts from 0. Choosing 7 March gives month 3, then mes "03" and
			// diay "07" after padding.
			month = selectedMonth + 1;
			day = selectedDay;
			mes = String.valueOf(month);

			diay = String.valueOf(selectedDay);
			if (month < 10) {
				mes = "0" + String.valueOf(month);
			}
			if (day < 10) {
				diay = "0" + String.valueOf(day);
			}
			txtfecha = (TextView) findViewById(R.id.txtfecha);
			txtfecha.setText(new StringBuilder().append(diay).append("/")
					.append(mes).append("/").append(String.valueOf(year)).toString());
			fechaf = new StringBuilder().append(diay).append("/").append(mes)
					.append("/").append(String.valueOf(year)).append(" ")
					.append(hh).append(":").append(mm).append(":00").toString();

		}
	};

	public static ProgressDialog dia;
	public static Dialog dialog;
	// ventana modal

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids 1 and 2 match clickFecha and clickHora; any other id returns null. The final true
		// puts the time picker in 24-hour mode.
		switch (id) {

		case 1:
			return new DatePickerDialog(this, datePickerListener, year,
					month - 1, day);
		case 2:
			return new TimePickerDialog(this, mTimeSetListener, pHour,
					pMinute, true);

		}
		return null;
	}

	/**
	 * The isShowing check keeps a cancel from starting while a request's progress dialog is up.
	 * Any exception here is caught and ignored, so the button then does nothing.
	 */
	public void ClickCancelar(View botton) {
		try {
			if (!dia.isShowing()) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(
						"¿Esta seguro que desa cancelar la reserva?")
						.setCancelable(false)
						.setPositiveButton("Si",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog, int id) {
										enviarCancelar();

									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				final AlertDialog alert = builder.create();
				alert.show();
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Called from the confirmation's "Si" button on the UI thread, so the dialog is shown before
	 * the worker thread starts.
	 */
	public void enviarCancelar() {
		dia = ProgressDialog.show(this, "Consultando", "Por favor espere");
		CancelarServicio canc = new CancelarServicio();
		canc.start();
	}

	public class CancelarServicio extends Thread {
		public void detenElHilo() {
		}

		@Override
		public void run() {
			try {
				String METHOD_NAME = "CancelarReserva";
				String SOAP_ACTION = "http://tempuri.org/CancelarReserva";

				request = new SoapObject("http://tempuri.org/", METHOD_NAME);

				request.addProperty("usuario", servicefin.isMovilLogin());

				envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);

				HttpTransportSE transporte = new HttpTransportSE(
						servicefin.URL, Timeout);

				try {
					transporte.call(SOAP_ACTION, envelope);
					// This local shadows the request field; the reply must be a primitive string.
					SoapPrimitive request = (SoapPrimitive) envelope
							.getResponse();

					// "OK" re-inflates reservaactiva, which clears the shown reservation, and
					// reports the cancellation. "NO" means the server refused because fewer than
					// three hours remain.
					if (request.toString().equals("OK")) {
						runOnUiThread(new Runnable() {
							public void run() {
								dia.cancel();
								setContentView(R.layout.reservaactiva);
								AlertDialog.Builder popup = new AlertDialog.Builder(
										reservaclas.this);
								popup.setTitle("Reserva");
								popup.setMessage("El servicio ha sido cancelado.");
								popup.setPositiveButton("Ok", null);
								popup.show();

							}
						});

					} else if (request.toString().equals("NO")) {

						runOnUiThread(new Runnable() {
							public void run() {
								dia.cancel();
								AlertDialog.Builder popup = new AlertDialog.Builder(
										reservaclas.this);
								popup.setTitle("Reserva");
								popup.setMessage("El servicio no puede ser cancelado, faltan menos de 3 horas para su ejecucion");
								popup.setPositiveButton("Ok", null);
								popup.show();
								// Reloads the reservation into the current views. ConsultaServicio
								// cancels dia again when it ends.
								ConsultaServicio cons = new ConsultaServicio();
								cons.start();

							}
						});

					}

				} catch (IOException e) {
					// Rethrown after cancelling so the outer catch shows the retry popup.
					dia.cancel();
					e.printStackTrace();
					throw e;
				} catch (XmlPullParserException e) {
					dia.cancel();
					e.printStackTrace();
					throw e;
				}
			} catch (Exception e) {

				// Reached by rethrown network or parse errors and by any other failure, such as a
				// non-primitive reply. The user is asked to try again.
				dia.cancel();
				runOnUiThread(new Runnable() {
					public void run() {

						AlertDialog.Builder popup = new AlertDialog.Builder(
								reservaclas.this);
						popup.setTitle("Error");
						popup.setMessage("Error al cancelar el servicio, por favor vuelva a intentarlo");
						popup.setPositiveButton("Ok", null);
						popup.show();

					}
				});
			}

		}

	}

	public class ConsultaServicio extends Thread {
		public void detenElHilo() {
		}

		@Override
		public void run() {
			try {
				String METHOD_NAME = "ReservaActiva";
				String SOAP_ACTION = "http://tempuri.org/ReservaActiva";

				request = new SoapObject("http://tempuri.org/", METHOD_NAME);

				request.addProperty("usuario", servicefin.isMovilLogin());

				envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);

				HttpTransportSE transporte = new HttpTransportSE(
						servicefin.URL, Timeout);
				try {
					transporte.call(SOAP_ACTION, envelope);
					// Read as a SoapObject whose "estado" decides the path. "OK" re-inflates the
					// layout and fills it. "NO" only dismisses the progress dialog, leaving the
					// views empty.
					final SoapObject request = (SoapObject) envelope
							.getResponse();
					if (request.getProperty("estado").toString().equals("OK")) {
						runOnUiThread(new Runnable() {
							public void run() {
								setContentView(R.layout.reservaactiva);
								dia.cancel();

								final TextView direccion = (TextView) findViewById(R.id.txtdirec);
								final TextView nota = (TextView) findViewById(R.id.txtnot);
								final TextView fecha = (TextView) findViewById(R.id.txthor);
								final TextView movil = (TextView) findViewById(R.id.txtmovser);

								direccion.setText(request.getProperty(
										"direccion").toString());
								// An empty element arrives from ksoap2 as the text "anyType{}", so
								// in that case the note view is left untouched.
								if (!request.getProperty("nota").toString()
										.equals("anyType{}"))
									nota.setText(request.getProperty("nota")
											.toString());
								fecha.setText(request.getProperty("fecha")
										.toString());
								movil.setText(request.getProperty("movil")
										.toString());


							}
						});

					} else if (request.getProperty("estado").toString()
							.equals("NO")) {
						dia.cancel();

					}
				} catch (IOException e) {
					dia.cancel();
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					dia.cancel();
					e.printStackTrace();
				}
			} catch (Exception e) {

				// Other failures, such as a reply that is not a SoapObject, reset the layout on
				// the UI thread.
				dia.cancel();
				runOnUiThread(new Runnable() {
					public void run() {
						setContentView(R.layout.reservaactiva);

					}
				});
			}

		}

	}

	/**
	 * Two minutes, in milliseconds, used by both worker threads' HttpTransportSE.
	 */
	int Timeout = 120000;

}
