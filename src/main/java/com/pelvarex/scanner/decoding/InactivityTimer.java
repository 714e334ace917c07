/*
 * A watchdog for the activity. Each onActivity call cancels the pending finish and schedules a new
 * one, so the activity ends only after five full minutes with no call. shutdown cancels it until
 * the next onActivity. Because the handler is on the main looper, the finish runs on the UI thread
 * whatever thread calls onActivity.
 */
package com.pelvarex.scanner.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Finishes the activity after INACTIVITY_DELAY_MS with no call to onActivity(). The countdown
 * starts when the timer is made and runs on the main looper.
 */
public final class InactivityTimer {

	private static final String TAG = "hsac_" + InactivityTimer.class.getSimpleName();

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finishTask = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "finish activity after inactivity");
			activity.finish();
		}
	};

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		onActivity();
	}

	public void onActivity() {
		// Removing first keeps at most one finish pending; without it each call would queue
		// another.
		handler.removeCallbacks(finishTask);
		handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		handler.removeCallbacks(finishTask);
	}
}
