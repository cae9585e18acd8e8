package com.syrivan.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrivan.R;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.model.POI;
import com.syrivan.ui.ar.Marker;
import com.syrivan.ui.ar.TagMarker;
import com.syrivan.ui.ar.camera.CameraSurface;
import com.syrivan.ui.ar.camera.MyOrientationEventListener;
import com.syrivan.ui.ar.data.ARData;
import com.syrivan.ui.ar.data.LocalDataSource;
import com.syrivan.utils.InterfaceUtils;
import com.syrivan.utils.StringUtils;
import com.syrivan.views.AugmentedView;
import com.syrivan.views.TransparentPanel;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 * Camera overlay that marks POIs of the chosen categories within a radius taken from the zoom bar.
 */
public class AugmentedRealityActivity extends SensorActivity  implements View.OnTouchListener {
	//ZOOM
	private int ZoomBarValue=0; //value 0-100 of the ZoomBar, init to 0 - Min Zoom
	public static final String SELECTED_CATEGORY_ID_KEY = "selected_category_id";
	public static final String SELECTED_CATEGORY_IDS_KEY = "selected_category_ids";
	public static final String ZOOM_BAR_VALUE = "zoom_bar_value";
	private static final DecimalFormat FORMAT = new DecimalFormat("#.##");

	/**
	 * Set in onCreate; the listeners read them at click time.
	 */
	private PowerManager.WakeLock wakeLock = null;
	private FrameLayout frameLayout = null;
	private AugmentedView augmentedView = null;
	private CameraSurface cameraSurfaceView = null;
	private LinearLayout detailsView = null;
	private ImageView closeButtonView = null;
	MyOrientationEventListener myOrientationEventListener;
	private TextView poiName;
	private TextView poiCategory;
	private TextView poiDistance;
	
	int zoomBarValue = 0; //ZoomBar value
	Integer categoryIds[] = {}; //init to an empty array

