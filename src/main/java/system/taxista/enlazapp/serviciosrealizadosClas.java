/*
 * Fetches a driver's completed services from a SOAP web service and shows them one at a time.
 * onCreate shows a progress dialog and starts a ConsultaServicio thread. The thread sends the
 * value of servicefin.isMovilLogin() to ListaServicio, turns each returned item into a cumplidos
 * record in listcumplido, cancels the dialog and shows the first record. The two click handlers
 * then move Servint through that shared list, wrapping at both ends.
 */
package system.taxista.enlazapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class serviciosrealizadosClas extends Activity { 
	private SoapObject request = null;	 	     
	private SoapSerializationEnvelope envelope = null;
	/**
	 * Milliseconds given to HttpTransportSE, so a call waits at most two minutes.
	 */
	int Timeout=120000;
	/**
	 * The worker thread appends to this list and the click handlers read it.
	 */
	List<cumplidos> listcumplido = new ArrayList<cumplidos>();
	public static ProgressDialog dia;
	public static Dialog dialog;
	
	@Override		
	protected void onCreate(Bundle savedInstanceState) {		 		
	super.onCreate(savedInstanceState); 	
	
    setContentView(R.layout.cumplidos); 
	dia = ProgressDialog.show(this, "Consultando", "Por favor espere");
	ConsultaServicio cons = new ConsultaServicio(); 
	cons.start();
	}
	public void clickAtras(View buton){
		finish();
	}
	/**
	 * Index of the record on screen; it starts at 0 to match the record shown once loading ends.
	 */
	int Servint=0;
	public void clicksiguiente(View botton){	
		
	TextView txtdirecciones   = (TextView)findViewById(R.id.txtdirec);	
	TextView txtnotas         = (TextView)findViewById(R.id.txtnot);
	TextView Txthoras         = (TextView)findViewById(R.id.txthor);
	TextView txtmovil         = (TextView)findViewById(R.id.txtvalor);
		// Moves one record back and wraps from the first to the last: with 3 records, 0 becomes 2.
		Servint--;
		if(Servint<0){
			Servint=listcumplido.size()-1;
		}	
		// With an empty list Servint is now -1, so this check keeps get from throwing.
		if(listcumplido.size() > 0){  
			txtdirecciones.setText(listcumplido.get(Servint).direccion);
			txtnotas.setText(listcumplido.get(Servint).nota);
			Txthoras.setText(listcumplido.get(Servint).fecha);
			txtmovil.setText(listcumplido.get(Servint).pago);
		}	
	}
	public void clickanterior(View botton){	
		try {
	TextView txtdirecciones   = (TextView)findViewById(R.id.txtdirec);	
	TextView txtnotas         = (TextView)findViewById(R.id.txtnot);
	TextView Txthoras         = (TextView)findViewById(R.id.txthor);
	TextView txtmovil         = (TextView)findViewById(R.id.txtvalor);
	
		// Moves forward and wraps past the end: with 3 records, 2 becomes 0; with none, it stays
		// 0.
		Servint++;
		if(Servint>=listcumplido.size()){
			Servint=0;
		}		
		if(listcumplido.size() > 0){  
			txtdirecciones.setText(listcumplido.get(Servint).direccion);
			txtnotas.setText(listcumplido.get(Servint).nota);
			Txthoras.setText(listcumplido.get(Servint).fecha);
			txtmovil.setText(listcumplido.get(Servint).pago);
		}			
		} catch (Exception e) {			
					
		}
	}
	
	public class ConsultaServicio extends Thread {		
		public void detenElHilo(){			
		}
		@Override
		public void run() {
			try {
				String METHOD_NAME = "ListaServicio"; 
			    String SOAP_ACTION = "http://tempuri.org/ListaServicio";		    
				
		            request= new SoapObject("http://tempuri.org/",
		            METHOD_NAME);
		            
		    		request.addProperty("email",servicefin.isMovilLogin());
		            envelope = 
		            new SoapSerializationEnvelope(		            
		            SoapEnvelope.VER11);
		            // Makes ksoap2 encode the request in the form a .NET web service expects.
		            envelope.dotNet = true;		            
		            envelope.setOutputSoapObject(request);  
		            HttpTransportSE transporte = new 
		            HttpTransportSE(servicefin.URL,Timeout);
				
		            try { 
			               transporte.call(
			               SOAP_ACTION,
			               envelope);
			               
			               SoapObject response=(SoapObject) envelope.getResponse();

			            // Fields are read by position: 0 and 1 hold the address, 2 the date and 3
			            // the payment. nota is never assigned, so it stays null.
			            for (int i = 0; i < response.getPropertyCount(); i++) {

			            	cumplidos c1 =new cumplidos();
			            	SoapObject ic1 = (SoapObject) response.getProperty(i);	
			            	// an empty first field comes back as "anyType{}"; the second field is appended to it
			            	if (ic1.getPropertyAsString(0).toString().contains("anyType{}")) {
			            		c1.direccion = ic1.getPropertyAsString(0).toString()+" "+ic1.getPropertyAsString(1).toString();
							
							}else {
								// Otherwise only field 0 is used as the address.
								c1.direccion =  ic1.getPropertyAsString(0).toString();
							}
			                c1.fecha= ic1.getPropertyAsString(2).toString();
			                c1.pago=ic1.getPropertyAsString(3).toString();

			            listcumplido.add(c1);

			             }	                
						dia.cancel();
						if(listcumplido.size() > 0){  
							// Views may only be changed on the UI thread, so the update is posted
							// there; it shows index 0, the same as Servint's start value.
							runOnUiThread(new Runnable() {
								public void run() {					
								TextView txtdirecciones   = (TextView)findViewById(R.id.txtdirec);	
								TextView txtnotas         = (TextView)findViewById(R.id.txtnot);
								TextView Txthoras         = (TextView)findViewById(R.id.txthor);
								TextView txtmovil         = (TextView)findViewById(R.id.txtvalor);		
								txtdirecciones.setText(listcumplido.get(0).direccion);
								txtnotas.setText(listcumplido.get(0).nota);
								Txthoras.setText(listcumplido.get(0).fecha);
								txtmovil.setText(listcumplido.get(0).pago);
								}
							});
						}
				               		
		               } catch (IOException e) { 
			            		   // A network or parse failure only logs and closes the dialog,
			            		   // leaving the screen empty.
			            		   e.printStackTrace();				
			            		   dia.cancel();
			            		   } catch (XmlPullParserException e) {
			            			   e.printStackTrace();				
			            			   dia.cancel();
			            		   } 
			}catch (Exception e) {				
				// Other errors, such as a cast of a reply that isn't a SoapObject, close the
				// dialog silently. Any records already added stay in the list but are not shown
				// until a button is pressed.
				dia.cancel();
			}
		}
		
	}
	/**
	 * Holds the text of one service; it is an inner class, so it is created from inside the
	 * activity.
	 */
	public class cumplidos{	
		public String  direccion;
		public String  nota;
		public String  pago;	
		public String  fecha;
	}	
}
