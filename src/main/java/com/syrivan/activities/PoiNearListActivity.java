/*
 * Lists the POIs of the chosen categories that lie within the distance set by the
 * augmented-reality zoom bar, nearest first. onCreate reads the categories, zoom bar value, pack
 * id, tab action and back target from the extras, then gets one marker per POI. It measures each
 * marker from the current location, drops the far ones and sorts the rest. Picking a row opens the
 * POI info action, marked to come back here; the back key returns to the categories tab or the AR
 * screen, depending on the back target. The search and menu hooks do nothing on this screen.
 */
package com.syrivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syrivan.R;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.manager.SyrivanManager;
import com.syrivan.model.POI;
import com.syrivan.ui.PoiNearListAdapter;
import com.syrivan.ui.ar.Marker;
import com.syrivan.ui.ar.data.ARData;
import com.syrivan.ui.ar.data.LocalDataSource;
import com.syrivan.utils.InterfaceUtils;
import com.syrivan.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PoiNearListActivity extends Activity {
	/**
	 * Category ids from the extras, kept so the back key can pass them to the AR screen. Starts
	 * empty.
	 */
	Integer[] categoryIds = new Integer[0];
	SyrivanManager manager = null;
	
	/**
	 * Zoom bar position passed in from the extras. It is converted to km for filtering and passed
	 * back unchanged on back.
	 */
	int zoomBarValue = 0;

	/**
	 * Stays -1 when the extras carry no pack id.
	 */
	int selectedPackId = -1;
	/**
	 * Tab-1 action from the extras, or COUNTRIES_ACTION when absent. It decides whether back
	 * restores the country info action.
	 */
	String currentTab1 = "";
	
	/**
	 * Compared with BACK_TO_CATEGORIES and BACK_TO_AUGMENTED_REALITY to pick where the back key
	 * goes.
	 */
	private String backToActivity;

	/**
	 * Raw map from each POI to its Marker, built from the category ids.
	 */
	private HashMap poiMarkers;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		StringUtils.logHeap("Create", this.getClass());
		super.onCreate(savedInstanceState);
		try {

			this.manager = SyrivanContext.getSyrivanManager();
			setContentView(R.layout.poi_near_list);
			InterfaceUtils.removeShadow(getWindow());

			final ListView poiListView = (ListView) findViewById(R.id.poi_near_list);
			
			final Bundle extras = getIntent().getExtras();
						
			backToActivity  = extras.getString(SyrivanConstants.BACK_FROM_POI_NEAR_LIST);	
			selectedPackId = extras.getInt(CountryInfoActivity.SELECTED_PACK_ID_KEY, -1);	
			currentTab1 = extras.getString(MainTabActivity.CURRENT_TAB_ACTION_1);
			
			if(currentTab1 == null) {
				currentTab1 = MainTabActivity.COUNTRIES_ACTION;
			}
			
			// The category ids arrive as an array extra, read through Object[] and then copied
			// into an Integer array.
			List<Object> categories = Arrays.asList((Object[]) extras.get(AugmentedRealityActivity.SELECTED_CATEGORY_IDS_KEY));

			categoryIds = new Integer[categories.size()];
			categories.toArray(categoryIds);
			zoomBarValue = extras.getInt(AugmentedRealityActivity.ZOOM_BAR_VALUE);
			
			List<POI> tmpPois = new ArrayList<POI>();
			List<POI> removePois = new ArrayList<POI>();

			// Zoom bar position converted to a distance in km
			float kmDistance = AugmentedRealityActivity.calcZoomLevel(zoomBarValue);

			poiMarkers = LocalDataSource.generatePOIMarkers(categoryIds, getResources());
			// POIs come from the map's keys, so each POI appears once.
			tmpPois.addAll(poiMarkers.keySet());

			// One location read serves the whole loop, so every distance has the same origin.
			final Location currentLocation = ARData.getCurrentLocation();
			for (POI poi : tmpPois) {
				final Marker marker = (Marker) poiMarkers.get(poi);
				marker.calcRelativePosition(currentLocation);
				// The marker distance is divided by 1000 to compare with kmDistance; a marker at
				// 2500 gives 2.5, which is dropped when kmDistance is 2.0.
				double distance = marker.getDistance() / 1000.0;
				poi.setDistance(distance);

				if (distance > kmDistance) removePois.add(poi);
			}
			// Far POIs are collected during the loop and removed afterwards, since removing from
			// tmpPois while iterating over it would throw ConcurrentModificationException.
			tmpPois.removeAll(removePois);
			
			// Sorts by ascending distance, so the nearest POI comes first.
			Collections.sort(tmpPois, new Comparator<POI>() {
				  public int compare(POI left, POI right) {
				    return left.getDistance().compareTo(right.getDistance());
				  }
				});

			if (tmpPois.size() == 0) {
				findViewById(R.id.nothing_nearby).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.nothing_nearby).setVisibility(View.GONE);
			}

			final PoiNearListAdapter listAdapter = new PoiNearListAdapter(this, R.layout.poi_near_record, tmpPois);
			poiListView.setAdapter(listAdapter);
			poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
							try {
								final POI selectedPoi = listAdapter.getItem(position);
								Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
								intent.putExtras(getIntent());
								intent.putExtra(PoiInfoActivity.SELECTED_POI_ID_KEY, selectedPoi.getId());
								
								// BACK_TO_AR_LIST makes the info screen's back key return to this
								// list, and the forwarded extras let it rebuild the same filter.
								intent.putExtra(PoiInfoActivity.BACK_TO, PoiInfoActivity.BACK_TO_AR_LIST);
								intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_1, MainTabActivity.POI_INFO_ACTION);
								intent.putExtra(MainTabActivity.SELECTED_TAB, 0);
								startActivity(intent);
								finish();
								
							} catch (Exception ex) {
								Log.e(SyrivanConstants.TAG,  ex.getMessage(), ex);
							}
						}
					});

		} catch (Exception ex) {
			Log.e("SYRIVAN", ex.getMessage(), ex);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		StringUtils.logHeap("Destroy", this.getClass());
	}
		
	private void showSearchPopup() {
		// Returns at once, so no popup is opened from this screen.
		return;		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
				
			Intent intent = null;
			
			// The back target chooses between tab 3 of MainTabActivity and the AR screen.
			if(backToActivity.equalsIgnoreCase(SyrivanConstants.BACK_TO_CATEGORIES)) {
	    		intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
	    		intent.putExtras(getIntent());
	    		
	    		// Clears tab 4's action. Tab 1 keeps the country info action, with its pack id,
	    		// only if that was the current action; otherwise tab 1's action is cleared.
	    		intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_4, "");
    		
	    		if(currentTab1 != null && currentTab1.equalsIgnoreCase(MainTabActivity.COUNTRY_INFO_ACTION)) {
	    			intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_1, currentTab1);
	    			intent.putExtra(CountryInfoActivity.SELECTED_PACK_ID_KEY, selectedPackId);
	    		} else {
	    			intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_1, "");
	    		}
	    		
				intent.putExtra(MainTabActivity.SELECTED_TAB, 3);
				intent.putExtra(AugmentedRealityActivity.ZOOM_BAR_VALUE, zoomBarValue);
			} else if(backToActivity.equalsIgnoreCase(SyrivanConstants.BACK_TO_AUGMENTED_REALITY)){
				intent = new Intent(SyrivanContext.getContext(), AugmentedRealityActivity.class);
				intent.putExtras(getIntent());
				// Hands back the categories and zoom value, and sets the back-target key, the same
				// one this activity reads in onCreate, to BACK_TO_CATEGORIES.
				intent.putExtra(AugmentedRealityActivity.SELECTED_CATEGORY_IDS_KEY, categoryIds);
				intent.putExtra(SyrivanConstants.BACK_FROM_POI_NEAR_LIST, SyrivanConstants.BACK_TO_CATEGORIES);
				intent.putExtra(AugmentedRealityActivity.ZOOM_BAR_VALUE, zoomBarValue);
			} 
			
			// Applies to whichever intent the branches above built.
			intent.putExtra(AugmentedRealityActivity.ZOOM_BAR_VALUE, zoomBarValue);
    		startActivity(intent);
            finish();  
    		return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showOrHidePopup() {
		this.showOrHidePopup(false);
	}

	private void showOrHidePopup(boolean clickFromList) {
		return;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.icontext:
			this.showOrHidePopup();
			break;
		}
		return false;
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false tells the system that no search was started.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true allows the menu to show, but nothing is inflated into it.
		return true;
	}
}
