package com.pelvarex.scanner.view;

import android.view.View;

import com.pelvarex.scanner.decoding.CaptureActivityHandler;
import com.pelvarex.scanner.decoding.SearchContext;

/**
 * 海报按钮: switches the scanner to POSTER mode and starts capture again.
 */
public class PosterBtnListener implements View.OnClickListener {

	private final CaptureActivity activity;

	public PosterBtnListener(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.changeFindMode(SearchContext.FindMode.POSTER);
		CaptureActivityHandler handler = activity.getHandler();
		if (handler != null) {
			handler.startCapture();
		}
	}

}
