/*
 * CameraManager is a process-wide singleton that init creates and get returns. It owns the Camera,
 * opens and configures it through CameraConfigurationManager, and connects the callbacks. Frames
 * flow from PreviewCallback into CapturedImages, and lens movement flows from
 * AutoFocusMoveCallback into SearchContext. The call order is init, openDriver, startPreview, then
 * start/stopPreviewCapture as needed, then stopPreview and closeDriver. The previewing and
 * previewCaptureFlag fields are read and written under this object's monitor.
 */
package com.pelvarex.scanner.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.pelvarex.scanner.decoding.CaptureActivityHandler;

import java.io.IOException;

public final class CameraManager {

	private static final String TAG = "hsac_" + CameraManager.class.getSimpleName();
	
	private static final int MIN_FRAME_WIDTH = 240;
	private static final int MIN_FRAME_HEIGHT = 240;
	
	private static final int MAX_FRAME_WIDTH = 480;
	private static final int MAX_FRAME_HEIGHT = 360;

	/**
	 * Holds null until init runs, so get returns null before that.
	 */
	private static CameraManager cameraManager;

	private final Context context;
	private final CameraConfigurationManager configManager;
	private Camera camera;
	private Point screenSize = null;
	private Rect framingRectInPreview = null;

	private boolean initialized;
	private boolean previewing;
	private boolean previewCaptureFlag = false;

	private final boolean useOneShotPreviewCallback;
	
	private final PreviewCallback previewCallback;
	private final AutoFocusCallback autoFocusCallback;
	private final AutoFocusMoveCallback autoFocusMoveCallback;
	private final PictureCallback pictureCallback;
	private final JpegPictureCallback jpegPictureCallback;
	
	private int autoFocusIndex = 1;
	private Rect framingRect = new Rect(0, 0, 0, 0);
	
	static final int SDK_INT; // Later we can use Build.VERSION.SDK_INT
	static {
		// The version is parsed once at class load; text that is not a number gives 10000 instead
		// of an exception.
		int sdkInt;
		try {
			sdkInt = Integer.parseInt(Build.VERSION.SDK);
		} catch (NumberFormatException nfe) {
			// Just to be safe
			sdkInt = 10000;
		}
		SDK_INT = sdkInt;
	}

	public Point getScreenSize() {
		return screenSize;
	}

	public void setScreenSize(Point screenSize) {
		this.screenSize = screenSize;
	}

	private CameraManager(Context context) {
		this.context = context;
		
		this.configManager = new CameraConfigurationManager(context);

		// The one-shot preview callback is disabled; frames are delivered
		// through a regular preview callback.
		useOneShotPreviewCallback = false;
		
		// The callbacks are built once and reused across every open/close and start/stop cycle.
		previewCallback = new PreviewCallback(configManager,
				useOneShotPreviewCallback);
		
		autoFocusCallback = new AutoFocusCallback(configManager,
				useOneShotPreviewCallback);
		
		//异步回调
		autoFocusMoveCallback = new AutoFocusMoveCallback();
		
		pictureCallback = new PictureCallback();
		jpegPictureCallback = new JpegPictureCallback();
	}
	
	public boolean getPreviewCaptureFlag() {
		synchronized (this) {
			return previewCaptureFlag;
		}
	}

	public void setPreviewCaptureFlag(boolean previewCaptureFlag) {
		synchronized (this) {
			this.previewCaptureFlag = previewCaptureFlag;
		}
	}

	/**
	 * A second call keeps the first instance and ignores its context.
	 */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public boolean isPreviewing() {
		synchronized (this) {
			return previewing;
		}
	}

	public static CameraManager get() {
		synchronized (TAG) {
			return cameraManager;
		}
	}
	
	//自动对焦回调
	public AutoFocusMoveCallback getAutoFocusMoveCallback(){
		return autoFocusMoveCallback;
	}
	
	//图片回调
	public JpegPictureCallback getJpegPictureCallback(){
		return jpegPictureCallback;
	}
	
	//图片回调
	public PictureCallback getPictureCallback (){
		return pictureCallback;
	}
	
	public void setAutoFocusIndex(int afIndex){
		synchronized(this){
			autoFocusIndex = afIndex;
		}
	}

