/*
 * Sends the text typed in the comment box to a SOAP web service. ClickComentario ignores an empty
 * box; otherwise it shows a modal progress dialog and starts an enviarcomentario thread. That
 * thread builds an EnviarComentario request from the login value in servicefin and the comment
 * text, calls servicefin.URL, cancels the dialog and posts a toast back to the UI thread. The
 * reply "OK" also clears the box, and every other outcome shows the same error toast. The static
 * dia field is how the worker thread reaches the dialog opened by the click.
 */
package system.taxista.enlazapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class ComentarioClas extends Activity {	

	 /**
	  * Set by ClickComentario before the worker starts and cancelled by the worker on both its
	  * success and exception paths, so it must be assigned before run() reaches either cancel
	  * call.
	  */
	 public static ProgressDialog dia;
	 private SoapObject request = null;
	 private SoapSerializationEnvelope envelope = null;
	 /**
	  * Milliseconds handed to HttpTransportSE: 120000 ms is two minutes.
	  */
	 int Timeout = 120000;
	   @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.comentarioform);
	    }
	      protected void onStop(){
	           super.onStop();
	        }
	       protected void onPause(){
	         super.onPause(); 
	        }
	       protected void onResume(){
	           super.onResume();
	        }
	       
		/**
		 * Bound to a button, since it takes the clicked View. An empty string means no dialog and
		 * no thread, but whitespace-only text still counts as non-empty and is sent.
		 */
		public void ClickComentario(View button) {
			try
			{
			    final TextView codigo=(TextView)findViewById(R.id.txtcomentario);
				
				if(!codigo.getText().toString().equals(""))
				  {
					 dia = ProgressDialog.show(this, "Consultando", "Por favor espere");
					 enviarcomentario env = new enviarcomentario();
					 env.start();
				  }
			
			}
			catch(Exception ex)
			{
				Toast.makeText(getApplicationContext(),"Error enviando comentario el servicio, asegurese de tener datos", Toast.LENGTH_LONG).show();
			}
		}
	
		public class enviarcomentario extends Thread{

			@Override
			public void run() {
				try {
					 SoapPrimitive resultsRequestSOAP = null;
					 request = new SoapObject("http://tempuri.org/", "EnviarComentario");
						
					 final TextView codigo=(TextView)findViewById(R.id.txtcomentario);
					request.addProperty("email",servicefin.isMovilLogin());
					 request.addProperty("comentario",codigo.getText().toString());
					 envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			            // dotNet makes ksoap2 encode the request in the form an ASP.NET service
			            // expects, matching the tempuri.org namespace and SOAPAction used here.
			            envelope.dotNet = true;
			            envelope.setOutputSoapObject(request);
			            HttpTransportSE transporte = new HttpTransportSE(servicefin.URL, Timeout);
			            try {
							transporte.call("http://tempuri.org/EnviarComentario", envelope);
							 resultsRequestSOAP =(SoapPrimitive)envelope.getResponse();
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (XmlPullParserException e1) {
							e1.printStackTrace();
						}
			      
			            dia.cancel();
						
			            // If the call threw, resultsRequestSOAP is still null. toString then
			            // throws into the outer catch, which cancels the dialog and shows the error
			            // toast.
			            if( resultsRequestSOAP.toString().equals("OK"))
		                 {
			            	runOnUiThread(new Runnable() {
		    					public void run() {
		    						Toast.makeText(ComentarioClas.this,"hemos recibido tu comentario. Gracias por tu participacion", Toast.LENGTH_LONG).show();
		    						// codigo is the final local captured by the worker, so the box
		    						// is cleared on the UI thread only after an OK reply.
		    						codigo.setText("");
		    					}
		    				});
		                 	   
		                 }
		                 else
		                 {
		                	 if( resultsRequestSOAP.toString().equals("ERROR"))
			                 {
		                		 runOnUiThread(new Runnable() {
					    					public void run() {
					    						Toast.makeText(ComentarioClas.this,"Error al enviar comentario", Toast.LENGTH_LONG).show();
					    					}
					    				});
			                 	   
			                 }
			                 else
			                 {
			                	 runOnUiThread(new Runnable() {
	  	    					public void run() {
	  	    						Toast.makeText(ComentarioClas.this,"Error al enviar comentario", Toast.LENGTH_LONG).show();
	  	    					}
	  	    				});
			                	 
			                 }
		                 }	
			            
						
						
					} 
				
					catch(Exception ex)
					{
						dia.cancel();
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(ComentarioClas.this,"Error al enviar comentario", Toast.LENGTH_LONG).show();
							}
						});
					}
						
				
			}
			
			public void detenElHilo()
			 {
			    
			 }
		}
	   
}
