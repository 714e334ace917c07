/*
 * Static helper that runs the device vibrator once for the given number of milliseconds, with no
 * pattern and no repeat.
 */
package com.pelvarex.tvhelper;

import android.content.Context;
import android.os.Vibrator;

public class VibrateHelper {

	/**
	 * Vibrates the device once for the given time.
	 */
	public static void Vibrate(Context context, long milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}

}
