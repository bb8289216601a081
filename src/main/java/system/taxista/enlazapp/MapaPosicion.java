/*
 * Shows a Google Maps view with the current position and refreshes it once a second. onCreate
 * registers the activity with servicefin, places one marker from servicefin's latitude and
 * longitude, and starts a Timer whose task posts cambiopos to a Handler. Each refresh rebuilds the
 * overlays. It keeps the user's zoom, clears the old markers, adds the current-position marker
 * plus a second one at servicefin.latdDir and logDir, then centers on that second point. The timer
 * is cancelled when the Inicio menu item is chosen and again in onDestroy.
 */
package system.taxista.enlazapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MapaPosicion extends MapActivity {
	private MapView mapView;
	variables var;
	private DBAdapter dbHelper;
	public Timer timer = new Timer();
	public SimpleTimerTask aTimerTask;
	/**
	 * Created with the activity, so it posts to the thread that built it, the UI thread where the
	 * MapView may be changed.
	 */
	final Handler mHandler = new Handler();
	Context c=null;
	double latd;
	double lon;
	Location loc;
	/**
	 * Starts at 18 and is overwritten on each refresh with the map's current zoom, so a zoom the
	 * user picked survives the rebuild.
	 */
	int zoom=18;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		servicefin.establecerActividadMapa(this);
		setContentView(R.layout.maps);
		 mapView = (MapView) findViewById(R.id.map_view);
		 mapView.setBuiltInZoomControls(true);
		 mapView.destroyDrawingCache();
		 List<Overlay> mapOverlays = mapView.getOverlays();
		Drawable drawable = this.getResources().getDrawable(R.drawable.icono50);
	    MyOverlay itemizedOverlay = new MyOverlay(drawable, this);
	     c=this;
	     try
	     {
	    	 
	    	 latd = servicefin.isLatitud();	 
			 lon = servicefin.islongitud();
			 GeoPoint point = null;
			 
			 try
			 {
			   // GeoPoint takes integer microdegrees, so degrees are multiplied by 1E6 and
			   // truncated, e.g. 4.6097 becomes 4609700.
			   point = new GeoPoint((int)(latd*1E6),(int)(lon*1E6));
			 }
			 catch(Exception ex)
			 {
			
				 Toast.makeText(getApplicationContext(),ex.getMessage(), Toast.LENGTH_LONG).show();
			 } 
			  
				 OverlayItem overlayitem = new OverlayItem(point, "Posicion", "Posicion Actual");
			     itemizedOverlay.addOverlay(overlayitem);
			    
			    mapOverlays.add(itemizedOverlay);
				 
				 MapController mapController = mapView.getController();
				 mapController.animateTo(point);
				 mapController.setZoom(zoom);
	     }
	     catch(Exception ex)
	     {
	    	 Toast.makeText(getApplicationContext(),ex.getMessage(), Toast.LENGTH_LONG).show();
	     }    
		 
	    
	    // Cancels the timer made at field initialization before replacing it, so only one timer
	    // thread schedules refreshes.
	    timer.cancel();
	    timer = new Timer();
		aTimerTask = new SimpleTimerTask();
		// Delay 0 and period 1000 ms: the first refresh runs at once, then one follows each
		// second.
		timer.schedule(aTimerTask,0,1000);
		
	}
	
	
	/**
	 * MapActivity requires this method; false reports that no route is drawn.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	 class SimpleTimerTask extends TimerTask  {
	       
	      
	    	
	        public void run()
	        {
	        	// El Handler ejecuta cambiopos en el hilo principal.
	        	 mHandler.post(cambiopos);
	        }
	    }
	    
	    
	    final Runnable cambiopos = new Runnable() {
	    
	        public void run() {
	      	
	        	try
	        	{
	        	zoom= mapView.getZoomLevel();
	    		 mapView = (MapView) findViewById(R.id.map_view);
	        	 mapView.setBuiltInZoomControls(true);
	       
	        	
	    		 List<Overlay> mapOverlays = mapView.getOverlays();
	    		Drawable drawable = MapaPosicion.this.getResources().getDrawable(R.drawable.icono50);
	    	    MyOverlay itemizedOverlay = new MyOverlay(drawable, c);
	    	     latd = servicefin.isLatitud();	 
				 lon = servicefin.islongitud();
				 GeoPoint point = null;
				 
				 try
				 {
				   point = new GeoPoint((int)(latd*1E6),(int)(lon*1E6));
				 }
				 catch(Exception ex)
				 {
				
					
				 } 
	    		
					 // Clearing first keeps markers from piling up, since new overlays are added
					 // on every tick.
					 mapOverlays.clear();
				    OverlayItem overlayitem = new OverlayItem(point, "Posicion Actual", "Posicion Actual");
				     itemizedOverlay.addOverlay(overlayitem);
				    
				    mapOverlays.add(itemizedOverlay);
					 			 
					 MapController mapController = mapView.getController();
					 mapController.animateTo(point);
					 mapController.setZoom(zoom);
					 
				 
				 Drawable drawable1 = MapaPosicion.this.getResources().getDrawable(R.drawable.pos);
				 MyOverlay itemizedOverlay1 = new MyOverlay(drawable1, c);
				 point = null;
				 try
				 {
				   point = new GeoPoint((int)(servicefin.latdDir*1E6),(int)(servicefin.logDir*1E6));
				 }
				 catch(Exception ex)
				 {
				
					
				 } 
	    			    
			     OverlayItem overlayitem1 = new OverlayItem(point, "Posicion", "Posicion Usuario");
			     itemizedOverlay1.addOverlay(overlayitem1);
			    
			    mapOverlays.add(itemizedOverlay1);
				
				 MapController mapController1 = mapView.getController();
				 // Animating to this point after the first leaves the map centered on latdDir and
				 // logDir.
				 mapController1.animateTo(point);
				 mapController1.setZoom(zoom);
      				
	        	}
	        	catch(Exception ex)
	        	{
	        	
	        	}
	        }
	    };
	    
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater menuInflater = getMenuInflater(); 
		menuInflater.inflate(R.menu.menu2, menu);
		
		return true;
	}
	
	
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		case R.id.Inicio:
			
			// Stops the refresh before finishing, so no later tick touches the view while the
			// activity closes.
			timer.cancel();
	    	 mapView = (MapView) findViewById(R.id.map_view);
			 mapView.setBuiltInZoomControls(true);
			 mapView.destroyDrawingCache();
			 System.gc();
			 
			this.finish();
		
			
			return true;
			
		default:
			return super.onOptionsItemSelected(item);
		}
	
	}
	
	 public void onDestroy() 
	 
	 {
		 super.onDestroy(); 
		
		 timer.cancel();
		 // Cancels the task itself as well as the timer.
		 aTimerTask.cancel();
		 mapView = (MapView) findViewById(R.id.map_view);
		 mapView.setBuiltInZoomControls(true);
		 mapView.destroyDrawingCache();	
		 System.gc();
		
		
			 
	}



	 
	
}
