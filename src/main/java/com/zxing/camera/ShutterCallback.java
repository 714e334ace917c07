/*
 * Receives the camera's shutter event and only logs its start and end; no capture state is
 * touched.
 */
package com.zxing.camera;

import android.hardware.Camera;
import android.util.Log;

public class ShutterCallback implements Camera.ShutterCallback{
	private static final String TAG = "hsac_" + ShutterCallback.class.getSimpleName();
	public ShutterCallback() {
		
	}
	@Override
	public void onShutter() {
		Log.d(TAG, "onShutter begin");
		
		Log.d(TAG, "onShutter end");
		
	}

}
