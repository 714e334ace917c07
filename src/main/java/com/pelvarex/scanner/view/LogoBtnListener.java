package com.pelvarex.scanner.view;

import android.view.View;

import com.pelvarex.scanner.decoding.CaptureActivityHandler;
import com.pelvarex.scanner.decoding.SearchContext;

/**
 * 台标: switches the scanner to LOGO mode and starts capture again (no button uses it yet).
 */
public class LogoBtnListener implements View.OnClickListener {

	private final CaptureActivity activity;

	public LogoBtnListener(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.changeFindMode(SearchContext.FindMode.LOGO);
		CaptureActivityHandler handler = activity.getHandler();
		if (handler != null) {
			handler.startCapture();
		}
	}

}
