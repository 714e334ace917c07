package com.pelvarex.scanner.view;

import android.view.View;

import com.pelvarex.scanner.decoding.CaptureActivityHandler;
import com.pelvarex.scanner.decoding.SearchContext;

/**
 * 二维码按钮: switches the scanner to QR mode and starts capture again.
 */
public class QrBtnListener implements View.OnClickListener {

	private final CaptureActivity activity;

	public QrBtnListener(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.changeFindMode(SearchContext.FindMode.QR);
		CaptureActivityHandler handler = activity.getHandler();
		if (handler != null) {
			handler.startCapture();
		}
	}

}
