/*
 * Pairs a name with a map point given in decimal degrees.
 */
package com.syrivan.ui;

import com.google.android.maps.GeoPoint;

public class MapLocation {
	  private String mName;
	  private GeoPoint mPoint;
	  
	  public MapLocation(String name, double latitude, double longitude) {
	    mName = name;
	    // Degrees become integer microdegrees by truncation: 12.5 becomes 12500000.
	    mPoint = new GeoPoint((int)(latitude*1E6),(int)(longitude*1E6));
	  }

	  public GeoPoint getPoint() {
	    return mPoint;
	  }

	  public String getName() {
	    return mName;
	  }
}