	public void setActivity(Activity activity) {
		configManager.setActivity(activity);
	}

	public Camera.Size getPreviewSize() {

		return configManager.getPreviewSize();

	}

	/**
	 * Does nothing while a camera is already open. Camera.open returns null when there is no
	 * back-facing camera, and that case is reported as an IOException.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException();
			}
			camera.setPreviewDisplay(holder);

			// The initialized flag is never cleared, so the camera's parameters are read only on
			// the first open. Later opens reuse those results.
			if (!initialized) {
				initialized = true;
				configManager.initFromCameraParameters(camera);
			}
			
			// Desired parameters are applied on every open, because a newly opened Camera starts
			// with default settings.
			configManager.setDesiredCameraParameters(camera);

			FlashlightManager.enableFlashlight();
			
		}
		
	}

	/**
	 * Leaves previewing unchanged. Call stopPreview first, because startPreview does nothing while
	 * previewing is still true.
	 */
	public void closeDriver() {
		
		if (camera != null) {
			FlashlightManager.disableFlashlight();
			camera.release();
			camera = null;
		}
		
	}

	/**
	 * The guard makes repeated calls harmless. Both callbacks are attached right after the preview
	 * starts, and frame capture is turned on.
	 */
	public void startPreview() {
		
		synchronized (this) {
		
			if (null != camera && !previewing) {
				Log.d(TAG, "startPreview()");
				camera.startPreview();
				camera.setAutoFocusMoveCallback(autoFocusMoveCallback);
				camera.setPreviewCallback(previewCallback);
				previewCaptureFlag = true;
				previewing = true;
			}
			
		}
		
	}

	/**
	 * Callbacks are removed and both handlers cleared before the camera stops, so no frame or
	 * focus message arrives after previewing becomes false.
	 */
	public void stopPreview() {
		
		synchronized (this) {
			
			if (null != camera && previewing) {
				Log.d(TAG, "stopPreview()");
				camera.setPreviewCallback(null);
				camera.setAutoFocusMoveCallback(null);
				previewCaptureFlag = false;
				previewCallback.setMainHandler(null);
				autoFocusCallback.setHandler(null, 0);
				camera.stopPreview();
				previewing = false;
			}
			
		}
		
	}

	// Frames are delivered by the preview callback set in startPreview(); nothing to do here.
	public void requestPreviewFrame() {
	}
	
	public void setMainHandler(CaptureActivityHandler previewCaptureHandler){
		
		synchronized (this) {
			
			if (previewCallback != null) {
					
				previewCallback.setMainHandler(previewCaptureHandler);
				
			}
			
		}
		
	}
	
	
	/**
	 * Restarts PreviewCallback's per-window count at 0, so up to CAPTURE_NUM more frames can be
	 * queued after each focus cycle. Unlike setAutoFocusIndex, this runs without the lock.
	 */
	public void setAutoFocusState(int afState){
		
		autoFocusIndex = afState;
		previewCallback.setFrameNum(0);
		previewCallback.setAutoFocusIndex(autoFocusIndex);
		
	}
	
	
	/**
	 * Only works during a preview; it turns frame delivery back on without restarting the preview.
	 */
	public void startPreviewCapture(){
		
		synchronized (this) {
			
			if (null != camera && previewing) {
				camera.setPreviewCallback(previewCallback);
				previewCaptureFlag = true;
			}
			
		}
		
	}
	
	/**
	 * Stops frames from reaching CapturedImages while the preview keeps running.
	 */
	public void stopPreviewCapture(){
		
		synchronized (this) {
			if (null != camera && previewing) {
				camera.setPreviewCallback(null);
				previewCaptureFlag = false;
			}
			
			
		}
		
	}

	// Autofocus is driven by the camera's continuous focus mode; nothing to do here.
	public void requestAutoFocus(Handler mainThreadHandler, int message) {		
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Reads, changes and writes back the camera parameters, which switches on torch mode; it does
	 * nothing when no camera is open.
	 */
	public void openLight() {
		if (null != camera) {
			Camera.Parameters param = camera.getParameters();
			param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(param);
		}
	}

	public void closeLight() {
		if (null != camera) {
			Camera.Parameters param = camera.getParameters();
			param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(param);
		}
	}

	public Camera getCamera() {
		return camera;
	}
}
