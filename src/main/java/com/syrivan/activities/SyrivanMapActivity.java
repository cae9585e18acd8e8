/*
 * Shows one location on a map. Latitude, longitude, zoom, title and pack id arrive as intent
 * extras; the pack's flag is shown, the title is drawn in the Philosopher typeface, and
 * LocationViewers is initialised with the coordinates. Zoom buttons drive the map view's
 * controller directly. Back returns to the main tab screen on its first tab with the POI info
 * action and the same extras. The analytics session opened in onCreate is stopped in onDestroy.
 */
package com.syrivan.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.maps.MapActivity;
import com.syrivan.R;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.model.Pack;
import com.syrivan.ui.LocationViewers;
import com.syrivan.utils.InterfaceUtils;
import com.syrivan.utils.StringUtils;
import com.syrivan.utils.Typefaces;

/**
 * Show the POI location on Google Maps.
 */
public class SyrivanMapActivity extends MapActivity {

	/** object for tracking google analytics statistics. */
	private GoogleAnalyticsTracker tracker;

	/** Key for saving latitude position of map. */
	public static final String LAT = "lat";

	/** Key for saving longitude position of map. */
	public static final String LONG = "long";

	/** Key for saving title position of map. */
	public static final String TITLE = "title";

	/** Key for saving zoom position of map. */
	public static final String ZOOM = "zoom";

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		StringUtils.logHeap("Create", getClass());
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession(SyrivanConstants.ANALYTICS_KEY, SyrivanContext.getContext());
		Context context = SyrivanContext.getContext(); 
		context.getString(R.string.analytics_views);
		context.getString(R.string.analytics_view_poi_google_maps);

		setContentView(R.layout.map);
		InterfaceUtils.removeShadow(getWindow());
		final LocationViewers locationViewers = (LocationViewers) findViewById(R.id.map_location_viewer);
		// get input data from intent.
		Bundle bundle = getIntent().getExtras();
		// Bundle getters return 0 or 0.0 for absent keys, so missing coordinates or zoom are
		// passed on as zeros; a missing title gives null.
		Integer zoom = bundle.getInt(ZOOM);
		Double latitude = bundle.getDouble(LAT);
		Double longitude = bundle.getDouble(LONG);
		String title = bundle.getString(TITLE);
		// The pack id is read under CountryInfoActivity's key, and an absent key gives 0.
		Integer currentPackId = bundle.getInt(CountryInfoActivity.SELECTED_PACK_ID_KEY);
		
		// A pack lookup or flag failure is only logged, leaving the flag view as the layout
		// defines it.
		try {
			Pack pack = SyrivanContext.getSyrivanManager().getPackById(currentPackId);
			ImageView countryFlagImageView = (ImageView) findViewById(R.id.flag_image_h);
			countryFlagImageView.setImageResource(StringUtils.getFlagResourceByStringId(pack.getStringId()));
		} catch (Exception e) {
			Log.e("SYRIVAN", e.getMessage(),e);
		}
		TextView poiTitleView = (TextView) findViewById(R.id.poi_title);
		Typeface type = Typefaces.get(SyrivanConstants.PHILOSOPHER_OTF);
		poiTitleView.setTypeface(type);
		poiTitleView.setText(title);
		
		// init maps view.
		locationViewers.init(latitude, longitude, zoom, title);

		// set navigation buttons
		ZoomControls zoomControls = (ZoomControls) findViewById(R.id.zoomcontrols);
		// Each press zooms the MapView one level through its controller. The zoom read from the
		// extras is not updated.
		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				locationViewers.getMapView().getController().zoomIn();
			}
		});

		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				locationViewers.getMapView().getController().zoomOut();
			}
		});
	}

	@Override
	protected boolean isRouteDisplayed() {
		// Required by MapActivity; false reports that no route is displayed.
		return false;
	}
	
	/**
	 * Return to the POI info of the first tab on back.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
			// The original extras, including the pack id, go back together with tab index 0 and
			// the POI info action. finish then drops the map from the stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			intent.putExtras(getIntent().getExtras());
			intent.putExtra(MainTabActivity.SELECTED_TAB, 0);
			intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_1, MainTabActivity.POI_INFO_ACTION);
			this.startActivity(intent);
			this.finish();
			res = true;
		}
		else {
			res = super.onKeyDown(keyCode, msg);
		}
		return res;
	}

	@Override
	protected void onDestroy() {
		// Stopping the tracker relies on onCreate having assigned it.
		super.onDestroy();
		// Stop the tracker when it is no longer needed.
		tracker.stopSession();
		StringUtils.logHeap("Destroy", getClass());
	}
}
