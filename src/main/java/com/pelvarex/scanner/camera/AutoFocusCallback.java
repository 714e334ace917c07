/*
 * Handles the end of each autofocus cycle. It counts completed cycles and passes the count to
 * CameraManager.setAutoFocusState, which also restarts the preview frame count. It then cancels
 * focusing and, if a handler was supplied through setHandler, posts messageId with the success
 * flag after AUTOFOCUS_INTERVAL_MS.
 */
package com.pelvarex.scanner.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * camera.autofocus 种类
 * 
 *
 */
final class AutoFocusCallback implements Camera.AutoFocusCallback {

	private static final String TAG =  "hsac_" + AutoFocusCallback.class.getSimpleName();

	/**
	 * Delay before the focus-done message reaches the handler, which spaces repeated focus
	 * requests 700 ms apart.
	 */
	private static final long AUTOFOCUS_INTERVAL_MS = 700L;

	private final CameraConfigurationManager configManager;
	private final boolean useOneShotPreviewCallback;
	private Handler mainThreadHandler = null;
	private int messageId;
	/**
	 * Counts completed focus cycles for the whole life of this callback; it is never reset here.
	 */
	private int autoFocusIndex = 0;
	private boolean bSetPreviewCallback = true;
	
	AutoFocusCallback(CameraConfigurationManager configManager, boolean useOneShotPreviewCallback) {
		this.configManager = configManager;
		this.useOneShotPreviewCallback = useOneShotPreviewCallback;
	}

	void setHandler(Handler mainThreadHandler, int messageId) {
		this.mainThreadHandler = mainThreadHandler;
		this.messageId = messageId;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		Log.d(TAG, "onAutoFocus begin");
		
		// Each completion bumps the count, so CameraManager and PreviewCallback see a new value;
		// setAutoFocusState also sets the frame number back to 0.
		autoFocusIndex++;
		CameraManager.get().setAutoFocusState(autoFocusIndex);
		
		{
			CameraManager.get().requestPreviewFrame();		
			// Cancelling ends the finished cycle, so the next requested cycle starts fresh.
			camera.cancelAutoFocus();
			
			if (mainThreadHandler != null) 
			{
				// Without a handler nothing is posted, and only a log line marks the skipped
				// cycle.
				Message message = mainThreadHandler.obtainMessage(messageId,
					Boolean.valueOf(success));

				// Simulate continuous autofocus by sending a focus request every
				// AUTOFOCUS_INTERVAL_MS milliseconds.
				mainThreadHandler.sendMessageDelayed(message,
					AUTOFOCUS_INTERVAL_MS);
			} 
			else {
				Log.d(TAG, "onAutoFocus,  handler is null");
			}
		}
		
		Log.d(TAG, "onAutoFocus end");
	}
	
}
