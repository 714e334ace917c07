package com.pelvarex.scanner.view;

import android.view.View;

import com.pelvarex.scanner.decoding.CaptureActivityHandler;
import com.pelvarex.scanner.decoding.SearchContext;

/**
 * 视频按钮: switches the scanner to VIDEO mode and starts capture again.
 */
public class VideoBtnListener implements View.OnClickListener {

	private final CaptureActivity activity;

	public VideoBtnListener(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.changeFindMode(SearchContext.FindMode.VIDEO);
		CaptureActivityHandler handler = activity.getHandler();
		if (handler != null) {
			handler.startCapture();
		}
	}

}
