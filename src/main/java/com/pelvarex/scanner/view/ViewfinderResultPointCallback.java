/*
 * Bridges zxing and the viewfinder. The reader calls foundPossibleResultPoint during a decode, on
 * whichever thread runs that decode, and each point passes straight to ViewfinderView with no
 * filtering.
 */
package com.pelvarex.scanner.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Hands each possible result point that zxing finds to the viewfinder.
 */
public final class ViewfinderResultPointCallback implements ResultPointCallback {

	private final ViewfinderView viewfinderView;

	public ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
		this.viewfinderView = viewfinderView;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		viewfinderView.addPossibleResultPoint(point);
	}

}
