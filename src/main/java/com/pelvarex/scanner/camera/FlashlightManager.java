/*
 * Both methods make the same single call, CameraManager.get().closeLight(), so enabling and
 * disabling behave identically.
 */
package com.pelvarex.scanner.camera;

/**
 * Keeps the torch off as the camera opens and before it closes; CameraManager.openLight turns it
 * on only when asked.
 */
final class FlashlightManager {

	private FlashlightManager() {
	}

	static void enableFlashlight() {
		CameraManager.get().closeLight();
	}

	static void disableFlashlight() {
		CameraManager.get().closeLight();
	}
}
