/*
 * Draws each AR marker within radar range as a point on a square radar face twice Radar.RADIUS
 * wide, scaling each marker's x and z location down to radar units before painting.
 */
package com.syrivan.ui.ar.paintable;

import android.graphics.Canvas;

import com.syrivan.ui.ar.Marker;
import com.syrivan.ui.ar.Radar;
import com.syrivan.ui.ar.data.ARData;

public class PaintableRadarPoints extends PaintableObject {
	private PaintablePoint paintablePoint = null;
	private PaintablePosition pointContainer = null;

	@Override
	public void paint(Canvas canvas) {
		if ( canvas == null )
		{
			throw new NullPointerException();
		}

		float range = ARData.getRadius() * 1000;
		// Maps location units to radar units: a range of 2000 with a radius of 80 gives a scale of
		// 25, so a marker 500 away lands 20 from the centre.
		float scale =  range / Radar.RADIUS;

		for ( Marker pm : ARData.getMarkers() )
		{
			float x = pm.getLocationVector().x / scale;
			float y = pm.getLocationVector().z / scale;

			// Only markers inside the 80-unit circle are drawn.
			if ( (x * x + y * y) < Radar.RADIUS * Radar.RADIUS )
			{
				// One point and one position are reused for every marker, reset before each paint.
				if ( paintablePoint == null )
					paintablePoint = new PaintablePoint(pm.getColor(), true );
				else
					paintablePoint.set(pm.getColor(), true );

				if ( pointContainer == null )
					pointContainer = new PaintablePosition(paintablePoint, x+Radar.RADIUS-1f, y+Radar.RADIUS-1f, 0, 1f );
				else
					pointContainer.set(paintablePoint, x+Radar.RADIUS-1f, y+Radar.RADIUS-1f, 0, 1f );

				pointContainer.paint(canvas);
			}
		}
	}

	@Override
	public float getWidth() {
		return Radar.RADIUS * 2;
	}

	@Override
	public float getHeight() {
		return Radar.RADIUS * 2;
	}
}
