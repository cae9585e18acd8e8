/*
 * Lists points of interest either for a whole pack or for the top entries of one destination, as
 * chosen by the IS_COUNTRY extra, and offers a full-screen search popup over the same set.
 * onCreate reads the destination id, the pack and IS_COUNTRY from the intent and fills the main
 * list. The popup reuses those fields to filter again on each key release. Choosing a POI in
 * either list opens MainTabActivity on the POI info action with this screen's extras forwarded,
 * and the back key returns to the country info action the same way; both paths finish this
 * activity. The search menu item and the search key toggle the popup.
 */
package com.syrivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrivan.R;
import com.syrivan.manager.DrawableManager;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.manager.SyrivanManager;
import com.syrivan.model.POI;
import com.syrivan.model.Pack;
import com.syrivan.ui.PoiListAdapter;
import com.syrivan.utils.InterfaceUtils;
import com.syrivan.utils.StringUtils;
import com.syrivan.utils.Typefaces;

import java.util.List;

public class PoiListActivity extends Activity {

	private SyrivanManager manager;

	/**
	 * Destination whose top POIs are listed when isCountry is false. It is read once in onCreate
	 * and reused by the popup queries.
	 */
	Integer currentDestinationId;
	ListView popupPOIsListView;
	/**
	 * Null until the popup is first opened, which is why showOrHidePopup checks it before asking
	 * whether it is showing.
	 */
	private PopupWindow searchPopupWindow;
	/**
	 * POIs shown in the main list. The popup builds its own lists and leaves this one unchanged.
	 */
	private List<POI> pois;
	/**
	 * Pack from the extras. Its string id picks the flag and its directory name keys the
	 * country-wide queries, so it must resolve even when isCountry is false.
	 */
	Pack pack;
	/**
	 * True lists every POI of the pack; false lists only the destination's top POIs. The flag is
	 * also passed to each adapter.
	 */
	boolean isCountry;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		StringUtils.logHeap("Create", this.getClass());
		super.onCreate(savedInstanceState);
		try {
			this.manager = SyrivanContext.getSyrivanManager();

			setContentView(R.layout.poi_list);
			InterfaceUtils.removeShadow(getWindow());

			final ListView poiListView = (ListView) findViewById(R.id.poi_list);

			final Bundle extras = getIntent().getExtras();
			// Search a list of POI and add it to the adapter
			this.currentDestinationId = extras.getInt(CountryInfoActivity.SELECTED_DESTINATION_ID_KEY); 
			this.pack = manager.getPackById(extras.getInt(CountryInfoActivity.SELECTED_PACK_ID_KEY));
			isCountry = extras.getBoolean(CountryInfoActivity.IS_COUNTRY);				
			if(isCountry){
				pois = manager.getAllPoiOfPack(pack.getPackDirName());	
			}else{
				pois = manager.getTopPoiOfDestination(currentDestinationId);
			}
							
			final ImageView countryFlagImageView = ((ImageView) findViewById(R.id.flag_image_h));
			// Needs a non-null pack. If the pack id did not resolve, the exception is caught below
			// and the list is left without an adapter.
			countryFlagImageView.setImageResource(StringUtils
					.getFlagResourceByStringId(pack.getStringId()));
			Typeface face = Typefaces.get(SyrivanConstants.PHILOSOPHER_OTF);
			final TextView countryView = (TextView) findViewById(R.id.places_title);
			countryView.setTypeface(face);

			// The adapter wraps the loaded list and is told which mode is active.
			final PoiListAdapter listAdapter = new PoiListAdapter(this, R.layout.poi_record, pois);
			listAdapter.setIsCountry(isCountry);
			poiListView.setAdapter(listAdapter);
			poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View itemClicked, int position, long id) {
							try {
								final POI selectedPoi = listAdapter.getItem(position);
								Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
								// Forwards all extras so the destination, pack and IS_COUNTRY
								// survive the round trip.
								intent.putExtras(getIntent());
								// The chosen id is added after the copy, so it replaces any POI id
								// already present in the extras.
								intent.putExtra(PoiInfoActivity.SELECTED_POI_ID_KEY, selectedPoi.getId());
								
								// Opens tab 0 on the POI info action. This screen then finishes,
								// so it does not stay beneath.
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
			// A failure during setup is only logged, and the screen keeps whatever was built
			// before it.
			Log.e("SYRIVAN", ex.getMessage(), ex);
		}
	}
		
	/**
	 * Builds a new popup each time it opens: it inflates the search layout, fills the list with
	 * the unfiltered POIs, wires the text box to filter again, and shows the popup over the whole
	 * display. Each call replaces searchPopupWindow.
	 */
	private void showSearchPopup() {
		// The display size in pixels becomes the popup's width and height.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// pull in the view using LayoutInflator
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.search_popup, null);

		// reference the ListView of the Popup
		final ListView showPopupPOIsListView = (ListView) popupView.findViewById(R.id.list_popup);
		showPopupPOIsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
        		try {
        			
        			// take the item from the list actually shown, which changes with each search
        			POI selectedPoi = (POI) parent.getItemAtPosition(position);

		    		Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
					intent.putExtras(getIntent());
					intent.putExtra(PoiInfoActivity.SELECTED_POI_ID_KEY, selectedPoi.getId());
					
					intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_1, MainTabActivity.POI_INFO_ACTION);
					intent.putExtra(MainTabActivity.SELECTED_TAB, 0);
					startActivity(intent);
					
