/*
 * Saves each JPEG from a picture capture into a testPic folder in external storage, one file per
 * shot, named by the time of saving.
 */
package com.pelvarex.scanner.camera;

import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * camera.takepicture 中 JPEG 回调: writes the JPEG bytes as they come to testPic/IMG_<time>.jpg.
 */
public class JpegPictureCallback implements Camera.PictureCallback {

	private static final String TAG = "hsac_" + JpegPictureCallback.class.getSimpleName();

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// A null buffer writes no file.
		if (data != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
			File picDir = new File(Environment.getExternalStorageDirectory(), "testPic");
			// The result of mkdirs is not checked; a folder that can't be made surfaces as an
			// IOException when the file is opened.
			if (!picDir.exists()) {
				picDir.mkdirs();
			}
			// The milliseconds in the name keep two shots taken within the same second in separate
			// files.
			File pictureFile = new File(picDir, "IMG_" + sdf.format(new Date()) + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(pictureFile);
				out.write(data);
				out.close();
				Log.d(TAG, "onPictureTaken save picture " + pictureFile);
			} catch (IOException e) {
				// A failed write is only printed; onPictureTaken returns normally either way.
				e.printStackTrace();
			}
		}
	}

}
