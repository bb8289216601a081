/*
 * Shows a map with one marker at a position read from servicefin and keeps it current. onCreate
 * registers the activity with servicefin, places the marker, centres the map on it and zooms in,
 * then starts a one-second Timer. On each tick the timer posts cambiopos to the Handler, which
 * rebuilds the marker while keeping the zoom level the user chose. pos places a marker from the
 * position stored through DBAdapter. Refreshing stops when the timer is cancelled, on destroy or
 * from the Inicio menu item.
 */
package system.taxista.enlazapp;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

public class mymaps extends MapActivity {
	
	public Timer timer 				= new Timer();
	public SimpleTimerTask aTimerTask;
	private DBAdapter dbHelper;
	/**
	 * Created when the activity is constructed, so runnables posted to it run on the activity's
	 * main thread.
	 */
	final Handler mHandler 			= new Handler();	
	Context c						= null;
	variables var;
    Location loc;
    double latd,lon;
    private MapView mapView;
    /**
     * Starts at 18 and is overwritten with the map's current level on every refresh.
     */
    int zoom = 18;
    
	@Override
	public void onCreate(Bundle b) {
	        super.onCreate(b);
	        servicefin.establecerActividadMapa(this);
	        setContentView(R.layout.maps);
	        mapView = (MapView) findViewById(R.id.map_view);
		    mapView.setBuiltInZoomControls(true);
		    mapView.destroyDrawingCache();
		    List<Overlay> mapOverlays = mapView.getOverlays();
		    Drawable drawable = this.getResources().getDrawable(R.drawable.icono50);
		    MyOverlay itemizedOverlay = new MyOverlay(drawable, this);
		    c=this;
		    try {
				latd=servicefin.isLatitud();
		    	lon=servicefin.islongitud();
		    	GeoPoint point=null;
		    	// GeoPoint takes microdegrees: latitude 19.4326 becomes 19432600, and the int cast
		    	// truncates toward zero.
		    	try{ point = new GeoPoint((int)(latd*1E6),(int)(lon*1E6));}catch (Exception e) {Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();}	 
		        OverlayItem overlayitem = new OverlayItem(point, "Posicion", "Posicion Actual");
		        itemizedOverlay.addOverlay(overlayitem);
		        mapOverlays.add(itemizedOverlay);
			    MapController mapController = mapView.getController();
			    mapController.animateTo(point);
			    mapController.setZoom(zoom);
			
				} catch (Exception e1) {
					Toast.makeText(getApplicationContext(), e1.getMessage(), Toast.LENGTH_LONG).show();
					
			}
		    // refresh the marker with the service's current position every second
		    timer.cancel();
		    // A cancelled Timer cannot schedule tasks again, so a fresh instance is needed before
		    // scheduling.
		    timer      = new Timer();
	        aTimerTask = new SimpleTimerTask(); 
	        // A delay of 0 runs the first refresh at once, then every 1000 ms.
	        timer.schedule(aTimerTask, 0, 1000);
	 }
	
	final Runnable cambiopos = new Runnable() {
		public void run() {
		    try {
		    	// Saved before the rebuild so that setZoom below reapplies the user's zoom instead
		    	// of resetting it.
		    	zoom = mapView.getZoomLevel();
		    	
		    	mapView = (MapView) findViewById(R.id.map_view);
		        mapView.setBuiltInZoomControls(true);
		        List<Overlay> mapOverlays = mapView.getOverlays();
		    	Drawable drawable = getResources().getDrawable(R.drawable.icono50);
	            MyOverlay itemizedOverlay = new MyOverlay(drawable, c);
	            latd=servicefin.isLatitud();
		    	lon=servicefin.islongitud();
		    	GeoPoint point=null;
		    	
		    	// Unlike onCreate, a failure here shows no toast.
		    	try{ point = new GeoPoint((int)(latd*1E6),(int)(lon*1E6));}catch (Exception e) {}
		    	
		        OverlayItem overlayitem = new OverlayItem(point, "Posicion", "Posicion Actual");
		        itemizedOverlay.addOverlay(overlayitem);
		        
		        // Clearing first leaves a single marker; without it, each tick would stack another
		        // overlay.
		        mapOverlays.clear();
		        mapOverlays.add(itemizedOverlay);
		        MapController mapController = mapView.getController();
		        mapController.animateTo(point);
				mapController.setZoom(zoom);
				 
		     } catch (Exception e) {
		
	    	}
		}
	};
	
	class SimpleTimerTask extends TimerTask {
        @Override
        public void run() {
                // TimerTask runs on the Timer's background thread, and posting hands the map
                // update to the Handler's thread.
                mHandler.post(cambiopos);   
        }
	}

	 @Override
	  public void onDestroy() {
	     super.onDestroy();
	     timer.cancel();
	     // The task is cancelled as well as its timer.
	     aTimerTask.cancel();
	     this.mapView = (MapView) findViewById(R.id.map_view);
	     this.mapView.setBuiltInZoomControls(true);
	     this.mapView.destroyDrawingCache();
	     System.gc();	     
	  }

	
	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this; no route is drawn.
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.menu2, menu);
    	return true;
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    	case R.id.Inicio:
	    		// Stops the periodic refresh before the activity finishes.
	    		timer.cancel();
	    		mapView = (MapView) findViewById(R.id.map_view);
	    	    mapView.setBuiltInZoomControls(true);
	    	    mapView.destroyDrawingCache();
	    	    System.gc();
	    		finish();
				return true;
			default:
	    		return super.onOptionsItemSelected(item);
	    }
	}
	
	public void pos(View botton){
		try{
			
			   
			mapView = (MapView) findViewById(R.id.map_view);
		       
			mapView.setBuiltInZoomControls(true);
			List<Overlay> mapOverlays = mapView.getOverlays();
		    Drawable drawable = this.getResources().getDrawable(R.drawable.ic_launcher);
		    MyOverlay itemizedOverlay = new MyOverlay(drawable, this);
	    		
			dbHelper=new DBAdapter(this);
		    dbHelper.open();
		    // Latitud and Longitud are stored as text and parsed with Double.valueOf.
		    Cursor todo=dbHelper.fetchPosicion(1);
		    startManagingCursor(todo);
		    // On an empty cursor the getString calls throw, and the outer catch ends the method
		    // without adding a marker.
		    todo.moveToFirst();
		    latd=Double.valueOf(todo.getString(todo.getColumnIndexOrThrow("Latitud")));
		    lon=Double.valueOf(todo.getString(todo.getColumnIndexOrThrow("Longitud")));
		    GeoPoint point=null;
		   
			try{ point = new GeoPoint((int)(latd*1E6),(int)(lon*1E6));}catch (Exception e) {Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();}
			 
	        OverlayItem overlayitem = new OverlayItem(point, "Posicion", "Posicion Actual");
	        itemizedOverlay.addOverlay(overlayitem);
	        // The overlays are not cleared here, but the next cambiopos tick clears them, so this
	        // marker lasts about a second at most.
	        mapOverlays.add(itemizedOverlay);
		    MapController mapController = mapView.getController();
		    mapController.animateTo(point);
		    mapController.setZoom(zoom);
			
			}catch (Exception e) {
				
		}
	}
	
	
	}
