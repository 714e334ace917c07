/*
 * Base for the mode buttons. Each subclass fixes one FindMode, and a click switches the activity
 * to it and then restarts capture through the activity's handler.
 */
package com.pelvarex.scanner.view;

import android.view.View;

import com.pelvarex.scanner.decoding.CaptureActivityHandler;
import com.pelvarex.scanner.decoding.SearchContext;

/**
 * A mode button: switches the scanner to its find mode and starts capture again.
 */
abstract class FindModeBtnListener implements View.OnClickListener {

	private final CaptureActivity activity;
	private final SearchContext.FindMode mode;

	FindModeBtnListener(CaptureActivity activity, SearchContext.FindMode mode) {
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public void onClick(View v) {
		activity.changeFindMode(mode);
		CaptureActivityHandler handler = activity.getHandler();
		// Before the handler exists, a click only changes the mode.
		if (handler != null) {
			handler.startCapture();
		}
	}

}
