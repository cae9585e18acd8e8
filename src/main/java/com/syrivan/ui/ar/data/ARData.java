package com.syrivan.ui.ar.data;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.syrivan.manager.SyrivanContext;
import com.syrivan.ui.ar.Marker;
import com.syrivan.ui.ar.math.Matrix;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State shared by the around-me screens: the markers, the user's location, the search radius and
 * the device rotation. Static members only; no instance is made.
 */
public class ARData {
	private static final Object lock = new Object();

	/** Safe to iterate while another thread adds or clears. */
	private static final List<Marker> markers = new CopyOnWriteArrayList<Marker>();

	/**
	 * Used until a real fix or a last known location is found, so a location is always at hand.
	 */
	private static Location currentLocation = new Location("default");
	private static boolean locationKnown = false;

	/**
	 * Turns world vectors (x east, y up, z south, in metres) into device coordinates (x right of
	 * the screen, y up the screen, z out of the screen). The identity stands for a device held
	 * upright with its camera facing north.
	 */
	private static final Matrix rotationMatrix = new Matrix();

	private static float radius = 1f;
	private static String zoomLevel = "1";
	private static int zoomProgress = 25;
	private static int deviceOrientation = 0;

	/**
	 * Adds the markers, each placed relative to the current location.
	 */
	public static void addMarkers(Collection<Marker> newMarkers) {
		synchronized (lock) {
			Location location = getCurrentLocation();
			for (Marker marker : newMarkers) {
				marker.calcRelativePosition(location);
			}
			markers.addAll(newMarkers);
		}
	}

	public static List<Marker> getMarkers() {
		return markers;
	}

	public static void clearMarkers() {
		markers.clear();
	}

	/**
	 * The last location set, or the device's last known one when that is newer (the user may have
	 * moved since), else a default at 0,0.
	 */
	public static Location getCurrentLocation() {
		synchronized (lock) {
			Location last = getLastKnownLocation(SyrivanContext.getContext());
			if (last != null && (!locationKnown || last.getTime() > currentLocation.getTime())) {
				setCurrentLocation(last);
			}
			return currentLocation;
		}
	}

	/**
	 * Stores the user's location and places every marker again relative to it.
	 */
	public static void setCurrentLocation(Location location) {
		synchronized (lock) {
			currentLocation = location;
			locationKnown = true;
			for (Marker marker : markers) {
				marker.calcRelativePosition(location);
			}
		}
	}

	/**
	 * The newest of the GPS and network last known locations, or null when there is none (or no
	 * context, or no permission).
	 */
	public static Location getLastKnownLocation(Context context) {
		if (context == null) {
			return null;
		}
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return null;
		}
		Location best = null;
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			try {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				// no location permission: keep what we have
			} catch (IllegalArgumentException e) {
				// provider missing on this device
			}
		}
		return best;
	}

	/**
	 * Returns a copy of the current rotation matrix (see the field), so the caller may change it.
	 */
	public static Matrix getRotationMatrix() {
		synchronized (lock) {
			Matrix copy = new Matrix();
			copy.set(rotationMatrix);
			return copy;
		}
	}

	public static void setRotationMatrix(Matrix matrix) {
		synchronized (lock) {
			rotationMatrix.set(matrix);
		}
	}

	/** Search radius in km. */
	public static float getRadius() {
		return radius;
	}

	public static void setRadius(float radius) {
		ARData.radius = radius;
	}

	/** The radius as text (km, "#.##"), shown under the radar. */
	public static String getZoomLevel() {
		return zoomLevel;
	}

	public static void setZoomLevel(String zoomLevel) {
		ARData.zoomLevel = zoomLevel;
	}

	/** Zoom bar position (0..100) that gave the radius. */
	public static void setZoomProgress(int zoomProgress) {
		ARData.zoomProgress = zoomProgress;
	}

	/** Device rotation from its natural position, rounded to 0, 90, 180 or 270 degrees. */
	public static int getDeviceOrientation() {
		return deviceOrientation;
	}

	public static void setDeviceOrientation(int deviceOrientation) {
		ARData.deviceOrientation = deviceOrientation;
	}
}
