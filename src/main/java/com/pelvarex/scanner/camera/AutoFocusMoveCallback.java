/*
 * Records whether the camera lens is moving in SearchContext's focus-move flag. PreviewCallback
 * reads that flag to mark each queued frame as focused or not.
 */
package com.pelvarex.scanner.camera;

import android.hardware.Camera;
import android.util.Log;

import com.pelvarex.scanner.decoding.SearchContext;

public class AutoFocusMoveCallback implements Camera.AutoFocusMoveCallback {
	private static final String TAG =  "hsac_" + AutoFocusMoveCallback.class.getSimpleName();
	
	@Override
	public void onAutoFocusMoving(boolean start, Camera camera) {
		// Both branches store the same value; only the log text differs.
		if (start){
			Log.d(TAG, "onAutoFocusMoving true");
			SearchContext.getInstance().setFocusMoveFlag(start);
		}
		else{
			Log.d(TAG, "onAutoFocusMoving false takePicture");
			SearchContext.getInstance().setFocusMoveFlag(start);
		}
	}

}
