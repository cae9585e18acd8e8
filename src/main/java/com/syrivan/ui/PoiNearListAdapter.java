/*
 * Fills list rows for nearby POIs with a title, a destination, a distance text and an icon. Each
 * row is inflated fresh; the distance is formatted by AugmentedView.getStringDistance, and the
 * icon is loaded through DrawableManager's cached fetch using the POI's image file path and the
 * row's ImageView.
 */
package com.syrivan.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.R;
import com.syrivan.manager.DrawableManager;
import com.syrivan.model.POI;
import com.syrivan.utils.FileUtils;
import com.syrivan.views.AugmentedView;

import java.util.List;

public class PoiNearListAdapter extends EntityListAdapter<POI> {
	public PoiNearListAdapter(Context context, int textViewResourceId,
			List<POI> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	protected View setValuesToListRecord(int position , ViewGroup parent) {
		  View view = getmInflater().inflate(getmResource(), parent, false);
		    
		  ImageView poiIconView = (ImageView) view.findViewById(R.id.poi_icon);
		  TextView poiTitleView = (TextView) view.findViewById(R.id.poi_title);
		  TextView poiDestinationView = (TextView) view.findViewById(R.id.poi_destination);
		  TextView poiDistanceView = (TextView) view.findViewById(R.id.poi_distance);
		      	  
		  POI poi = getItem(position);		  		 
		  String destination = poi.getDestination();
		  		  
		  poiDestinationView.setText(destination);
		  // getDistance() is unboxed with doubleValue(), so every POI shown here needs a non-null
		  // distance or building its row throws NullPointerException.
		  poiDistanceView.setText(AugmentedView.getStringDistance(poi.getDistance().doubleValue()));
    	  poiTitleView.setText(poi.getTitle());

    	  DrawableManager.getInstance().fetchDrawableOnThreadWithCache(FileUtils.getImageFilePath(poi), poiIconView);
		  		
		  return view;
	}
}
