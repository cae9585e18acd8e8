package com.syrivan.activities;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.syrivan.ui.ar.data.ARData;
import com.syrivan.ui.ar.math.Matrix;

/**
 * Base of the AR screen: feeds ARData with the device rotation, from the accelerometer and the
 * magnetic field sensor while resumed, and with the user's location, from GPS and the network
 * while started (ARData itself takes the device's last known location when it is newer).
 */
public class SensorActivity extends Activity implements SensorEventListener {
	private static final String TAG = "SYRIVAN:Sensors";
	/** Weight of a new reading in the smoothed sensor values. */
	private static final float SMOOTHING = 0.25f;
	private static final long LOCATION_MIN_TIME = 1000; // ms
	private static final float LOCATION_MIN_DISTANCE = 1f; // m
	/** A fix this much newer replaces the current one even when less accurate. */
	private static final long LOCATION_MAX_AGE = 30 * 1000; // ms

	private SensorManager sensorManager = null;
	private LocationManager locationManager = null;

	private final float[] gravity = new float[3];
	private final float[] geomagnetic = new float[3];
	private boolean hasGravity = false;
	private boolean hasGeomagnetic = false;
	private final float[] rotation = new float[9];
	private final Matrix worldToDevice = new Matrix();

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (isBetterLocation(location, ARData.getCurrentLocation())) {
				ARData.setCurrentLocation(location);
			}
		}

		// abstract before API 30, so they must exist for older devices
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null) {
			for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
				try {
					if (locationManager.getAllProviders().contains(provider)) {
						locationManager.requestLocationUpdates(provider, LOCATION_MIN_TIME, LOCATION_MIN_DISTANCE, locationListener);
					}
				} catch (SecurityException e) {
					Log.e(TAG, "no permission for " + provider, e);
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD}) {
				Sensor sensor = sensorManager.getDefaultSensor(type);
				if (sensor != null) {
					sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	/**
	 * Smooths the readings and, once both sensors have reported, stores in ARData the matrix that
	 * turns world vectors (x east, y up, z south) into device coordinates.
	 */
	@Override
	public void onSensorChanged(SensorEvent evt) {
		switch (evt.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				hasGravity = smooth(evt.values, gravity, hasGravity);
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				hasGeomagnetic = smooth(evt.values, geomagnetic, hasGeomagnetic);
				break;
			default:
				return;
		}
		if (hasGravity && hasGeomagnetic && SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
			// rotation R takes device coordinates to (east, north, up); the matrix wanted is the
			// transpose of R with the world axes taken as (east, up, -north)
			final float[] r = rotation;
			worldToDevice.set(r[0], r[6], -r[3],
					r[1], r[7], -r[4],
					r[2], r[8], -r[5]);
			ARData.setRotationMatrix(worldToDevice);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// readings are used whatever their accuracy
	}

	private static boolean smooth(float[] values, float[] smoothed, boolean started) {
		for (int i = 0; i < 3; i++) {
			smoothed[i] = started ? smoothed[i] + SMOOTHING * (values[i] - smoothed[i]) : values[i];
		}
		return true;
	}

	/**
	 * A fix replaces the current one when it is much newer (always so for ARData's default, whose
	 * time is 0), or when it is at least as accurate.
	 */
	private static boolean isBetterLocation(Location location, Location current) {
		if (location.getTime() - current.getTime() > LOCATION_MAX_AGE) {
			return true;
		}
		return !current.hasAccuracy() || (location.hasAccuracy() && location.getAccuracy() <= current.getAccuracy());
	}
}