					finish();
					
				} catch (Exception ex) {
					Log.e(SyrivanConstants.TAG, ex.getMessage(), ex);
				}
        	}
        });

        // prepare query and search interfaces in the PopupView
        final EditText searchText = (EditText) popupView.findViewById(R.id.search_text);
        searchText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {

        		// Back dismisses the popup. The method still returns false, so the key event is
        		// not consumed here.
        		if(keyCode == KeyEvent.KEYCODE_BACK) {
        			searchPopupWindow.dismiss();
        		}

        		final int action = event.getAction();
        		
				try {
					// The listener runs before the EditText handles the key, so the text holds
					// this press only on ACTION_UP. Handling only ACTION_UP rebuilds the list
					// once per press rather than twice.
					if (action == KeyEvent.ACTION_UP) {
						List<POI> pois = null;
						String query = searchText.getText().toString();
						// An empty query restores the full list.
						if (!query.equals("")) {
							// Each key release runs a new query and builds a new adapter; typing
							// "ab" runs one query for "a" and then one for "ab".
							SyrivanManager manager = SyrivanContext
									.getSyrivanManager();
							if(isCountry){
								pois = manager.getAllPoiOfPackByNameQuery(pack.getPackDirName(), query);
							}else{
								pois = manager.getTopPoiOfDestinationByNameQuery(currentDestinationId, query);
							}							
						} else {
							if(isCountry){
								pois = manager.getAllPoiOfPack(pack.getPackDirName());
							}else{
								pois = manager.getTopPoiOfDestination(currentDestinationId);
							}							
						}		
						PoiListAdapter listAdapter = new PoiListAdapter(
								showPopupPOIsListView.getContext(),
								R.layout.poi_record, pois);
						listAdapter.setIsCountry(isCountry);
						showPopupPOIsListView.setAdapter(listAdapter);
						// Keeps focus in the text box after the list's adapter is replaced.
						searchText.requestFocus();

					}
				} catch (Exception ex) {
					Log.e(SyrivanConstants.TAG, ex.getMessage(), ex);
				}

        		// Returning false lets the EditText handle the key itself, so typing still reaches
        		// the text.
        		return false;
        	}
        });

		// The popup starts with the same unfiltered set the main list shows, fetched again from
		// the manager.
		List<POI> pois = null;
		try {
			if(isCountry){
				pois = manager.getAllPoiOfPack(pack.getPackDirName());
			}else{
				pois = manager.getTopPoiOfDestination(currentDestinationId);
			}

		} catch (Exception ex) {
			Log.e(SyrivanConstants.TAG, ex.getMessage(), ex);
		}
		PoiListAdapter adapter = new PoiListAdapter(showPopupPOIsListView.getContext(), R.layout.poi_record, pois);
		adapter.setIsCountry(isCountry);
		showPopupPOIsListView.setAdapter(adapter);

		// Sized to the full display. It is focusable so the text box can take keyboard input, and
		// touchable so list rows can be tapped.
		searchPopupWindow = new PopupWindow(popupView, dm.widthPixels,dm.heightPixels);

		searchPopupWindow.setTouchable(true);
		searchPopupWindow.setFocusable(true);
		
		// Shown in the window of the main list, filling it from offset 0,0.
		searchPopupWindow.showAtLocation((View) findViewById(R.id.poi_list), Gravity.FILL,0,0);
		searchPopupWindow.getContentView().requestFocus();    	
	}

	@Override
	protected void onDestroy() {
		// Clears the shared drawable cache before the base class teardown runs.
		DrawableManager.getInstance().clearCache();
		super.onDestroy();
		StringUtils.logHeap("Destroy", this.getClass());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the country info action on tab 0 without animation. All extras are
		// forwarded, so the pack id is still there, and true marks the key as handled.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			
    		Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
    		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    		intent.putExtras(getIntent().getExtras());
    		intent.putExtra(MainTabActivity.SELECTED_TAB, 0);
			intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_1, MainTabActivity.COUNTRY_INFO_ACTION);
    		startActivity(intent);
            finish();  
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void showOrHidePopup() {
		this.showOrHidePopup(false);		
	}
	
	/**
	 * Dismisses the popup if it is showing. Otherwise it opens the popup only when not called from
	 * a list click, so passing true can only close it.
	 */
	private void showOrHidePopup(boolean clickFromList) {
		if (searchPopupWindow != null && searchPopupWindow.isShowing()) {
			searchPopupWindow.dismiss();
		} else {
			if(!clickFromList) this.showSearchPopup();
		}
	} 
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	// The search item toggles the popup. The method returns false for every item.
    	case R.id.icontext:
    		this.showOrHidePopup();
    		break;
    	}
    	return false;
    }
    
    @Override
    public boolean onSearchRequested() {
    	this.showOrHidePopup();
    	return false;
    }  
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the options menu from R.layout.context_menu, whose icontext item is the one
        // handled in onOptionsItemSelected.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.layout.context_menu, menu);
        return true;
    }
}
