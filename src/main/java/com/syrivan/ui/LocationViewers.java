/*
 * Layout that hosts a Google Maps MapView created in code. init builds the view with the API key
 * from resources and adds an overlay bound to this layout. When a latitude is given, it records
 * one MapLocation and centers and zooms on it. The MapView and the location list are reached
 * through the getters.
 */
package com.syrivan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.syrivan.R;

import java.util.ArrayList;
import java.util.List;

public class LocationViewers extends LinearLayout {
	
	/**
	 * Stays null until init runs.
	 */
	public MapView mapView;
	private MapLocationOverlay overlay;
	private List<MapLocation> mapLocations;
	
	public LocationViewers(Context context, AttributeSet attrs) { 
		super(context, attrs); 
    } 
	
    public LocationViewers(Context context) { 
        super(context); 
    } 
    
    public void init(Double lat, Double lng, Integer zoom, String title) {

		// The MapView requires this API key, read from the string resource map_api_key.
		String key = getResources().getString(R.string.map_api_key);
	  
		mapView = new MapView(getContext(), key);
	    	 	
        mapView.setEnabled(true);
        mapView.setClickable(true);
        addView(mapView);
         
    	overlay = new MapLocationOverlay(this);
    	// The overlay gets this layout, so it can reach the locations list.
    	mapView.getOverlays().add(overlay);

        // Initial MapLocation
        
        getMapLocations().clear();
        // Only lat is checked. When lat is set, lng must be set too, because it is unboxed into
        // a double.
        if(lat != null){

            MapLocation mp = new MapLocation(title, lat, lng);   
               
	        MapController mc = mapView.getController();
	        	        	        
	        getMapLocations().add(mp);
	        	    
	        GeoPoint gp = mp.getPoint();
	            
	        mc.setCenter(gp);
	        mc.animateTo(gp);
	        // zoom is unboxed here, so it must be non-null whenever lat is set.
	        mc.setZoom(zoom);
	            
	        mapView.invalidate();
        }

    }
    
    /**
     * Created on first use, so callers never get null.
     */
    public List<MapLocation> getMapLocations() {
		if (mapLocations == null) {
			mapLocations = new ArrayList<MapLocation>();
		}
		return mapLocations;
	}

    public MapView getMapView() {
		return mapView;
	}
}