	@Override
	public void onCreate(Bundle savedInstanceState) {
		StringUtils.logHeap("Create", getClass());
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //attivita in verticale

		Bundle extras = getIntent().getExtras();

		// Constant that define the list of the POI type selected
		List<Object> lo = Arrays.asList((Object[]) extras.get(SELECTED_CATEGORY_IDS_KEY));
		categoryIds = new Integer[lo.size()];
		lo.toArray(categoryIds);						
		
		zoomBarValue = extras.getInt(ZOOM_BAR_VALUE);
	
		setContentView(R.layout.around_me);

        //---------------
        // Set up the surface view to show the camera's preview image
        //---------------
        cameraSurfaceView = (CameraSurface) findViewById(R.id.surface);
        
        // Set up a POI details view
      //load transparent panel
        detailsView = (TransparentPanel)findViewById(R.id.transparent_panel);
        detailsView.setVisibility(View.GONE);
        
        closeButtonView = (ImageView)findViewById(R.id.poi_popup_close_button) ; 
        closeButtonView.setVisibility(View.GONE);
        /**
         * Touch event for the detail pop up layout
         */
        detailsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	
            	// The first tap pins the panel and shows the close button. A second tap opens the
            	// POI info tab and finishes this activity.
            	if(augmentedView.isDetailsViewFixed()){ // se è gia fissato: passo alla P l'evento del tocco;
	            	final Marker m = augmentedView.getCurrentMarker();
	            	final POI selectedPoi = m.getPoi();
	            	
	            	// in a new tab
	            	Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
	            	// Copying the incoming extras lets the tab activity come back here with the
	            	// same categories and zoom.
	            	intent.putExtras(getIntent()); // passo tutto quello che arriva in ingresso come's
	            	intent.putExtra(PoiInfoActivity.SELECTED_POI_ID_KEY, selectedPoi.getId()); //solo come POI 
	            	intent.putExtra(PoiInfoActivity.BACK_TO, PoiInfoActivity.BACK_TO_AR_RADAR);
	            	intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_1, MainTabActivity.POI_INFO_ACTION);
	            	intent.putExtra(MainTabActivity.SELECTED_TAB, 0); //prima scheda - tab
	            	startActivity(intent);
	            	finish();
            	}else{
            		augmentedView.setDetailsViewFixed(true); //fisso tutto
            		if (closeButtonView != null) {
        	            closeButtonView.setVisibility(View.VISIBLE);
					}
            	}
            }
        });
        
        poiName = (TextView)findViewById(R.id.poi_name);
        poiCategory = (TextView)findViewById(R.id.poi_category);
        poiDistance = (TextView)findViewById(R.id.poi_distance);		
        
        /**
         * Touch event for the close button layout
         */
        ImageView closeButton = (ImageView)findViewById(R.id.poi_popup_close_button);
        closeButton.setClickable(true);
        
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	
            	if (closeButtonView != null) {
            		closeButtonView.setVisibility(View.GONE);
				}
            	if (detailsView != null) {
            		detailsView.setVisibility(View.GONE);
				}
            	// Closing unpins the panel, so the next tap on it pins it again.
            	augmentedView.setDetailsViewFixed(false);
            	
            }
        });

		frameLayout = new FrameLayout(this);
		frameLayout.setMinimumWidth(3000);
		frameLayout.setPadding(10, 0, 10, 10);
		// layout sul fondo
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		addContentView(frameLayout, frameLayoutParams);

		//---------------
		// Set up the view to show the Markers
		//---------------
		augmentedView = new AugmentedView(this);
		augmentedView.setWm(getWindowManager());
		augmentedView.setOnTouchListener(this); //per gli overlay
		// Set up the details view
		augmentedView.setPoiName(poiName); 
		augmentedView.setPoiCategory(poiCategory); 
		augmentedView.setPoiDistance(poiDistance);
		augmentedView.setDetailsView(detailsView);
		augmentedView.setCloseButtonView(closeButtonView);
		
		augmentedView.setDetailsViewFixed(false);
		ViewGroup.LayoutParams augLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addContentView(augmentedView, augLayout);

		// Set up the PowerManager in order to avoid the dimming of the screen
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock is acquired in onResume and released in onPause, so those two calls must
        // stay paired.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
				
		// Load the data for the markers
		// Retrieve POIs from the Syrivan Manager
		try {
			zoomBarValue = extras.getInt(ZOOM_BAR_VALUE);
			LocalDataSource localData = new LocalDataSource(categoryIds, getResources());
			// The zoom value must be stored before updateDataOnZoom, which reads it through
			// getZoomBarValue. Markers are added after the radius is set.
			setZoomBarValue(zoomBarValue);
			//zoom
			updateDataOnZoom(); //update ARData data structure!
			ARData.addMarkers(localData.getMarkers()); //load POIs data on ARData and show Markers
		} catch (Exception e) {
			// On failure the screen still opens, only without markers.
			Log.e(SyrivanConstants.TAG, "ARA error");
		}
		augmentedView.updateWidth();
		myOrientationEventListener = new MyOrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL, augmentedView, cameraSurfaceView);
	}
	
	public int getZoomBarValue() {
		return ZoomBarValue;
	}

	public void setZoomBarValue(int zoomBarValue) {
		ZoomBarValue = zoomBarValue;
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		StringUtils.logHeap("Destroy", getClass());
		if (myOrientationEventListener != null) {
			myOrientationEventListener.disable();
		}
		
		//Spengo le bitmap e i bitmap di fondo della sorgente video
		if (ARData.getMarkers()!=null && ARData.getMarkers().size()>0){
			// Every marker in ARData must be a TagMarker here. Bitmaps are recycled before the
			// list is cleared.
			for(Marker o : ARData.getMarkers()){
				TagMarker markerTmp = (TagMarker) o;
				if(markerTmp!=null){
					Bitmap bm = markerTmp.getBitmap();
					Bitmap bmOn = markerTmp.getBitmapOn();
					if (bm != null && !bm.isRecycled()) bm.recycle();
					if (bmOn != null && !bmOn.isRecycled()) bmOn.recycle();
				}
			}
			ARData.clearMarkers();
			LocalDataSource.cleanBitmaps();
		}
		
        //Diamo i riferimenti all'UNbind per liberare than memoryProblems
        SyrivanContext.unbindViewReferences(frameLayout);
        SyrivanContext.unbindViewReferences(augmentedView);
        SyrivanContext.unbindViewReferences(cameraSurfaceView);
        SyrivanContext.unbindViewReferences(detailsView);
		
		// Clean
		System.gc();
	}

	@Override
	public void onStart() {
		super.onStart();
		Location last = ARData.getCurrentLocation();
		// ARData must already hold a location when the activity starts.
		Log.d("SYRIVAN:AR > ", "[" + last.getProvider() +
				"] lat:" + last.getLatitude() +
				" long:" + last.getLongitude());

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		wakeLock.acquire();
	}
	
	@Override
    public void onPause() {
    	super.onPause();
    	wakeLock.release();
    }
	
	@Override
	public void onSensorChanged(SensorEvent evt) {
		super.onSensorChanged(evt);

	    if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER || evt.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
	    	// Only accelerometer and magnetic field events trigger a redraw.
	    	augmentedView.postInvalidate();
	    	}
	}

	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		augmentedView.updateWidth();
	}

	
	
	
