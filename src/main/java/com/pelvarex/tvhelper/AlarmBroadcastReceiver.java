/*
 * Handles the alarm broadcast. It shows the message as a long toast and, when a ringtone URI is
 * given, plays that ringtone once through RingtoneManager.
 */
package com.pelvarex.tvhelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

/**
 * Receives the MY_CLOCK alarm that HSPlugin.setAlarm sets: shows the extra "msg" and plays the
 * ringtone whose URI is the extra "ringURI".
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "AlarmActivity";

	@Override
	public void onReceive(Context context, Intent intent) {
		String msg = intent.getStringExtra("msg");
		String ringURI = intent.getStringExtra("ringURI");
		Log.d(TAG, "闹钟到时：" + msg + " " + ringURI);

		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

		// A missing URI gives a silent alarm. getRingtone can also return null for a URI it can't
		// resolve, hence the second check.
		if (ringURI != null) {
			Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(ringURI));
			if (ringtone != null) {
				ringtone.play();
			}
		}
	}

}
