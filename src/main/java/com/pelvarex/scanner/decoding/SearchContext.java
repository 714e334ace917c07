/*
 * Holds the search state shared by the capture activity and the search threads in one lazily
 * created instance: find mode, camera orientation, the loop, preview, record and focus-move flags,
 * and the clip rectangle. Each scalar getter and setter locks on the instance. The rectangle has
 * its own lock and is only copied in or out field by field, so no caller ever holds a reference to
 * the shared Rect.
 */
package com.pelvarex.scanner.decoding;

import android.graphics.Rect;

/**
 * search context singleton class.
 *
 */
public class SearchContext {
	
	/**
	 * lazy init holder.
	 *
	 */
	private static class LazyHolder {
        /**
         * Class initialization runs once and is thread-safe in the JVM, so the first getInstance
         * call builds the instance without explicit locking.
         */
        private static final SearchContext INSTANCE = new SearchContext();
    }
	
	/**
	 * camera orientation.
	 *
	 */
	public enum Orientation {
		LANDSCAPE,PORTRAIT,R_LANDSCAPE,R_PORTRAIT
	}
	
	/**
	 * find mode.
	 *
	 */
	public enum FindMode {
		QR,POSTER,VIDEO,VIDEOCLIP,LOGO,NONE
	}

	private FindMode findMode = null;

	private Orientation orientation = Orientation.PORTRAIT;
	
	private boolean loopFlag = true;
	
	private boolean previewFlag = false;
	
	/**
	 * Guarded by its own monitor rather than by this, so rectangle copies never wait on the flag
	 * accessors.
	 */
	private Rect clipRect = new Rect();
	
	private boolean recordFlag = false;
	
	private boolean focusMoveFlag = true;

	/**
	 * constructor.
	 */
	private SearchContext() {
	}

	/**
	 * init.
	 */
	public void init() {
		// clipRect is not reset here, so the last rectangle set survives a reinit.
		findMode = null;
		orientation = Orientation.PORTRAIT;
		loopFlag = true;
		previewFlag = false;
		recordFlag = false;
		focusMoveFlag = true;
	}

	public boolean getFocusMoveFlag() {
		synchronized (this) {
			return focusMoveFlag;
		}
	}

	public void setFocusMoveFlag(boolean focusMoveFlag) {
		synchronized (this) {
			this.focusMoveFlag = focusMoveFlag;
		}
	}

	public static final SearchContext getInstance() {
		return LazyHolder.INSTANCE;
	}

	public boolean getRecordFlag() {
		synchronized (this) {
			return recordFlag;
		}
	}

	public void setRecordFlag(boolean recordFlag) {
		synchronized (this) {
			this.recordFlag = recordFlag;
		}
	}

	public boolean getPreviewFlag() {
		synchronized (this) {
			return previewFlag;
		}
	}

	public void setPreviewFlag(boolean previewFlag) {
		synchronized (this) {
			this.previewFlag = previewFlag;
		}
	}
	
	public Orientation getOrientation() {
		synchronized(this) {
			return orientation;
		}
	}

	public void setOrientation(Orientation orientation) {
		synchronized(this) {
			this.orientation = orientation;
		}
	}
	
	public FindMode getFindMode() {
		synchronized(this) {
			return findMode;
		}
	}

	public void setFindMode(FindMode findMode) {
		synchronized(this) {
			this.findMode = findMode;
		}
	}

	public boolean getLoopFlag() {
		synchronized (this) {
			return loopFlag;
		}
	}

	public void setLoopFlag(boolean loopFlag) {
		synchronized (this) {
			this.loopFlag = loopFlag;
		}
	}
	
	/**
	 * Copies out instead of returning clipRect, so a later setClipRect cannot change a rectangle
	 * the caller is still reading.
	 */
	public void copyClipRect(Rect rect) {
		synchronized(clipRect) {
			if(rect != null) {
				rect.left = clipRect.left;
				rect.top = clipRect.top;
				rect.right = clipRect.right;
				rect.bottom = clipRect.bottom;
			}
		}
	}
	
	public void setClipRect(Rect rect) {
		synchronized(clipRect) {
			if(rect != null) {
				clipRect.left = rect.left;
				clipRect.top = rect.top;
				clipRect.right = rect.right;
				clipRect.bottom = rect.bottom;
			}
		}
	}
	
	
	
}
