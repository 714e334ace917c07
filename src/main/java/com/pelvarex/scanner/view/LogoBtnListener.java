/*
 * Ties the shared mode-button behaviour to LOGO; all the click logic is in FindModeBtnListener.
 */
package com.pelvarex.scanner.view;

import com.pelvarex.scanner.decoding.SearchContext;

/**
 * 台标: switches the scanner to LOGO mode and starts capture again (no button uses it yet).
 */
public class LogoBtnListener extends FindModeBtnListener {

	public LogoBtnListener(CaptureActivity activity) {
		super(activity, SearchContext.FindMode.LOGO);
	}

}
