/*
 * Ties the shared mode-button behaviour to VIDEO; the click handling is inherited from
 * FindModeBtnListener.
 */
package com.pelvarex.scanner.view;

import com.pelvarex.scanner.decoding.SearchContext;

/**
 * 视频按钮: switches the scanner to VIDEO mode and starts capture again.
 */
public class VideoBtnListener extends FindModeBtnListener {

	public VideoBtnListener(CaptureActivity activity) {
		super(activity, SearchContext.FindMode.VIDEO);
	}

}
