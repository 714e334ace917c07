/*
 * Hands one camera preview frame at a time to up to three Android handlers: a capture message to
 * the preview handler, and separate TagImage copies of the frame to a QR decode handler and a
 * video search handler. Each handler reference is cleared after it receives a frame, so the owner
 * must call setHandler, setQrDecodeHandle or setSearchVideoHandle again before that handler gets
 * the next one. frameNum numbers the forwarded frames and stops forwarding after eleven until
 * setFrameNum resets it. autoFocusIndex, set from outside, tags each image with its focus round.
 */
package com.zxing.camera;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zxing.decoding.CaptureActivityHandler;
import com.zxing.decoding.QrDecodeHandler;
import com.zxing.decoding.SearchVideoHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class PreviewCallback implements Camera.PreviewCallback {

	private static final String TAG = "hsac_" + PreviewCallback.class.getSimpleName();
	private final CameraConfigurationManager configManager;
	private final boolean useOneShotPreviewCallback;
	private Handler previewHandler;
	private int previewMessage;
	private Handler qrDecodeHandle;
	private Handler searchVideoHandle;
	private int qrDecodeMessage;
	private int searchVideoMessage;
	/**
	 * Index of the next forwarded frame; the accessors below read and write it under this object's
	 * lock.
	 */
	private int frameNum = 0;
	private int autoFocusIndex;
	private int imageIndex;
	
	/**
	 * Focus rounds last reported to each decoding handler; they start at -1 so that a first frame
	 * tagged with any other round counts as new.
	 */
	private int preSvfIndex = -1;
	private int preQrfIndex = -1;
	
	/**
	 * The accessors share this object's lock so a value set from another thread is seen here.
	 */
	public int getImageIndex() {
		synchronized (this) {
			return imageIndex;
		}
	}

	public void setImageIndex(int imageIndex) {
		synchronized (this) {
			this.imageIndex = imageIndex;
		}
	}

	public int getFrameNum() {
		synchronized (this) {
			return frameNum;
		}
	}

	public void setFrameNum(int frameNum) {
		synchronized (this) {
		    this.frameNum = frameNum;
		}
	}

	PreviewCallback(CameraConfigurationManager configManager,
			boolean useOneShotPreviewCallback) {
		this.configManager = configManager;
		this.useOneShotPreviewCallback = useOneShotPreviewCallback;
	}
	
	public void setQrDecodeHandle(Handler qrDecodeHandle) {
		this.qrDecodeHandle = qrDecodeHandle;
	}

	public void setSearchVideoHandle(Handler searchVideoHandle) {
		this.searchVideoHandle = searchVideoHandle;
	}

	public void setQrDecodeMessage(int qrDecodeMessage) {
		this.qrDecodeMessage = qrDecodeMessage;
	}

	public void setSearchVideoMessage(int searchVideoMessage) {
		this.searchVideoMessage = searchVideoMessage;
	}

	public int getAutoFocusIndex() {
		synchronized (this) {
			return autoFocusIndex;
		}
	}

	public void setAutoFocusIndex(int autoFocusIndex) {
		synchronized (this) {
			this.autoFocusIndex = autoFocusIndex;
		}
	}

	void setHandler(Handler previewHandler, int previewMessage) {
		this.previewHandler = previewHandler;
		this.previewMessage = previewMessage;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Log.d(TAG, "onPreviewFrame begin");
		Point cameraResolution = configManager.getCameraResolution();

		if (!useOneShotPreviewCallback) {
			// Outside one-shot mode the callback is unregistered, so the camera delivers no more
			// frames until it is registered again.
			camera.setPreviewCallback(null);
		}
		// Proceeds when there is no preview handler, or when the preview handler, which must be a
		// CaptureActivityHandler, reports that it wants messages. A null handler then only reaches
		// the logging branch below.
		if (previewHandler == null || ((CaptureActivityHandler) previewHandler).isbSendMsg()) {
				// Example: with frameNum at 10 this frame is forwarded as index 10 and frameNum
				// becomes 11, after which every frame takes the else branch.
				if (previewHandler != null && frameNum < 11) {
					Log.d(TAG, "Got preview callback, send message to previewHandler "
							+ "frameNum:" + frameNum);
					Message capturePicMessage = previewHandler.obtainMessage(
							previewMessage,
							null);
					capturePicMessage.sendToTarget();
					// Cleared so later frames cannot trigger another capture message before
					// setHandler supplies a handler again.
					previewHandler = null;
					
					// Separate copies of the frame for QR decoding and video search
					TagImage qrTagImage = new TagImage();
					byte[] d1 = new byte[data.length];
					System.arraycopy(data, 0, d1, 0, data.length);
					qrTagImage.setX(cameraResolution.x);
					qrTagImage.setY(cameraResolution.y);
					qrTagImage.setData(d1);
					qrTagImage.setIndex(frameNum);
					qrTagImage.setAutoFocusIndex(autoFocusIndex);
					
					TagImage searchTagImage = new TagImage();
					byte[] d2 = new byte[data.length];
					System.arraycopy(data, 0, d2, 0, data.length);
					searchTagImage.setX(cameraResolution.x);
					searchTagImage.setY(cameraResolution.y);
					searchTagImage.setData(d2);
					searchTagImage.setIndex(frameNum);
					searchTagImage.setAutoFocusIndex(autoFocusIndex);
					
					boolean isDecode = false;
					// The QR handler, which must be a QrDecodeHandler, takes a frame only while
					// its focus count is at most 1.
					if (qrDecodeHandle != null && ((QrDecodeHandler)qrDecodeHandle).getAutoFocusNum() <= 1) {
						isDecode = true;
					} else {
						isDecode = false;
					}
					if (qrDecodeHandle != null && frameNum < 11 && isDecode) {
						Log.d(TAG,
								"Got preview callback, send message to qrDecodeHandle ");

						// The handler's count is advanced once per distinct focus round, not per
						// frame: consecutive frames tagged with the same round leave it unchanged.
						if (preQrfIndex != qrTagImage.getAutoFocusIndex()) {
							((QrDecodeHandler)qrDecodeHandle).IncreaseAutoFocusNum();
							preQrfIndex = qrTagImage.getAutoFocusIndex();
						}

						
						// arg1 and arg2 carry the resolution width and height, and obj carries the
						// image copy.
						Message message = qrDecodeHandle.obtainMessage(
								qrDecodeMessage, cameraResolution.x,
								cameraResolution.y, qrTagImage);
						message.sendToTarget();
						// One frame per registration: without a new setQrDecodeHandle call, later
						// frames are not sent to any QR handler.
						qrDecodeHandle = null;
					} else {
						Log.d(TAG,
								"Got preview callback, but no qrDecodeHandle for it");
					}
					
					isDecode = false;
					// Same gate for the search handler, which must be a SearchVideoHandler, with
					// its own round tracker preSvfIndex.
					if (searchVideoHandle != null && ((SearchVideoHandler)searchVideoHandle).getAutoFocusNum() <= 1) {
						isDecode = true;
					} else {
						isDecode = false;
					}
					if (searchVideoHandle != null && frameNum < 11 && isDecode) {
						Log.d(TAG,
								"Got preview callback, send message to searchVideoHandle ");
						
						if (preSvfIndex !=  searchTagImage.getAutoFocusIndex()) {
							((SearchVideoHandler)searchVideoHandle).IncreaseAutoFocusNum();
							preSvfIndex = searchTagImage.getAutoFocusIndex();
						}

						Message message = searchVideoHandle.obtainMessage(
								searchVideoMessage, cameraResolution.x,
								cameraResolution.y, searchTagImage);
						message.sendToTarget();
						searchVideoHandle = null;
					} else {
						Log.d(TAG,
								"Got preview callback, but no searchVideoHandle for it");
					}
					
					// Advances once per frame that reached this branch, whether or not either
					// decoding handler accepted it.
					frameNum = frameNum + 1;
				} else {
					Log.d(TAG,
							"Got preview callback, stop send capture picture");
				}
		}
	}
	
	/**
	 * Writes a timestamped JPEG under testPic on external storage, skipped if the name exists,
	 * reading the bytes as a preview-format image of the preview size and compressing at quality
	 * 90.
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
