/*
 * Process-wide holder of two unbounded queues and a focus flag. Capture callbacks fill the queues
 * with separate copies of each image: one queue feeds QR decoding and the other feeds video
 * search.
 */
package com.zxing.camera;

import com.pelvarex.scanner.camera.TagImage;
import java.util.concurrent.LinkedBlockingQueue;

public class CapturedImages {
	private final LinkedBlockingQueue<TagImage> qrImages = new LinkedBlockingQueue<TagImage>();
	private final LinkedBlockingQueue<TagImage> searchVideoImages = new LinkedBlockingQueue<TagImage>();
	private volatile static CapturedImages instance = null;
	private boolean autoFocusFlag = false;

	/**
	 * Double-checked locking: the volatile field lets later callers skip the lock, and the second
	 * null check inside stops two racing first callers from each building an instance.
	 */
	public static CapturedImages getInstance(){
		if (instance == null) {
			synchronized(CapturedImages.class) {  
				if (instance == null) {
					instance = new CapturedImages();  
				}
			} 
		}
		return instance ;
	}
	
	
	private CapturedImages() {
		
	}

	public LinkedBlockingQueue<TagImage> getQrImages() {
		return qrImages;
	}

	public LinkedBlockingQueue<TagImage> getSearchVideoImages() {
		return searchVideoImages;
	}

	public boolean isAutoFocusFlag() {
		return autoFocusFlag;
	}

	// Intentionally ignores the value; the flag stays false
	public void setAutoFocusFlag(boolean autoFocusFlag) {
	}
	
	
}
