/*
 * Shows one point of interest chosen by id from the launching intent's extras: its title, HTML
 * description, optional address and map entry, and an image gallery, while reporting views to
 * Google Analytics. onCreate opens an analytics session that onDestroy stops, and it builds the
 * static views. onResume loads the gallery images each time the screen comes back to the front.
 * Each move forward or back starts a new activity with the incoming extras copied over and then
 * finishes this one, so navigation state travels in the extras rather than on the back stack. The
 * back key picks its destination from the BACK_TO extra.
 */
package com.syrivan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.syrivan.R;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.manager.SyrivanManager;
import com.syrivan.model.Image;
import com.syrivan.model.POI;
import com.syrivan.model.Pack;
import com.syrivan.ui.ImageAdapter;
import com.syrivan.ui.PageIndicator;
import com.syrivan.ui.SmallGallery;
import com.syrivan.utils.InterfaceUtils;
import com.syrivan.utils.StringUtils;
import com.syrivan.utils.Typefaces;

import java.util.List;

public class PoiInfoActivity extends Activity {
	/**
	 * Extra key for the id of the POI to show. onCreate and initGallery both read it, and the list
	 * screens write it.
	 */
	public static final String SELECTED_POI_ID_KEY = "selected_poi_id";
	/**
	 * Extra key naming where the back key should go. Its values are the two constants below,
	 * compared ignoring case; any other value falls back to the POI list tab.
	 */
	public static final String BACK_TO = "back_to";
	public static final String BACK_TO_AR_LIST = "BACK_TO_AR_LIST";
	public static final String BACK_TO_AR_RADAR = "BACK_TO_AR_RADAR";
	
