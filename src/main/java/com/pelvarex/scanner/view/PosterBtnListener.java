/*
 * Ties the shared mode-button behaviour to POSTER; the click handling is inherited from
 * FindModeBtnListener.
 */
package com.pelvarex.scanner.view;

import com.pelvarex.scanner.decoding.SearchContext;

/**
 * 海报按钮: switches the scanner to POSTER mode and starts capture again.
 */
public class PosterBtnListener extends FindModeBtnListener {

	public PosterBtnListener(CaptureActivity activity) {
		super(activity, SearchContext.FindMode.POSTER);
	}

}