/*** ZOOM Bar ******************************************/
	public static float calcZoomLevel(int myZoomLevel){
		//  Very simple function to recalculate a zoom level in real radius 
		float MAX_ZOOM = 29.0f; //max distance (29 km)
 		// With a = √29/75 ≈ 0.0718: bar 10 gives 0.4, bar 25 gives 1.0, bar 26 gives about 1.005,
 		// and bar 100 gives 29 + 1 = 30.
 		float a = (float) Math.sqrt(MAX_ZOOM) / 75.0f;
        
		// linear up to 25, then quadratic growth
		float myKMLimit = myZoomLevel / 25f;
 
		if (myZoomLevel > 25) {
			float b = (myZoomLevel - 25) * a;
			myKMLimit = b * b + 1;
		}

		return myKMLimit;
	}
	
	/** 
	 * Aggiorno i dati di ARData con il valore della zoombar
	 */
	public void updateDataOnZoom() {
		
		final int myZoomBarValue = getZoomBarValue();
		final float result = calcZoomLevel(myZoomBarValue);
		ARData.setRadius(result);
		// FORMAT keeps at most two decimals, so 1.0052 shows as "1.01" and 0.4 as "0.4".
		ARData.setZoomLevel(FORMAT.format(result)); //Mostro a schermo
		ARData.setZoomProgress(myZoomBarValue); //Reimposto ZoomBar
		
	}  
	
	@Override
	public boolean onTouch(final View view, final MotionEvent event) {
		// Returning false leaves the touch to the view's own handling.
		return false;
	}	 
	
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event){
	    // Back reopens the tabs on the fourth tab with the incoming extras and current zoom. The
	    // key is still passed to super.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
			//Torno ai TAB - MainTabActivity
			Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
        	intent.putExtras(getIntent()); // passo tutto quello che arriva in ingresso come's
        	intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_4, "");
        	intent.putExtra(MainTabActivity.SELECTED_TAB, 3);
        	intent.putExtra(ZOOM_BAR_VALUE, zoomBarValue);
        	startActivity(intent);
        	finish();
			
	    } 
    return super.onKeyDown(keyCode, event);
    }

    
	protected void markerTouched(Marker marker) {
		// Shows the marker's current angle as a toast.
		InterfaceUtils.toast(String.valueOf(marker.getCurrentAngle()));
	}	

}
