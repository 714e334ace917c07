/*
 * Receives every preview frame and turns it into a TagImage queued in CapturedImages. Frames are
 * dropped while more than QUEUE_NUM images wait. They are counted in 1500 ms windows, each with
 * its own captureIndex, and at most CAPTURE_NUM frames are kept per window. Each kept frame is
 * tagged as focused when SearchContext reports the lens is not moving.
 */
package com.pelvarex.scanner.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;

import com.pelvarex.scanner.decoding.CaptureActivityHandler;
import com.pelvarex.scanner.decoding.SearchContext;

import java.util.Date;

/**
 * camera.requestPreviewFrame/camera.Setpreviewframe has added a callback Type
 * to complete the camera hardware frame data capture <br>
 * Storing the captured data into the queue CapturedImages
 * 
 */
final class PreviewCallback implements Camera.PreviewCallback {

	private static final String TAG = "hsac_" + PreviewCallback.class.getSimpleName();

	/**
	 * The queue can reach QUEUE_NUM + 1 frames, because the check uses "greater than", so a frame
	 * is still added when the size is exactly 10.
	 */
	public static final int QUEUE_NUM = 10;
	/**
	 * Upper limit on frames kept per 1500 ms window, or since the last setFrameNum(0).
	 */
	public static final int CAPTURE_NUM = 10;
	
	private final CameraConfigurationManager configManager;
	private long diffTime;
	private long oldTime;
	private long newTime;
	private int autoFocusIndex;
	private int captureIndex;
	private int frameNum;
	private boolean bDataOver;

	private CaptureActivityHandler mainThreadHandler;

	PreviewCallback(CameraConfigurationManager configManager,
			boolean useOneShotPreviewCallback) {
		this.captureIndex = 0;
		this.frameNum = 0;
		this.bDataOver = false;
		
		this.oldTime = System.currentTimeMillis();
		this.newTime = System.currentTimeMillis();
		this.diffTime = 0;
		
		this.configManager = configManager;
	}

	/**
	 * 预览数据截取
	 * 
	 * @param data
	 *            图像数据
	 * @param camera
	 *            对应的camera
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		
		Log.d(TAG, "onPreviewFrame begin");
		
		Point cameraResolution = configManager.getCameraResolution();
		// Dropped frames do not advance the time window or the frame count.
		bDataOver = (CapturedImages.getInstance().getSize() > QUEUE_NUM) ? true : false;
		
		if (bDataOver){
			Log.d(TAG, "Got preview callback, AutoFocusNum over");
		}
		else{
			
			newTime = System.currentTimeMillis();
			diffTime = newTime - oldTime;
			
			// The window is measured from oldTime, which is first set at construction. For
			// example, if oldTime is 0 and a frame arrives at 1600, captureIndex increases,
			// frameNum returns to 0, and oldTime becomes 1600.
			if (diffTime > 1500){
				captureIndex++;
				frameNum = 0;
				oldTime = newTime;
			}
			
			// At 30 frames per second, about 10 of the roughly 45 frames in a window are kept, and
			// the rest are skipped until the window rolls over.
			if (frameNum < CAPTURE_NUM){
				
				Log.d(TAG, "onPreviewFrame captureIndex：" + captureIndex + "frameNum:" + frameNum);
				
				TagImage cImage = new TagImage();
				cImage.setX(cameraResolution.x);
				cImage.setY(cameraResolution.y);
				cImage.setData(data);
				cImage.setCaptureIndex(captureIndex);
				cImage.setIndex(frameNum);
				cImage.setDate(new Date());
				cImage.setTime(System.currentTimeMillis());
				// A frame counts as focused only while the lens is not moving
				if (SearchContext.getInstance().getFocusMoveFlag()){
					cImage.setFocusFlag(false);
				}
				else{
					cImage.setFocusFlag(true);
				}
			
				// Blocks only if the queue cannot accept the frame; the queue has no capacity
				// limit.
				CapturedImages.getInstance().putTagImage(cImage);
				
				frameNum++;
			}
			
		}
		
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
	
	/**
	 * Written without the lock. CameraManager.setAutoFocusState calls it after each autofocus
	 * cycle to open a new batch of frames.
	 */
	public void setFrameNum(int frameNum){
		this.frameNum = frameNum;
	}

	public void setMainHandler(CaptureActivityHandler previewCaptureHandler) {
		this.mainThreadHandler = previewCaptureHandler;
	}
}
