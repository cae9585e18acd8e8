/*
 * Fills list rows for POI objects with a title, an optional destination line and an icon loaded
 * from the POI's image file. Each row is inflated fresh, and the icon path from
 * FileUtils.getImageFilePath is handed to DrawableManager's cached fetch together with the row's
 * ImageView.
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

import java.util.List;

public class PoiListAdapter extends EntityListAdapter<POI> {
	/**
	 * Read while each row is built, so setIsCountry changes only rows built after the call; it
	 * starts false, which blanks the destination.
	 */
	private boolean isCountry = false;
	public PoiListAdapter(Context context, int textViewResourceId,
			List<POI> objects) {
		super(context, textViewResourceId, objects);
	}

	public void setIsCountry(boolean isCountry){
		this.isCountry = isCountry;
	}
	@Override
	protected View setValuesToListRecord(int position , ViewGroup parent) {
		  View view = getmInflater().inflate(getmResource(), parent, false);
		    
		  ImageView poiIconView = (ImageView) view.findViewById(R.id.poi_icon);
		  TextView poiTitleView = (TextView) view.findViewById(R.id.poi_title);
		  TextView poiDestinationView = (TextView) view.findViewById(R.id.poi_destination);
		  
		  POI poi = getItem(position);		  		 
		  String destination = poi.getDestination();
		  
		  // the destination is only shown when isCountry is set
		  poiDestinationView.setText(isCountry ? destination : "");
    	  poiTitleView.setText(poi.getTitle());

    	  DrawableManager.getInstance().fetchDrawableOnThreadWithCache(FileUtils.getImageFilePath(poi), poiIconView);
		  		
		  return view;
	}
}
