package com.syrivan.ui.ar;

import android.graphics.Color;
import android.location.Location;

import com.syrivan.model.POI;
import com.syrivan.ui.ar.data.ARData;
import com.syrivan.ui.ar.math.Matrix;
import com.syrivan.ui.ar.math.MixVector;

/**
 * A POI placed relative to the user: its offset in metres, its direction from the camera and its
 * position on the screen.
 */
public class Marker {
	/** Horizontal angle of view across the screen width, in degrees. */
	public static final float VIEW_ANGLE = 45f;

	private final POI poi;
	private final String category;

	/** Offset from the user in metres: x east, y up, z south. */
	private final MixVector locationVector = new MixVector();
	/** The same offset in device coordinates (x right, y up the screen, z towards the user). */
	private final MixVector cameraVector = new MixVector();
	private double distance = 0;

	private float currentAngle = 0;
	private boolean inFront = false;
	private boolean onScreen = false;
	protected float screenX = 0;
	protected float screenY = 0;

	public Marker(POI poi, String category) {
		this.poi = poi;
		this.category = category;
	}

	public POI getPoi() {
		return poi;
	}

	public String getName() {
		return poi.getTitle();
	}

	public String getCategory() {
		return category;
	}

	/**
	 * Works out the distance and the offset in metres from the given location to the POI.
	 */
	public void calcRelativePosition(Location location) {
		float[] results = new float[2];
		Location.distanceBetween(location.getLatitude(), location.getLongitude(),
				poi.getLat(), poi.getLong(), results);
		distance = results[0];
		double bearing = Math.toRadians(results[1]);
		locationVector.set((float) (distance * Math.sin(bearing)), 0f, (float) (-distance * Math.cos(bearing)));
	}

	/** Distance to the user in metres. */
	public double getDistance() {
		return distance;
	}

	public MixVector getLocationVector() {
		return locationVector;
	}

	/**
	 * Turns the offset into device coordinates with ARData's rotation matrix and projects it onto
	 * a view of the given size (camera looking along -z, VIEW_ANGLE across the width).
	 */
	protected void calcScreenPosition(float width, float height) {
		Matrix rotation = ARData.getRotationMatrix();
		cameraVector.set(locationVector);
		cameraVector.prod(rotation);

		// 0 straight ahead, positive to the right, +-180 behind
		currentAngle = MixUtils.getAngle(0, 0, -cameraVector.z, cameraVector.x);
		inFront = cameraVector.z < 0;
		onScreen = false;
		if (inFront) {
			float focal = (width / 2f) / (float) Math.tan(Math.toRadians(VIEW_ANGLE / 2f));
			screenX = width / 2f + focal * cameraVector.x / -cameraVector.z;
			screenY = height / 2f - focal * cameraVector.y / -cameraVector.z;
			onScreen = screenX >= 0 && screenX <= width && screenY >= 0 && screenY <= height;
		}
	}

	/** Angle in degrees between the camera direction and the POI, positive to the right. */
	public float getCurrentAngle() {
		return currentAngle;
	}

	/** The current angle without its sign, 0..180. */
	public float getAbsoluteCurrentAngle() {
		return Math.abs(currentAngle);
	}

	/**
	 * True when, at the last screen position worked out, the POI was in front of the camera, on
	 * the screen and within ARData's radius.
	 */
	public boolean calcVisibility() {
		return inFront && onScreen && distance <= ARData.getRadius() * 1000;
	}

	/** Colour of this POI's dot on the radar. */
	public int getColor() {
		return Color.WHITE;
	}
}
