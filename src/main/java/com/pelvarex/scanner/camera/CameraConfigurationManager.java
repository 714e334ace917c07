/*
 * Sizes and configures the camera preview in two steps that share state through the fields.
 * initFromCameraParameters measures the screen and stores the closest supported preview size in
 * previewSize and cameraResolution. setDesiredCameraParameters applies that size,
 * continuous-picture focus where the camera supports it, and a display rotation. The second step
 * reads cameraResolution, so the first must have run. setActivity must be called before it for the
 * rotation to follow the activity; otherwise 0 degrees is used.
 */
package com.pelvarex.scanner.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;

/**
 * Reads the camera's parameters once and picks the preview size; applies it (with continuous
 * focus, where the camera has it, and the display orientation) on every open.
 */
final class CameraConfigurationManager {

	private static final String TAG = "hsac_" + CameraConfigurationManager.class.getSimpleName();

	private final Context context;
	private Activity activity;
	private Point screenResolution;
	private Point cameraResolution;
	private Camera.Size previewSize;

	CameraConfigurationManager(Context context) {
		this.context = context;
	}

	void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Picks, among the camera's preview sizes, the one nearest the screen taken in landscape (the
	 * sensor's way round); a camera that lists none keeps its current preview size.
	 */
	void initFromCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		screenResolution = new Point();
		display.getSize(screenResolution);
		// Long side is compared with long side and short with short, so a portrait screen still
		// matches the sensor's landscape sizes; a 1080x1920 screen gives screenLong 1920 and
		// screenShort 1080.
		int screenLong = Math.max(screenResolution.x, screenResolution.y);
		int screenShort = Math.min(screenResolution.x, screenResolution.y);

		// The camera's current size is the fallback when the supported list is null.
		previewSize = parameters.getPreviewSize();
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null) {
			int bestDiff = Integer.MAX_VALUE;
			for (Camera.Size size : sizes) {
				// The distance is the sum of both side differences. For a 1920x1080 screen,
				// 1280x720 scores 640+360=1000 and 1920x1080 scores 0. The strict < keeps the
				// first of equally close sizes.
				int diff = Math.abs(Math.max(size.width, size.height) - screenLong)
						+ Math.abs(Math.min(size.width, size.height) - screenShort);
				if (diff < bestDiff) {
					bestDiff = diff;
					previewSize = size;
				}
			}
		}
		// cameraResolution keeps the camera's own width and height order, not the screen's.
		cameraResolution = new Point(previewSize.width, previewSize.height);
		Log.d(TAG, "Screen resolution: " + screenResolution + " camera resolution: " + cameraResolution);
	}

	/**
	 * Frames are only marked in focus by AutoFocusMoveCallback, which the continuous focus mode
	 * drives. The preview is turned to stand upright in the activity's current rotation.
	 */
	void setDesiredCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		camera.setParameters(parameters);

		int degrees = 0;
		if (activity != null) {
			// getRotation returns 0 to 3, so degrees is 0, 90, 180 or 270.
			degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
		}
		// Worked values: rotation 0 gives 90, 90 gives 0, 180 gives 270 and 270 gives 180. The
		// +360 keeps the value non-negative before the modulo.
		camera.setDisplayOrientation((90 - degrees + 360) % 360);
	}

	Camera.Size getPreviewSize() {
		return previewSize;
	}

	Point getCameraResolution() {
		return cameraResolution;
	}
}