	/**
	 * Set from SyrivanContext in onCreate. initGallery relies on it already being set when
	 * onResume runs.
	 */
	private SyrivanManager manager;
	private ImageAdapter imageAdapter;
	/**
	 * Shared tracker instance. The session opened in onCreate is closed in onDestroy.
	 */
	private GoogleAnalyticsTracker tracker;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringUtils.logHeap("Create", this.getClass());
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession(SyrivanConstants.ANALYTICS_KEY, SyrivanContext.getContext());
		final Context context = SyrivanContext.getContext();
		String category = context.getString(R.string.analytics_views);
		String subCategory = context.getString(R.string.analytics_view_poi);
        this.setContentView(R.layout.poi_info);
        InterfaceUtils.removeShadow(getWindow());
		try {
			manager = SyrivanContext.getSyrivanManager();
			
	        Bundle extras = getIntent().getExtras();
			
	        // A missing key makes getInt return 0, so these Integers are never null. The pack id
	        // comes from the list activities, which pass it on through putExtras.
	        Integer targetPoiId = extras.getInt(PoiInfoActivity.SELECTED_POI_ID_KEY);
	        Integer currentPackId = extras.getInt(CountryInfoActivity.SELECTED_PACK_ID_KEY);
	        
	        Pack pack = manager.getPackById(currentPackId);
	        final POI poi = manager.getPoiById(targetPoiId);
	        
	        // Records one view of this POI, labelled by its string id, with a value of 1. If the
	        // id resolves to no POI, poi is null here, and the exception is caught below, which
	        // skips the rest of the view setup.
	        tracker.trackEvent(
	        		category,  	 // Category
					subCategory, // Action
					poi.getStringId(), // Label
				     1);        // Value
	        
			Log.d(SyrivanConstants.TAG, "TRACKER> category : " + category + 
    				", subCategory : " + subCategory + ", label : " + poi.getStringId());
	        
			// The flag is only set when the pack id resolves. Otherwise the layout's own image
			// stays.
			if(pack != null) {
		        ImageView countryFlagImageView = ((ImageView) findViewById(R.id.flag_image_h));
				countryFlagImageView.setImageResource(StringUtils.getFlagResourceByStringId(pack.getStringId()));
			}
			
	        TextView poiTitleView = (TextView) findViewById(R.id.poi_title);
	        Typeface face = Typefaces.get(SyrivanConstants.PHILOSOPHER_OTF);
			poiTitleView.setTypeface(face);
	        poiTitleView.setText(poi.getTitle());
	        
	        final WebView poiDescriptionView = (WebView) findViewById(R.id.poi_description);
	        final WebSettings webSettings = poiDescriptionView.getSettings();
	        webSettings.setTextSize(WebSettings.TextSize.NORMAL);	
	        // The description is HTML, loaded as UTF-8 with no base URL and no history URL.
	        poiDescriptionView.loadDataWithBaseURL(null, poi.getDescription(), "text/html", "utf-8", null);        
	        
	        final String address = poi.getAddress();
	        // The address row and its divider keep their layout state unless an address exists.
	        // The text shown is the destination, a comma and a space, then the address.
	        if(address != null) {
	        	TextView addressTextView = (TextView) findViewById(R.id.poi_address);
	        	addressTextView.setText(poi.getDestination() + ", " +  address);
	        	
	        	ViewGroup addressGroup = (ViewGroup) findViewById(R.id.poi_address_group);
	        	addressGroup.setVisibility(ViewGroup.VISIBLE);
	        	
	        	ImageView addressDivider = (ImageView) findViewById(R.id.poi_address_divider);
	        	addressDivider.setVisibility(ImageView.VISIBLE);
	        }
	        
	        // A latitude means the POI can be placed on a map, so the map row and its divider are
	        // shown and made clickable. Longitude and zoom are read without their own checks when
	        // the user confirms.
	        if(poi.getLat() != null) {
	        	ViewGroup mapGroup = (ViewGroup) findViewById(R.id.poi_google_maps_group); 
		        mapGroup.setVisibility(ViewGroup.VISIBLE);
		        
		        final ImageView mapDivider = (ImageView) findViewById(R.id.poi_google_maps_divider);
		        mapDivider.setVisibility(ImageView.VISIBLE);
	        
		        // Looks up the same group as mapGroup and makes the whole row the click target.
		        final ViewGroup item = (ViewGroup) findViewById(R.id.poi_google_maps_group);
		        item.setClickable(true);	
		        item.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Asks for confirmation first. Declining leaves the screen as it is.
						InterfaceUtils.showGoogleMapDialog(PoiInfoActivity.this, new InterfaceUtils.ConfirmHandler() {
							
							public void onNo() {
								// Do nothing					
							}
							
							public void onYes() {
											
				        		Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
				        		final Context context = SyrivanContext.getContext();
				        		String category = context.getString(R.string.analytics_views);
				        		String subCategory = context.getString(R.string.analytics_view_poi_google_maps);
						        tracker.trackEvent(
						        		category,  	 // Category
										subCategory, // Action
										poi.getStringId(),  	 // Label
									     1);       // Value
						        
								Log.d(SyrivanConstants.TAG, "TRACKER> category : " + category + 
			    	        		", subCategory : " + subCategory + ", label : " + poi.getStringId());
						        
						        // Sends the queued events now, because the finish() below leads to
						        // onDestroy ending the session.
						        tracker.dispatch();
						        
						        // Copies every extra this screen received, so the pack,
						        // destination and back-target values reach the map tab. The map
						        // coordinates, zoom as an int and title are then added on top.
						        intent.putExtras(getIntent());
						        intent.putExtra(SyrivanMapActivity.LAT, poi.getLat());
						        intent.putExtra(SyrivanMapActivity.LONG, poi.getLong());
						        intent.putExtra(SyrivanMapActivity.ZOOM, poi.getZoom().intValue());
						        intent.putExtra(SyrivanMapActivity.TITLE, poi.getTitle());
						        
								intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_1, MainTabActivity.MAP_ACTION);
						        intent.putExtra(MainTabActivity.SELECTED_TAB, 0);
						        startActivity(intent);
						        // Finishing keeps this screen from staying beneath the map. A
						        // return comes back through the new intent's extras instead.
						        finish();					
							}
						});					
					}						        	 
		        });
	        }
	        
		} catch (Exception ex) {
			// Everything above sits in one try, so an error anywhere is only logged, and the
			// remaining views keep their layout state.
			Log.e(SyrivanConstants.TAG, ex.getMessage(), ex);
		}
        
        // Runs outside the try, so the page indicator is tied to the gallery even when the POI
        // setup failed.
        SmallGallery gallery = (SmallGallery) findViewById(R.id.poi_gallery);
        // Page Indicator
        PageIndicator indicator = (PageIndicator) findViewById(R.id.indicator);
        indicator.setPager(gallery);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();

        // Initialize gallery
    	try {
        	// Gallery images are reloaded on every resume, not only at creation. A failure is
        	// logged and leaves the gallery as it was.
        	initGallery();
    	} catch (Exception ex) {
    		Log.e("SYRIVAN", ex.getMessage(), ex);
    	}
    }
        
    /**
     * Repeats the id lookup from onCreate because only the intent is kept between callbacks, not
     * the POI. The POI must have a gallery, since its id is read without a check.
     */
    private void initGallery() throws Exception {
        Bundle extras = getIntent().getExtras();
        Integer targetPoiId = extras.getInt(PoiInfoActivity.SELECTED_POI_ID_KEY);
		
        POI poi = manager.getPoiById(targetPoiId);
        
        List<Image> images = manager.getImagesOfGallery(poi.getGallery().getId());
        SmallGallery gallery = (SmallGallery) findViewById(R.id.poi_gallery);
        gallery.setImages(images);
    }
	
	@Override
	protected void onDestroy() {
		// Ends the analytics session opened in onCreate. The gallery then releases what it holds,
		// and the heap is logged.
		super.onDestroy();
        tracker.stopSession();	
        
        SmallGallery gallery = (SmallGallery) findViewById(R.id.poi_gallery);
        gallery.onDestroy();
        
        StringUtils.logHeap("Destroy", this.getClass());
        
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled by hand: a new activity is chosen from BACK_TO and this one finishes.
		// Returning true stops the default back behaviour.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			
			final Bundle extras = getIntent().getExtras();			
			Intent intent;
			// BACK_TO_AR_LIST returns to the nearby list. All extras are forwarded, so that list
			// can rebuild from the same category ids and zoom bar value.
			if(extras != null && extras.getString(PoiInfoActivity.BACK_TO) != null
					&& extras.getString(PoiInfoActivity.BACK_TO).equalsIgnoreCase(PoiInfoActivity.BACK_TO_AR_LIST)) {
	        	intent = new Intent(SyrivanContext.getContext(), PoiNearListActivity.class);
	        	intent.putExtras(extras);	        	
			}
			
			else if(extras != null && extras.getString(PoiInfoActivity.BACK_TO) != null
					&& extras.getString(PoiInfoActivity.BACK_TO).equalsIgnoreCase(PoiInfoActivity.BACK_TO_AR_RADAR)) {	
				
	        	// BACK_TO_AR_RADAR returns to the augmented-reality screen, again with every extra
	        	// forwarded.
	        	intent = new Intent(SyrivanContext.getContext(), AugmentedRealityActivity.class);
	        	intent.putExtras(extras);	
	        	
			} else {							
				
				// A missing or unknown BACK_TO returns to the POI list action on tab 0, without a
				// transition animation.
				intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
				intent.putExtras(extras);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		        intent.putExtra(MainTabActivity.SELECTED_TAB, 0);
				intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_1, MainTabActivity.POI_LIST_ACTION);
			}
	        startActivity(intent);
	        finish();
	        return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
}
