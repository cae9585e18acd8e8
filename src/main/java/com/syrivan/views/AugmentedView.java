/*
 * Custom view that draws augmented-reality markers and a radar. Each onDraw draws every marker
 * from ARData and keeps as current the visible marker with the smallest absolute angle. It marks
 * that marker active, fills the name, category and distance text views from it, and shows or hides
 * the details panel; then it draws the shared radar. Call the setters before drawing: a new
 * current marker writes to the text views without null checks, and setWm supplies the radar's
 * width and the window manager that updateWidth needs.
 */
package com.syrivan.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrivan.ui.ar.Marker;
import com.syrivan.ui.ar.Radar;
import com.syrivan.ui.ar.TagMarker;
import com.syrivan.ui.ar.data.ARData;

import java.text.NumberFormat;
import java.util.concurrent.atomic.AtomicBoolean;

public class AugmentedView extends View {

	private TextView poiName;
	private TextView poiCategory;
	private TextView poiDistance;
	
	private LinearLayout detailsView = null;
	private ImageView closeButtonView = null;
	
	
	private boolean detailsViewFixed = false;
	
	/**
	 * Static, so only one draw runs at a time across all instances; a draw that finds the flag
	 * already set skips the whole frame.
	 */
	private static final AtomicBoolean drawing=new AtomicBoolean(false);

	public static final Radar radar = new Radar();
	private final float HALF_VIEW_SECTOR = 10f;
	private WindowManager windowManager = null;
	int width=0;
	
	public void setWm(WindowManager wm) {
		windowManager = wm;
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
	}


	/**
	 * Takes a distance in kilometres. At 1 or more it shows one decimal plus " км", e.g. 2.36
	 * gives "2.4 км"; below 1 it shows whole metres plus " м", e.g. 0.4567 gives "457 м". Grouping
	 * is off, so 1234.5 prints as "1234.5 км", with the locale's decimal separator.
	 */
	public static String getStringDistance(double distance) {
	    NumberFormat nf = NumberFormat.getInstance();
	    nf.setGroupingUsed(false);
	    String distanceStr = "";
	    
	    if (distance>=1) {
	    	nf.setMaximumFractionDigits(1);
	    	distanceStr = nf.format(distance)+ " км";
	    }
	    else {
	    	nf.setMaximumFractionDigits(0);
	    	distanceStr = nf.format(distance*1000) +" м";
	    }
	    
	    
	    return distanceStr;
	}	
	
	@Override
	protected void onDraw(Canvas canvas) {		
		
		 if(canvas!=null && drawing.compareAndSet(false, true)) {

			 for (Marker marker : ARData.getMarkers()) {
				 TagMarker tagmarker = (TagMarker)marker;
				 tagmarker.draw(canvas);
				 float oldAngle;
				 // With no current marker the reference angle is 180, so any visible marker with a
				 // smaller absolute angle can take over.
				 if (currentMarker==null) {
					 oldAngle = 180f;
				 } else {
					 oldAngle = currentMarker.getAbsoluteCurrentAngle();
				 }
				 float angle = tagmarker.getAbsoluteCurrentAngle();
				 
				 // While the panel is fixed, the current marker never changes. Otherwise a visible
				 // marker with a smaller absolute angle replaces it; the current marker itself (equal
				 // angle) keeps the panel. When neither branch applies, the panel is hidden unless a
				 // visible current marker keeps it.
				 if ((detailsViewFixed) || (((oldAngle<=angle) && (currentMarker!=null) && (currentMarker.calcVisibility())))) {
					 //следим за currentMarker
					if (detailsView!=null && detailsView.getVisibility()==View.GONE) detailsView.setVisibility(View.VISIBLE);
				 } else  if ((angle<oldAngle) && (tagmarker.calcVisibility())) {
					 //надо ли делать следующий маркер активным?
					 if (currentMarker!=null) currentMarker.setActive(false);					 
					 // The previous marker was deactivated just above, so the switch leaves the
					 // old one inactive and the new one active.
					 currentMarker = (TagMarker)marker;
					 currentMarker.setActive(true);
					 if (detailsView!=null && detailsView.getVisibility()==View.GONE) detailsView.setVisibility(View.VISIBLE);
					 
					 String name = currentMarker.getName();
					 String category = currentMarker.getCategory();
					 // The marker distance is divided by 1000 before formatting, and
					 // getStringDistance reads the result as kilometres.
					 String distance = getStringDistance(currentMarker.getDistance()/1000.0);
					 
					 poiName.setText(name);
					 poiCategory.setText(category);
					 poiDistance.setText(distance);
				 } else if (currentMarker==null || !currentMarker.calcVisibility()) {
					 if (detailsView!=null && detailsView.getVisibility()==View.VISIBLE) detailsView.setVisibility(View.GONE);
				 }
			 }
			 // The radar is drawn after the markers, using the width from setWm or updateWidth;
			 // that width is 0 until one of them runs.
			 radar.draw(canvas, width);
			 // Releases the flag so the next frame can draw.
			 drawing.set(false);
		 }
	
	}
	
	/**
	 * The marker whose details the panel shows; null until onDraw first picks a visible marker.
	 */
	private TagMarker currentMarker = null;
	public AugmentedView(Context context) {
		super(context);
	}
	
	public void setPoiName(TextView poiName) {
		this.poiName = poiName;
		
	}
	public void setPoiCategory(TextView poiCategory) {
		this.poiCategory = poiCategory;
		
	}
	public void setPoiDistance(TextView poiDistance) {
		this.poiDistance = poiDistance;
		
	}
	
	
	public void setDetailsView(LinearLayout detailsView) {
		this.detailsView = detailsView;
	}
	public void setCloseButtonView(ImageView closeButtonView) {
		this.closeButtonView = closeButtonView;
	}
	
	public void setDetailsViewFixed(boolean detailsViewFixed) {
		this.detailsViewFixed = detailsViewFixed;
	}
	
	public boolean isDetailsViewFixed() {
		return detailsViewFixed;
	}


	public Marker getCurrentMarker() {
		return currentMarker;
	}


	/**
	 * Re-reads the display width for the radar. setWm must have run first, or windowManager is
	 * still null.
	 */
	public void updateWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
	}
		
}
