/*
 * Shows the test_map layout as a Google Maps activity that reports no route being displayed.
 */
package com.syrivan.activities;

import android.os.Bundle;

import com.google.android.maps.MapActivity;
import com.syrivan.R;

public class HelloMap extends MapActivity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_map);
		
	}
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
