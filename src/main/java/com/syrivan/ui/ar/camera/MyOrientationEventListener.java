package com.syrivan.ui.ar.camera;

import android.content.Context;
import android.view.OrientationEventListener;

import com.syrivan.ui.ar.data.ARData;
import com.syrivan.views.AugmentedView;

/**
 * Follows how the device is held while the AR screen stays in portrait: it keeps ARData's device
 * orientation (0, 90, 180 or 270) so the markers' labels stay upright, and redraws the overlay when
 * it changes. Enabled on construction; disable() stops it.
 */
public class MyOrientationEventListener extends OrientationEventListener {
	private final AugmentedView augmentedView;

	/**
	 * The camera surface needs nothing from it: its preview keeps the fixed portrait rotation.
	 */
	public MyOrientationEventListener(Context context, int rate, AugmentedView augmentedView, CameraSurface cameraSurface) {
		super(context, rate);
		this.augmentedView = augmentedView;
		enable();
	}

	@Override
	public void onOrientationChanged(int orientation) {
		if (orientation == ORIENTATION_UNKNOWN) {
			return;
		}
		int rounded = ((orientation + 45) / 90 * 90) % 360;
		if (rounded != ARData.getDeviceOrientation()) {
			ARData.setDeviceOrientation(rounded);
			if (augmentedView != null) {
				augmentedView.postInvalidate();
			}
		}
	}
}
