/*
 * Receives a still picture from takePicture and, when data is present, passes the bytes to
 * CommonUtility.savePic together with the camera.
 */
package com.pelvarex.scanner.camera;

import android.hardware.Camera;
import android.util.Log;

import com.pelvarex.scanner.decoding.CommonUtility;

/**
 * camera.takepicture 中 抓拍 用于预览
 */
public class PictureCallback implements Camera.PictureCallback{

	private static final String TAG =  "hsac_" + JpegPictureCallback.class.getSimpleName();
	
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		if (data != null) {
			CommonUtility.getInstance().savePic(data, camera);
			Log.d(TAG, "onPictureTaken save picture");		
		}
	}

}
