/*
 * Shows the name, categories and address of one point of interest chosen by id in the launching
 * intent, with a label that opens it on a map. An analytics session is started on creation and
 * stopped on destroy. A tap on the map label records an event in that session, then starts the map
 * activity with the point's coordinates, zoom and title.
 */
package com.syrivan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.syrivan.R;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.manager.SyrivanManager;
import com.syrivan.model.POI;
import com.syrivan.model.POICategory;
import com.syrivan.utils.StringUtils;

public class AddressInfoActivity extends Activity {

    /**
     * Intent extra key for the point id; getInt reads a missing value as 0.
     */
    public static final String SELECTED_POI_ID_KEY = "selected_poi_id";
    private SyrivanManager manager;
    /**
     * Shared by onCreate, the map label's click handler and onDestroy, which stops its session.
     */
    private GoogleAnalyticsTracker tracker;
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StringUtils.logHeap("Create", getClass());
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession(SyrivanConstants.ANALYTICS_KEY, SyrivanContext.getContext()); // code & context
        
        Context context = SyrivanContext.getContext(); 
        String category = context.getString(R.string.analytics_views);
        String subCategory = context.getString(R.string.analytics_view_poi_google_maps);
        // Any exception during setup, such as a launching intent with no extras, is logged below
        // and leaves the screen only partly filled.
        try {
            manager = SyrivanContext.getSyrivanManager();
            setContentView(R.layout.address_info);

            TextView poiTitleView = (TextView) findViewById(R.id.address_poi_title);
            TextView poiCategoryView = (TextView) findViewById(R.id.address_poi_category);
            Bundle extras = getIntent().getExtras();
            Integer targetPoiId = extras.getInt(SELECTED_POI_ID_KEY);
            final POI targetPoi = manager.getPoiById(targetPoiId);
            poiTitleView.setText(targetPoi.getTitle());
            String poiCategoryName = "";
            if (targetPoi.getCategories() != null) {
                // Categories are stored as space-separated string ids; each is looked up and its
                // title appended with a trailing space, so ids "a b" give "TitleA TitleB ".
                String[] split = targetPoi.getCategories().split(" ");
                for (String s : split) {
                	final POICategory poiCategory = manager.getPoiCategoryByStringId(s);
                	poiCategoryName += poiCategory.getTitle() + " ";
                }
            }
            poiCategoryView.setText(poiCategoryName);
            TextView addressTextView = ((TextView) findViewById(R.id.address_info_address));
            // A null address shows as an empty field rather than the text null.
            String address = targetPoi.getAddress() != null ? targetPoi.getAddress() : "";
            addressTextView.setText(address);
            
            final View item = this.findViewById(R.id.address_show_in_map_label);
            item.setClickable(true);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SyrivanContext.getContext(), SyrivanMapActivity.class);
                    
                    // The event is filed under the views category with the point's string id as
                    // label and value 1, and the same values are logged for debugging.
                    Context context = SyrivanContext.getContext(); 
                    String category = context.getString(R.string.analytics_views);
                    String subCategory = context.getString(R.string.analytics_view_poi_google_maps);
                    //................... analytics.....//
                    tracker.trackEvent(category, subCategory, targetPoi.getStringId(), 1);
                    Log.d(SyrivanConstants.TAG,"TRACKER> category : " + category + ", subCategory : " + subCategory + ", label : " + targetPoi.getStringId());
                    intent.putExtra(SyrivanMapActivity.LAT, targetPoi.getLat());
                    intent.putExtra(SyrivanMapActivity.LONG, targetPoi.getLong());
                    // The map receives the zoom as an int, so any fractional part of the stored
                    // zoom is dropped.
                    intent.putExtra(SyrivanMapActivity.ZOOM, targetPoi.getZoom().intValue());
                    intent.putExtra(SyrivanMapActivity.TITLE, targetPoi.getTitle());
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            Log.e(SyrivanConstants.TAG, e.getMessage(), e);
        }
    }

    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tracker.stopSession(); 
        StringUtils.logHeap("Destroy", getClass());
    }
}
