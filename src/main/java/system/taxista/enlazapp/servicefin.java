package system.taxista.enlazapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements TextToSpeech.OnInitListener so that the engine created in onCreate calls back onInit
 * once it is ready.
 */
public class servicefin extends Service implements
		TextToSpeech.OnInitListener {

	   
	public static Activity ACTIVIDAD;
	//  Binder given to clients
	private final IBinder mBinder = new MyBinder();
	 
	 private static ArrayList<Double> values;
	 private static ArrayAdapter<String> listAdapter;
	 /**
	  * Dir is set through SetDir and again from the address field of a "c" response.
	  */
	 public static String trama,Dir;
	 /**
	  * Filled from "B" and "c" responses, or by SetNota; the server's empty value "anyType{}" is
	  * turned into "".
	  */
	 public static String nota;
	 
	 /**
	  * The three players are created from raw resources in onCreate and released in onDestroy; mp1
	  * marks assignments, reassignments and reservations, and mp2 marks cancellations.
	  */
	 MediaPlayer mp1;
	 MediaPlayer mp2;
	 MediaPlayer mp3;
	 LocationListener milocListener;
	 /**
	  * Chronometer fields, set to 0 by Asignado and read through ishh, ismm and isss.
	  */
	 public static int hhcro,mmcro,sscro,num=0;
	 public static  Activity MAPA;
	 public static boolean banderainiciar=false;
	 /**
	  * Layout id of the screen that matches the current service stage. It is set by SetPantalla
	  * and by response handling, and Asignado, Actual and ActualDisponible read it to decide what
	  * to do.
	  */
	 private static int pantalla;
	 /**
	  * Sent as the "est" property on every poll.
	  */
	 public static String estado="D";
	 AlertDialog.Builder popup;
	 public int Servint;
	 public static String  ip="203.0.113.10";
	 public static String  ip2="203.0.113.10";
	 public static String  ipt="203.0.113.10";
	  
	 private DBAdapter dbHelper;
	 
	 /**
	  * movillogin gates polling: while it is "" the timer task sends nothing. SetMovil sets it
	  * together with movil.
	  */
	 private static String  movil="",movillogin="",pwd="";
	 /**
	  * estadoapp picks the reaction to a server event: when it is false Mobile1Activity is
	  * launched, when it is true only comando is set. The other flags are cleared by Asignado and
	  * by an "F" response.
	  */
	 public static boolean estadoapp=true,cancelado=false,llego=false,iniciado=false,confirmado=false;
	 public static String idcarrera="";
	 private static variables var;
	 /**
	  * The starting coordinates are sent until the first GPS fix overwrites them in
	  * onLocationChanged.
	  */
	 private static double latd=1; 
     private static double log=2;
    
     /**
      * Counts "U" responses received while on a service screen; Asignado resets it to 0.
      */
     public static int asig;
     /**
      * Holds the short code of the last event: "PG", "AS", "AR", "L" or "C". It is only assigned
      * in this class.
      */
     public static String comando="";
     public static double latdDir=1; 
     public static double logDir=2;
     
     public static Location location;
     public static String Barrio="";
     
     public static String idReserva="";
     public static  String direccionReserva="";
     
     public static String tiposerv="";
     public static String modoserv = "";
     /**
      * "NO" marks that no assignment data has arrived; the "c" handler tests direccion against
      * this literal before calling Asignado.
      */
     public static String direccion="NO";
     public static String nombreusuario="NO";
     public static String convenio="NO";
     public static String celular="NO";
    public static String URL="http://www.servidor.example/conductor/webservicemobile.asmx";
     
     /**
      * ServDisp is cleared on assignment, reservation and an "X" response that is not on a service
      * screen.
      */
     private static Vector Serv=new Vector();
     private static Vector ServDisp=new Vector();
     
     private static String posicion="Fuera del Perimetro";
     
     public static String tar="$ 0";
     public static String tiempo="00:00:00";
     public static String distrecorrida="0";
     private static String mensaje="";
     private static String penal="";  
     private AudioManager audio;
     private  static String   ultimacadena="";
     private  static String   cadenaenvio="";
     
     /**
      * Set to false when the GPS provider is disabled and to true when it is enabled again.
      */
     public static boolean gpsdes=true;
       private static String barriosol="";
     
     private static String posmovil=""; 
     
     private static boolean isgps=false;
    
	    /**
	     * Replaced by the SIM serial in onCreate, or by SetSerial.
	     */
	    public static String serial="2"; 
	    
	    /**
	     * True from onCreate until onDestroy; both isRunning() and detener() report it.
	     */
	    private static boolean isRunning = false;
	    
	    private Context context;   
	    
	    public int ext;
	    
	    public static Context contserv;
	    
	    private static String resultado;
	    
	    PowerManager pm;
	    
	    PowerManager.WakeLock wl;
	    
	    public static int Ispantalla()  {
	    	return pantalla;
	    }
	    
	    public static boolean isRunning(){
	    	return isRunning;
	    }
	  
   
	       public static Location islocal (){
	    	   return location;
	       }
	     
	    public static double islongitud(){
	    	 return log;
	    	 
	     }
	    
	    public static double isLatitud(){
	    	 
	    	return latd;
	     }
	    
	     public static String isMovil(){
	         return movil;
			 
	     }
	     
	    public static String isMovilLogin(){
	         return movillogin;
			 
	     }
	    
	  	 public static String isDireccion(){
	   	      return direccion;
	   	 }
	    

	   public static  String isDir(){
	    	return Dir;
	    }
	    
	   
	   public static String isSerial(){
		   return serial;
	   }
	 
	  
	   
	      /**
	       * Steps run in order: GPS listener, SIM serial, sound players, foreground notification,
	       * TTS check and engine, then the timers. The timers come last so that their first,
	       * immediate run finds tts and the players already created.
	       */
	      @Override
	       public void onCreate() {
	    	super.onCreate();
	    	
	    	contserv=getApplicationContext();
	    	
	    	 isRunning = true;
	    	 
	    	  // Minimum time and distance of 0 ask for every GPS update; they arrive on
	    	  // MiLocationListener.
	    	  LocationManager milocManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			  milocListener = new MiLocationListener();
			  milocManager.requestLocationUpdates(
			        LocationManager.GPS_PROVIDER, 0,0, milocListener);
			  
			  try {
			 
				   m_tmgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				  
				   // Reading the SIM serial can throw, for example without phone permission; in
				   // that case serial keeps its earlier value and a toast shows the message.
				   serial= m_tmgr.getSimSerialNumber(); 
			   }catch(Exception e){
			    	   Toast.makeText(getApplicationContext(),e.getMessage().toString(), 50000).show();
			      
			     }
	    	 
	     mp1= MediaPlayer.create(getApplicationContext(), R.raw.uno); 
	     mp2= MediaPlayer.create(getApplicationContext(), R.raw.dos); 
	     mp3= MediaPlayer.create(getApplicationContext(), R.raw.tres); 
	     
	   	     String ns =  Context.NOTIFICATION_SERVICE;
	   	     
	   	     NotificationManager systemService = (NotificationManager) getSystemService(ns);
	   	     
	   	     Intent intentActividad = new Intent(this, Mobile1Activity.class);
	   	     
	   	     int icon =R.drawable.ic_launcher;    //icono
	   	     CharSequence tickertext = "Iniciando enlazapp Condunctor"; //texto inicial
	   	     long when = System.currentTimeMillis();
	   	     
	   	     // The constructor-built notification is kept only if the Builder call below throws;
	   	     // otherwise the Builder result replaces it.
	   	     Notification notification = new Notification(icon,tickertext,when);

	   	     
	   	     try{
	   	    	 
	   	    	 CharSequence contentTitle = "enlazapp Condunctor";    //titulo
	   	    	 CharSequence contentText = "Disponible"; //texto general
	   	    	 
	   	    	 // FLAG_UPDATE_CURRENT reuses one PendingIntent for request code 0, so cambio's
	   	    	 // later notifications point to the same activity launch.
	   	    	 PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intentActividad,
	   	    	         PendingIntent.FLAG_UPDATE_CURRENT);
	   	    	 
	 	    	notification = new Notification.Builder(this).setSmallIcon(icon).setTicker(tickertext).setWhen(when).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
	 	    	 	    	      
	 	    	  
	 	    	 }catch(Exception e){
	 	    		 
	 	    		  Toast.makeText(this, e.getMessage(), 300).show();  	    
	 	    		 
	 	    		 
	 	    	 }
	 	    	 
	 	  try{
	 	  
	 		   // Notification id 1 is shared with cambio, so each later startForeground call
	 		   // replaces this notification instead of adding one.
	 		   startForeground(1, notification); 
	 		   
	 		   }catch(Exception e){
	 		 	   
	 		    	Toast.makeText(this, e.getMessage()+"hola", 300).show();   
	 	    	 
	 	    }
		   	     
		   	
		       // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK. The TTS data
		       // check screen is launched this way.
		       Intent voiceCheckIntent = new Intent();
		       voiceCheckIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		       voiceCheckIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		       getApplication().startActivity(voiceCheckIntent);
		       // The engine starts asynchronously; onInit sets the locale again once
		       // initialisation succeeds.
		       tts = new TextToSpeech(this, this);
		       Locale loc =new Locale("es", "", "");
		       tts.setLanguage(loc);
				 
		   
		       aTimerTask= new SimpleTimerTask();                                   
		       timer= new Timer();
		       // First poll runs at once, then every 10000 ms. timer4 already exists from its
		       // field initialiser and runs cambio every 5000 ms.
		       timer.scheduleAtFixedRate( aTimerTask, 0, 10000 );
		       timer4.scheduleAtFixedRate( new SimpleTimerTask4(), 0, 5000 );
		   	     
		   	       
	      }
		
	       
	      private void QAP(){
	    	  
	      }
	        
	      /**
	       * Handles an "F" (paid) response. It speaks the notice, then either brings up
	       * Mobile1Activity or leaves comando "PG", depending on estadoapp.
	       */
	      private void Pagado() {
	    	  
	    		    tts.speak("El Servicio a sido Pagado", TextToSpeech.QUEUE_FLUSH, null);
	  	    	  if (!estadoapp){
	  		    	  
	  		    	   Intent dialogIntent = new Intent(getBaseContext(), Mobile1Activity.class);
	  		    	   dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	    	   
	  		    	   getApplication().startActivity(dialogIntent);
	  		    	  
	  		    	 }else{
	  		    		   
	  		    		 comando=  "PG";
	  		    			   
	  		    		  }
	  	    	  
			 }
	     
	         // servicio que llama al servicio de mensajes en la actividad principal 
	        private void Mensajes()  {

	     Calendar c = Calendar.getInstance();
	     // A new DBAdapter is opened and closed on every message.
	     dbHelper = new DBAdapter(getApplicationContext()).open();
	     dbHelper.createMensajes(mensaje, c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND));
	     dbHelper.close();
	     Intent dialogIntent = new Intent(getBaseContext(), Mobile1Activity.class);
	    	   dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	    	   
	    	   getApplication().startActivity(dialogIntent);
	    	   
	   tts.speak(isMensaje(), TextToSpeech.QUEUE_FLUSH, null);
	    	    	   
	   }
	     
	     /**
	      * Handles a "T" response after tar, tiempo and distrecorrida have been updated by the
	      * caller.
	      */
	     private void Tarifa(){
	    	
	    	  comando=  "L";
	    	 
	     }
	        

        /**
         * Handles an "r" response: it plays mp1, sends the app back to the inicio layout and opens
         * Mobile1Activity.
         */
        private void Reasignado(){
        	
        	  mp1.start(); 	
     	      pantalla=R.layout.inicio;
     	   
     	      Intent dialogIntent = new Intent(getBaseContext(), Mobile1Activity.class);
      	      dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	    	   
      	      getApplication().startActivity(dialogIntent);
        	
        }
	        
	      /**
	       * Handles a "c" response that carries data. It runs only while pantalla is not the
	       * asignado layout, then moves to the servicio layout, clears the trip flags and the "U"
	       * counter, announces the address, type and mode, and zeroes the chronometer.
	       */
	      private void Asignado()  {
	    	  if (pantalla!=R.layout.asignado) {
	    	  
	    	  pantalla=R.layout.servicio;
	    	  asig=0;
	    	  llego=false;iniciado=false;confirmado=false;cancelado=false;
	    	  
	    	  if (!estadoapp){
	    	  
	    	   Intent dialogIntent = new Intent(getBaseContext(), Mobile1Activity.class);
	    	   dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	    	   
	    	   getApplication().startActivity(dialogIntent);
	    	  
	    	 }else{
	    		   
	    		   comando=  "AS";
	    			   
	    		  }
	    
	    	  // Any list of available services is dropped once a service is assigned.
	    	  ServDisp.clear();
	    	  tts.speak("Servicio Enlazapp, "+ direccion + " tipo: " + tiposerv +  " modo: " + modoserv, TextToSpeech.QUEUE_FLUSH, null);
	    	  mp1.start(); 	
        	  mp1.start();
        	  
        	  sscro=0;
     		  mmcro=0;
    		  hhcro=0;
  	    	
	    	    
	    	  }
	    	
	     }       
	        
	         
        /**
         * Handles a "B" response after the caller has built direccionReserva and set pantalla to
         * reservaactiva. It announces the reservation the same way Asignado announces a service.
         */
        private void reservado(){
	    	  
	    	  if (!estadoapp){
	    	  
	    	   Intent dialogIntent = new Intent(getBaseContext(), Mobile1Activity.class);
	    	   dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	    	   
	    	   getApplication().startActivity(dialogIntent);
	    	  
	    	 }else{
	    		   
	    		   comando=  "AR";
	    			   
	    		  }
	    
	    	  ServDisp.clear();
	    	  tts.speak("Reserva Enlazapp, "+ direccionReserva, TextToSpeech.QUEUE_FLUSH, null);
	    	  mp1.start(); 	
       	      mp1.start();  
	    	    
	    	   
	    	
	     }              
	         
	         
	      /**
	       * Handles a "U" response. On asignado, servicioactivo or servicio screens each "U" adds
	       * 1 to asig, and once asig exceeds 3 the service is treated as cancelled by the user.
	       * Example: after Asignado sets asig to 0, four "U" polls give 1, 2, 3, 4, and the fourth
	       * triggers the cancellation.
	       */
	      private void Actual(){
	    	  
	    	  if (Ispantalla() ==R.layout.asignado || Ispantalla() == R.layout.servicioactivo || Ispantalla()==R.layout.servicio  ) {
	    	  
	    	   asig=asig+1;
	    	   
	    	   if (asig>3) {
	    		   
	    		   // Only the servicio screen is sent back to inicio here; the other two screens
	    		   // keep their pantalla value.
	    		   if (Ispantalla()==R.layout.servicio)	{
	    		   pantalla=R.layout.inicio;
	    		   } 
	    		   
	    		   Intent dialogIntent = new Intent(getBaseContext(), Mobile1Activity.class);
	    	       dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	    	   
	    	       getApplication().startActivity(dialogIntent);
	    	       
	    	       llego=true;
	    	       cancelado=true;
	    	       mp2.start(); 
	    	       
	    	       
	    	        // Any exception from tts is swallowed so that the cancellation flags above
	    	        // stay set.
	    	        try{
	 	   			comando = "C";
	 	   			tts.speak("El Usuario Cancelo el servicio", TextToSpeech.QUEUE_FLUSH, null);	 	   				   			
	 	   		 
	 	   		}catch (Exception e) {
	 	   			
	 	   		}
	    	   }
	    
	    	   
	    	    }
	    	
	     }
	      
	      
	      /**
	       * Handles an "X" response. On asignado or servicioactivo it cancels at once, with no
	       * counter, as Actual does; on any other screen it only clears ServDisp.
	       */
	      private void ActualDisponible(){
	    	  
	    	 try {
				 
		    	  if (Ispantalla() ==R.layout.asignado || Ispantalla() == R.layout.servicioactivo ) {
			    	  
			    	   Intent dialogIntent = new Intent(getBaseContext(), Mobile1Activity.class);
			    	   dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	    	   
			    	   getApplication().startActivity(dialogIntent);
			    	   mp2.start(); 
			    	   comando = "C";
		 	   			tts.speak("El Usuario Cancelo el servicio", TextToSpeech.QUEUE_FLUSH, null);
			    	  
			    	 }else{
			    		    
			    		      ServDisp.clear();
			      
			    		    }
	    	  
			}catch (Exception e) {
			}
	    	  
	     }
	      
	      
	      static public int isss(){
	    	   return sscro;	    	
	    	
	    }
	      
	      static public int ismm(){
		    	   return mmcro;	    	
		    	
		    }
	      
	      static public int ishh(){
		    	   return hhcro;	    	
		    	
		    }
	       
	      
	     /**
	      * Splits cadena on every occurrence of patron. Each piece before the last is trimmed, but
	      * the last is added as it is. Example: "a ; b" with ";" gives "a" and " b"; input without
	      * patron gives a single element holding the whole string.
	      */
	     public Vector split(String cadena, String patron) throws IOException
	 	    { 
	 		   String cad1;
	 		   int posicion; 
	 		   Vector items = new Vector();
	 	 
	 		    for (posicion = cadena.indexOf(patron); posicion >= 0; posicion = cadena.indexOf(patron))
	 		    {   
	 		        cad1 = cadena.substring(0, posicion);
	 		         
	 		        cadena = cadena.substring(posicion + patron.length());
	 		        
	 			   	items.addElement(cad1.trim());
	 		    }
	 	
	 		     // Se añade el último cacho
	 		     items.addElement(cadena);

	 			   return items;
	 			   
	 		    }
	 	   
	     
	     
	     public    SimpleTimerTask aTimerTask;
	     public  Timer timer = new Timer();
	     public  Timer timer3= new Timer();    
	     
	      public  Timer timerEnvio= new Timer();
	     
	     public  boolean conect=true;
	     
	     public  boolean gps=false;
	     
	     /**
	      * resp is set to 1 when a "c" response carries data.
	      */
	     public int time1=0,time2=0,resp=100;
	     
	     public boolean  panico=false;
	     
	     /**
	      * Set after the first "E" response so that later "E" messages are ignored for the life of
	      * the service.
	      */
	     public boolean  rex=false;
	     
	     public Timer timer2= new Timer();
	     public Timer timer4= new Timer();
	     
	      /**
	       * Stops both scheduled timers and the GPS listener, then shuts down TTS and releases the
	       * players; the static isRunning flag drops first.
	       */
	      @Override
	       public void onDestroy() {
	    		  
	    	  super.onDestroy();
	    	  isRunning = false;
	    	  timer.cancel();
	    	  timer4.cancel();
	    	  ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(milocListener);
	    	  tts.shutdown();
	    	  mp1.release();
	    	  mp2.release();
	    	  mp3.release();
	    
	      }
	      
	      @Override

	      public void onLowMemory() {

	              super.onLowMemory();
	              Toast.makeText(this, "Service LowMemory", 300).show();

	      }
	      
	    /**
	     * Runs on the Timer's thread every 10 s and starts a new enviopos thread per tick, so the
	     * network call does not block the timer; an unregistered driver (empty movillogin) sends
	     * nothing.
	     */
	    class SimpleTimerTask extends TimerTask {
	        public void run() {
	        	
	        	try{
	        	/// si no esta registrado no envia informacion
	        		 
		    		 if (!movillogin.equals("")) {
		    			 
		    			 enviopos env=new enviopos();
		    			 env.start();
		    			 
		    		 }
		    		 
	        	}catch (Exception e) {	
	        	
	        	}
	        	} 
	       }
	    
	    /**
	     * Refreshes the notification every 5 s; exceptions are swallowed so that the Timer thread
	     * keeps running.
	     */
	    class SimpleTimerTask4 extends TimerTask {
	        public void run() {
	        	
	        	try{
	        		cambio();
	        	}catch (Exception e) {	
	        	
	        	}
	        	} 
	       }    
	     
	     /**
	      * One thread performs one "Timer" SOAP call and handles its response. Several of these
	      * threads can overlap when a call takes more than 10 s.
	      */
	     public class enviopos extends Thread {
		    	 
	    	    public void detenElHilo() {
	    	    }
	    	 	 
	           public void run() {
	                  
	               try{
	                    
	   	      	  SoapObject resultsRequestSOAP = null;
	 			  final String NAMESPACE = "http://tempuri.org/";
	 		      
	 			  String METHOD_NAME;
	 		            		 	    		    
	 			  METHOD_NAME="Timer";
	 		            
	 		    	SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
				  
	  		        final String SOAP_ACTION = NAMESPACE + METHOD_NAME;
					
					// The decimal point is replaced by a comma before sending, e.g. 4.6097 becomes
					// "4,6097".
					String latitud = String.valueOf(isLatitud()).replace(".",","); 
			   		String longitud = String.valueOf(islongitud()).replace(".", ",");
			   		
				    request.addProperty("latitud",latitud);
					request.addProperty("longitud",longitud);
					request.addProperty("movil",movillogin);
					request.addProperty("est",estado);
					request.addProperty("panico", "false");   
					
					//almacena todos los datos que seran enviado utilizando el metodo post
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					// ksoap2's dotNet flag serialises the request the way .NET ASMX services read
					// it.
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					
					//invocar al webservices
					HttpTransportSE se = new HttpTransportSE(URL);
					// On an I/O or parse error resultsRequestSOAP stays null, the first
					// getPropertyAsString below throws, and the outer catch ends this tick with
					// only a log entry.
					try {
						se.call(SOAP_ACTION, envelope);
						//Resultado del WebServices
						resultsRequestSOAP = (SoapObject) envelope.getResponse();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}
		 
					// Each patron code is tested by its own if, not else-if, and the comparison is
					// case-sensitive: "c" and "r" are lowercase, the others uppercase.
					if (resultsRequestSOAP.getPropertyAsString("patron").toString().equals("U")){
		 			  
		 			  Actual();
		 			}	
					
					if (resultsRequestSOAP.getPropertyAsString("patron").toString().equals("E") &&  rex==false){
						 
						 rex=true;
						 
						 mensaje=resultsRequestSOAP.getPropertyAsString("mensaje").toString();
						 Mensajes();
						 
						 
						}	
					
					if (resultsRequestSOAP.getPropertyAsString("patron").toString().equals("M") ){
						 
						 mensaje=resultsRequestSOAP.getPropertyAsString("mensaje").toString();
						 Mensajes();
						 
						 
						}	
					
					
					if (resultsRequestSOAP.getPropertyAsString("patron").toString().equals("N")){
						 
						      QAP();
						 
						}	
						
					
					// "F" carries the final cost, time and distance and clears the trip flags
					// before Pagado runs.
					if (resultsRequestSOAP.getPropertyAsString("patron").toString().equals("F")){
						 
						 llego=false;
						 iniciado=false;
						 confirmado=false;
						 
						 tar=resultsRequestSOAP.getPropertyAsString("costo").toString();
						 tiempo=resultsRequestSOAP.getPropertyAsString("tiempo").toString();
						 distrecorrida=resultsRequestSOAP.getPropertyAsString("distancia").toString();
						 
						 Pagado(); 
						}	
			
					if (resultsRequestSOAP.getPropertyAsString("patron").toString().equals("B")){
						 
						 nota=resultsRequestSOAP.getPropertyAsString("nota").toString(); 
						 
						 // "anyType{}" is what ksoap2 renders for an empty element, so it is
						 // turned into "".
						 if (nota.contains("anyType{}")) {
							 nota="";
						 }
						 
						 Barrio=resultsRequestSOAP.getPropertyAsString("barrio").toString();
						 
						 if (Barrio.contains("anyType{}")) {
							 Barrio="";
						 }
						
						 // The reservation text joins address, neighbourhood, note, the "tiempo"
						 // field as date and the type into one string that reservado speaks.
						 direccionReserva=resultsRequestSOAP.getPropertyAsString("direccion").toString()+"  "+Barrio+ " Nota: "+ nota+ ", Fecha: "+resultsRequestSOAP.getPropertyAsString("tiempo").toString()+ " Tipo: "+resultsRequestSOAP.getPropertyAsString("tipo");
						 idReserva=resultsRequestSOAP.getPropertyAsString("idcarrera").toString();
						 pantalla=R.layout.reservaactiva;
						 reservado(); 
						}	
					
					// A "c" response fills the assignment fields only when its first property is
					// non-empty.
					if (resultsRequestSOAP.getPropertyAsString("patron").toString().equals("c")){
						 
						 if (!resultsRequestSOAP.getPropertyAsString(0).toString().equals("")) {
							 resp=1;
							 
							 Dir=resultsRequestSOAP.getPropertyAsString("direccion").toString();
							 
							 Barrio=resultsRequestSOAP.getPropertyAsString("barrio").toString();
							 
							 if (Barrio.contains("anyType{}")) {
								 Barrio="";
							 }
							
							 direccion=resultsRequestSOAP.getPropertyAsString("direccion").toString()+"  "+Barrio;
							 
							 nota=resultsRequestSOAP.getPropertyAsString("nota").toString();
							 if (nota.contains("anyType{}")) {
								 nota="";
							 }
							 nombreusuario=resultsRequestSOAP.getPropertyAsString("nombreusuario").toString();
							 convenio=resultsRequestSOAP.getPropertyAsString("convenio").toString();
							 celular=resultsRequestSOAP.getPropertyAsString("celular").toString();
							
							 tiposerv=resultsRequestSOAP.getPropertyAsString("tipo");
						     modoserv= resultsRequestSOAP.getPropertyAsString("modo");
			
							}
							// Compares references: direccion still holds the initial "NO" literal
							// until a "c" response with data replaces it.
							if (direccion!="NO") {
								Asignado();
							}
			 			  
			 			  
			 			}	
					
						if (resultsRequestSOAP.getPropertyAsString("patron").toString().equals("r")){
							 
							 Reasignado();
				 			  
				 			  
				 			}	
		            
						if (resultsRequestSOAP.getPropertyAsString("patron").toString().equals("T")){
							 
							 tar=resultsRequestSOAP.getPropertyAsString("costo").toString();
                             tiempo=resultsRequestSOAP.getPropertyAsString("tiempo").toString();
                             distrecorrida=resultsRequestSOAP.getPropertyAsString("distancia").toString();
                   
                   
                             Tarifa();
				 			  
				 			  
				 			}	
						
						// Unlike the other codes, "X" is read from the property at index 0 rather
						// than "patron".
						if (resultsRequestSOAP.getPropertyAsString(0).toString().equals("X")) {
							  
							ActualDisponible();
					    }		
					
				}catch(Exception e){
		                  
		               try{
		               Log.e(e.getMessage(),e.getMessage());
		               }catch (Exception e2) {
		               }
				
		             }
	          }
	       
	  
	     }
	     
	      /**
	       * Picks one of four notifications from the conect and gps flags, which together cover
	       * every combination, so exactly one branch runs. Only the connected-with-GPS case uses
	       * the normal icon; for example gps false with conect true shows the grey icon and "GPS
	       * Inactivo". Each branch replaces notification 1 through startForeground.
	       */
	      private void cambio() {
	    	  
	    	          if (conect==true && gps==true){
	    	        	 
	    	        	  String ns =  Context.NOTIFICATION_SERVICE;
	     			    	     
	     			    	     NotificationManager systemService = (NotificationManager) getSystemService(ns);
	     			    	     
	     			    	     Intent intentActividad = new Intent(this, Mobile1Activity.class);
	     			    	     
	     			    	     int icon =R.drawable.ic_launcher;    //icono
	     			    	     CharSequence tickertext = "Disponible enlazapp Condunctor"; //texto inicial
	     			    	     long when = System.currentTimeMillis();
	     			    	     
	     			    	     Notification notification = new Notification(icon,tickertext,when);
	     			  	   
	     			    	     CharSequence contentTitle = "enlazapp Condunctor";    //titulo
	     			    	     CharSequence contentText = "Disponible"; //texto general 
	     			    	    
	     			    	     PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intentActividad,
	     			    	         PendingIntent.FLAG_UPDATE_CURRENT);
	     			  	 	    	      
	     			  	 	    	notification = new Notification.Builder(this).setSmallIcon(icon).setTicker(tickertext).setWhen(when).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
	     			  	 	    	startForeground(1, notification);
	    	    	
	    	    	         }  
	    	    
	    	          if (conect==true && gps==false){
	    	        	 
	    	        	  String ns =  Context.NOTIFICATION_SERVICE;
	     			    	     
	     			    	     NotificationManager systemService = (NotificationManager) getSystemService(ns);
	     			    	     
	     			    	     Intent intentActividad = new Intent(this, Mobile1Activity.class);
	     			    	     
	     			    	     int icon =R.drawable.ic_launcher_gris;    //icono
	     			    	     CharSequence tickertext = "enlazapp Condunctor GPS Inactivo"; //texto inicial
	     			    	     long when = System.currentTimeMillis();
	     			    	     
	     			    	     Notification notification = new Notification(icon,tickertext,when);
	     			  	   
	     			    	     CharSequence contentTitle = "enlazapp Condunctor";    //titulo
	     			    	     CharSequence contentText = "GPS Inactivo"; //texto general 
	     			    	    
	     			    	     PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intentActividad,
	     			    	         PendingIntent.FLAG_UPDATE_CURRENT);
	     			  	 	    	      
	     			  	 	    	notification = new Notification.Builder(this).setSmallIcon(icon).setTicker(tickertext).setWhen(when).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
	     			  	 	    	startForeground(1, notification);
	    	    	
	    	    	         }   
	    	          
	    	          if (conect==false && gps==true){
	    		    	     
		        	  String ns =  Context.NOTIFICATION_SERVICE;
		        	  
		        	    NotificationManager systemService = (NotificationManager) getSystemService(ns);
	     			    	     
	     			    	     Intent intentActividad = new Intent(this, Mobile1Activity.class);
	     			    	     
	     			    	     int icon =R.drawable.ic_launcher_gris;    //icono
	     			    	     CharSequence tickertext = "Desconectado enlazapp Condunctor"; //texto inicial
	     			    	     long when = System.currentTimeMillis();
	     			    	     
	     			    	     Notification notification = new Notification(icon,tickertext,when);
	     			  	   
	     			    	     CharSequence contentTitle = "enlazapp Condunctor";    //titulo
	     			    	     CharSequence contentText = "Desconectado"; //texto general 
	     			    	    
	     			    	     PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intentActividad,
	     			    	         PendingIntent.FLAG_UPDATE_CURRENT);
	     			  	 	    	      
	     			  	 	    	notification = new Notification.Builder(this).setSmallIcon(icon).setTicker(tickertext).setWhen(when).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
	     			  	 	    	startForeground(1, notification);
	    	    	
	    	    	         }  
	    		    
	    		    	          if (conect==false && gps==false){
	    		    	     
	    	        	         String ns = Context.NOTIFICATION_SERVICE;
	     			    	     
	     			    	     NotificationManager systemService = (NotificationManager) getSystemService(ns);
	     			    	     
	     			    	     Intent intentActividad = new Intent(this, Mobile1Activity.class);
	     			    	     
	     			    	     int icon =R.drawable.ic_launcher_gris;    //icono
	     			    	     CharSequence tickertext = "Desconectado enlazapp Condunctor y GPS Inactivo"; //texto inicial
	     			    	     long when = System.currentTimeMillis();
	     			    	     
	     			    	     Notification notification = new Notification(icon,tickertext,when);
	     			  	   
	     			    	     CharSequence contentTitle = "enlazapp Condunctor";    //titulo
	     			    	     CharSequence contentText = "Desconectado y GPS Inactivo"; //texto general 
	     			    	    
	     			    	     PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intentActividad,
	     			    	         PendingIntent.FLAG_UPDATE_CURRENT);
	     			  	 	    	      
	     			  	 	    	notification = new Notification.Builder(this).setSmallIcon(icon).setTicker(tickertext).setWhen(when).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
	     			  	 	    	startForeground(1, notification);
	    	    	
	    	    	         }  
			    	} 
	      
	      
	    /**
	     * Returned by onBind; getService gives a bound client direct access to this service
	     * instance.
	     */
	    public class MyBinder extends Binder {
	    	servicefin getService() {
	            return servicefin.this;
	        }
	      }
	    
	    /**
	     * Feeds gps, location, latd and log. cambio reads gps and the poll reads the coordinates,
	     * so a change shows within 5 s in the notification and within 10 s on the server.
	     */
	    public class MiLocationListener implements LocationListener
	    {
	    	     public void onLocationChanged(Location loc)
	        {  
	     	try{ 
	        	   // gps becomes true on any callback, even when loc is null.
	        	   gps=true;
	            if(loc != null)
	            {
	            	
	            	location=loc;
	                latd=loc.getLatitude();
	                log=loc.getLongitude();
	                 
	        }
	            
	     }catch(Exception e){}   
	        
	        }
	     
	        /**
	         * Clears both GPS flags; the next cambio run shows "GPS Inactivo".
	         */
	        public void onProviderDisabled(String provider)
	        {  
	        	
	        	 gps=false;
	        	gpsdes=false;
	        	
	        }
	     
	        public void onProviderEnabled(String provider)
	        {   
	        	
	        	gps=true;
	        	gpsdes=true;
	        	 Toast.makeText(getApplicationContext(), "Gps Activo", Toast.LENGTH_SHORT).show();
	    	
	        }
	   
	        public void onStatusChanged(String provider,int status, Bundle extras)
	        {
	     
	        }
	
	    };
	    
	    
	    /**
	     * Clients bind to reach the instance through MyBinder; onCreate runs before the first bind
	     * is served.
	     */
	    @Override
	    public IBinder onBind(Intent intent) {
	        return mBinder;
	    }
	
	
	
	public static void establecerActividadMapa(Activity actividad){
		
		MAPA=actividad;
    }
	
	public static void SetNota(String Not){
		nota=Not;
		
	}
	
	
	  public static String isBarrio(){
	    	return Barrio;
	    }
	
	  public static String isBarriosol(){
	    	return barriosol;
	    }
	  
	   public static String isNota() {
	    	return nota;
	    }
	   
	
	
	   public static String isMensaje(){
	    	 return mensaje ;
	    }
	    
	   
	    public static String isEstado(){
	    	return estado ;
	    	
	    }
	    
	   
	    public static String isPenal(){
	   	 return penal ;
	    }
	    
	    public static String isPosicion(){
	    	return posicion ;
	    }
	    
	    public static String isPosmovi(){
	    	return posmovil ;
	    }
	    
	    public static String isResultado(){
	    	 return resultado ;
	    }
	    
		 public static Vector isServ(){
	    	return Serv ;
	    }
		 
		 public static Vector isServDisp(){
		    	return ServDisp ;
		    }
		 
	      public static void SetDir(String dir){
	    	 Dir=dir;
	      }  
	
	      
	      /**
	       * Setting a non-empty value here is what lets SimpleTimerTask start sending positions.
	       */
	      public static void SetMovil(String Mov){
		    	 movil=Mov;
		    	 movillogin=Mov;
	      }  
	      
	      public static void SetcadenaEvio(String Ultima){
	    	  cadenaenvio=Ultima;
	    	
	      }  
	    
	      /**
	       * Lets a screen record which layout it shows, which Asignado, Actual and
	       * ActualDisponible then test.
	       */
	      public static void SetPantalla(int pant){
		    	   pantalla=pant;
		    	
		      }  
		
	      public static void SetBarrioSol(String Barrio){
		    	  barriosol=Barrio;
		    	
		      }
		       
		      public static void SetSerial(String s){
			    	  serial=s;
			    	
			      }  
		      
		 public static boolean detener(){
		    return isRunning ;
		 }
		 
		  public LocationProvider lp;
		 
		  TelephonyManager m_tmgr;
		  
		  private static String resulFin;
		  
		  	public  boolean continuar=false;
		  
		  /**
		   * Called once the engine built in onCreate is ready. On success it sets the "spa"/"ESP"
		   * locale and logs when data is missing or unsupported; on failure it only logs.
		   */
		  public void onInit(int status) {

		        if (status == TextToSpeech.SUCCESS) {
		               int result = tts.setLanguage(new Locale("spa", "ESP"));
		 
		            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
		                Log.e("TTS", "This Language is not supported");
		            } 
		        } else {
		               Log.e("TTS", "Initilization Failed!");
		        }
	 
		    }
		
		 public   Criteria criteria = new Criteria();
		 
		 final Handler mHandler = new Handler();
		 
		   private Intent intent;
		   
		   public String tm4;
		   
			private  ArrayList<String> list = new ArrayList<String>();

			private TextToSpeech tts;
			
			public  boolean elim=false;
			
			public int cont=0;
			
			/**
			 * Adds nothing to Handler's default message handling.
			 */
			private Handler handler = new Handler() {
		        @Override
		        public void handleMessage(Message msg) {
		            super.handleMessage(msg);
		        }
		    };
		    
		    public int cont2=0;
	      public int car=0;
	      
		  public Socket sc;
		  
		  public   List<String> getWordList () {
		      return list;
		    }
	    
	    public   InputStream is;
 		
	    public  OutputStream os;
    
	 public Timer timerCronometro = new Timer(); 
	
	 public boolean gc=false;
	    
	   /**
	    * Empty body, so start requests leave the service unchanged; all setup happens in onCreate.
	    */
	   public void onStart(Intent intent, int startId)
	    {
	    }
	    
}
