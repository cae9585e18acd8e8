package com.syrivan.ui.ar.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.List;

/**
 * Shows the back camera's preview. The camera is opened when the surface is created and released
 * when it is destroyed; without a camera the view simply stays empty.
 */
public class CameraSurface extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "SYRIVAN:Camera";

	private Camera camera = null;

	public CameraSurface(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public CameraSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			if (camera == null) {
				Log.w(TAG, "no back camera");
				return;
			}
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			Log.e(TAG, "cannot open the camera", e);
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera == null) {
			return;
		}
		try {
			camera.stopPreview();
			int rotation = getDisplayOrientation();
			camera.setDisplayOrientation(rotation);

			// the camera's sizes are in its own (landscape) orientation
			boolean swap = rotation == 90 || rotation == 270;
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = getBestPreviewSize(parameters.getSupportedPreviewSizes(),
					swap ? height : width, swap ? width : height);
			if (size != null) {
				parameters.setPreviewSize(size.width, size.height);
				camera.setParameters(parameters);
			}
			camera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "cannot start the preview", e);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	private void releaseCamera() {
		if (camera != null) {
			try {
				camera.stopPreview();
			} catch (Exception e) {
				// preview was not running
			}
			camera.release();
			camera = null;
		}
	}

	/**
	 * Degrees to turn the back camera's picture so that it is upright on the current display.
	 */
	private int getDisplayOrientation() {
		int degrees = 0;
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			switch (wm.getDefaultDisplay().getRotation()) {
				case Surface.ROTATION_90: degrees = 90; break;
				case Surface.ROTATION_180: degrees = 180; break;
				case Surface.ROTATION_270: degrees = 270; break;
				default: degrees = 0; break;
			}
		}
		int cameraOrientation = 90; // how most back cameras are mounted
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraOrientation = info.orientation;
				break;
			}
		}
		return (cameraOrientation - degrees + 360) % 360;
	}

	/**
	 * The supported size with the aspect ratio closest to width x height, the larger on a tie;
	 * null when there is none.
	 */
	private static Camera.Size getBestPreviewSize(List<Camera.Size> sizes, int width, int height) {
		if (sizes == null || width <= 0 || height <= 0) {
			return null;
		}
		double target = (double) width / height;
		Camera.Size best = null;
		double bestDiff = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double diff = Math.abs((double) size.width / size.height - target);
			if (best == null || diff < bestDiff - 0.001
					|| (Math.abs(diff - bestDiff) <= 0.001 && size.width * size.height > best.width * best.height)) {
				best = size;
				bestDiff = diff;
			}
		}
		return best;
	}
}
