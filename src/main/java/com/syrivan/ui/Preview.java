package com.syrivan.ui;

import android.content.Context;

import com.syrivan.ui.ar.camera.CameraSurface;

/**
 * Camera preview view for CameraPreview; the camera work is CameraSurface's.
 */
public class Preview extends CameraSurface {

	public Preview(Context context) {
		super(context);
	}
}
