/*
 * Turns each still picture from the camera into two TagImage copies, both tagged with the current
 * focus round and a per-round image number. One copy goes on the shared QR queue in CapturedImages
 * and the other on its search queue. The caller starts a new round by passing a new value to
 * setAutoFocusIndex, and onPictureTaken notices the change against its last seen round and
 * restarts numbering. savePic is a separate helper that writes a frame to external storage as a
 * JPEG.
 */
package com.zxing.camera;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PictureCallback implements Camera.PictureCallback{
	private static final String TAG = "hsac_" + PictureCallback.class.getSimpleName();
	private final CameraConfigurationManager configManager;
	private final boolean useOneShotPreviewCallback;
	private Handler previewHandler;
	private int previewMessage;
	private boolean isMaxImageNum = false;
	/**
	 * Cap on the per-round counter. After a round change numbering starts at 0, so that round
	 * yields indexes 0 through 10 and later pictures are dropped. In the first round, where both
	 * round fields start at 0, numbering starts at 1.
	 */
	private final int imageMaxNum = 10;
	private int imgIndex = 0;
	/**
	 * autoFocusIndexE is the round requested from outside and autoFocusIndexL is the last round
	 * this callback has seen; only onPictureTaken moves L up to E.
	 */
	private int autoFocusIndexE = 0;
	private int autoFocusIndexL = 0;
	
	PictureCallback(CameraConfigurationManager configManager,
                             boolean useOneShotPreviewCallback) {
		this.configManager = configManager;
		this.useOneShotPreviewCallback = useOneShotPreviewCallback;
	}
	
	/**
	 * Lets the caller reset or preset the counter within the current round, which also decides how
	 * many more pictures pass the cap.
	 */
	public void setImgIndex(int idx) {
		this.imgIndex = idx;
	}
	
	
	public void setAutoFocusIndex(int idx) {
		this.autoFocusIndexE= idx;
	}
	
	void setHandler(Handler previewHandler, int previewMessage) {
		this.previewHandler = previewHandler;
		this.previewMessage = previewMessage;
	}
	
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		Log.d(TAG, "onPictureTaken begin");
		camera.cancelAutoFocus();
		// Same focus round: count images up to the limit; new round: restart counting
		if (autoFocusIndexL == autoFocusIndexE) {
	        // Example: with E equal to L and imgIndex already 10, the picture is discarded without
	        // reaching either queue; at 9 it is queued as index 10.
	        if (imgIndex >= imageMaxNum) {
	        	return;
	        }
	        imgIndex ++;
		} else {
			// The first picture of a new round is numbered 0 and L catches up, so the next one in
			// the same round gets 1.
			imgIndex = 0;
			autoFocusIndexL = autoFocusIndexE;
		}
		
		Log.d(TAG, "onPictureTaken put tagImage: " + "AutoFocusIndexE = " + autoFocusIndexE + "ImageIndex = " + imgIndex);
		Point cameraResolution = configManager.getCameraResolution();
		// Each consumer gets its own array, so one queue's reader cannot alter the bytes the other
		// reads, and the callback's array is not kept.
		byte[] d1 = new byte[data.length];
		System.arraycopy(data, 0, d1, 0, data.length);
		TagImage qrTagImage = new TagImage();
		qrTagImage.setData(d1);
		qrTagImage.setAutoFocusIndex(autoFocusIndexE);
		qrTagImage.setIndex(imgIndex);
		qrTagImage.setX(cameraResolution.x);
		qrTagImage.setY(cameraResolution.y);
		
		
		byte[] d2 = new byte[data.length];
		System.arraycopy(data, 0, d2, 0, data.length);
		TagImage searchTagImage = new TagImage();
		searchTagImage.setData(d2);
		searchTagImage.setAutoFocusIndex(autoFocusIndexE);
		searchTagImage.setIndex(imgIndex);
		searchTagImage.setX(cameraResolution.x);
		searchTagImage.setY(cameraResolution.y);
		// The queues are unbounded, so put does not wait for space. If the thread is interrupted
		// on the first put, the second is skipped and the picture is lost for both consumers.
		try {
			CapturedImages.getInstance().getQrImages().put(qrTagImage);
			CapturedImages.getInstance().getSearchVideoImages().put(searchTagImage);
		}catch (InterruptedException e) {
			Log.d(TAG, "onPictureTaken add tagImage exception:  " + e.getMessage());
		} finally {
			Log.d(TAG, "onPictureTaken end");
		}
		
		
		Log.d(TAG, "onPictureTaken end");
	}
	
	/**
	 * Names the file by the current time to the millisecond under a testPic folder of external
	 * storage, and writes nothing if that name already exists.
	 */
	public void savePic(byte[] data, Camera camera) {
		String fileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS")
		.format(new Date()).toString() + ".jpg";
		Log.i(TAG, "savePic fileName: " + fileName);

		File dateDir = Environment.getExternalStorageDirectory();
		File mkDir = new File(dateDir, "testPic");
		if (!mkDir.exists()) {
			mkDir.mkdirs();
		}
		File pictureFile = new File(mkDir, fileName);
		if (!pictureFile.exists()) {
			
			try {
				pictureFile.createNewFile();
				Camera.Parameters parameters = camera.getParameters();
				Camera.Size size = parameters.getPreviewSize();
				// The bytes are read as a preview-format image of the current preview size, then
				// compressed to a JPEG at quality 90 covering the whole frame; an IOException is
				// only printed.
				YuvImage image = new YuvImage(data, parameters.getPreviewFormat(), size.width, size.height, null); 
			    try (FileOutputStream filecon = new FileOutputStream(pictureFile)) {
			    	image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 90, filecon);
			    }
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
	}

}
