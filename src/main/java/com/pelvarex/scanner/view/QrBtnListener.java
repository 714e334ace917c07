/*
 * Ties the shared mode-button behaviour to QR; the click handling is inherited from
 * FindModeBtnListener.
 */
package com.pelvarex.scanner.view;

import com.pelvarex.scanner.decoding.SearchContext;

/**
 * 二维码按钮: switches the scanner to QR mode and starts capture again.
 */
public class QrBtnListener extends FindModeBtnListener {

	public QrBtnListener(CaptureActivity activity) {
		super(activity, SearchContext.FindMode.QR);
	}

}
