// Stand-in for the Weibo SDK's SsoHandler (a plain replacement in stubs/, not the real SDK).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Weibo SDK's SsoHandler: Weibo sign-in through the Weibo app (package
 * com.sina.weibo). authorize starts the Weibo app's activity with the action ACTION_SSO for
 * result, request code REQUEST_CODE_SSO_AUTH (32973), carrying the extras "app_key",
 * "redirect_uri" and "scope".
 *
 * authorizeCallBack reads the returned Intent for that request code only:
 * - result code RESULT_CANCELED: onCancel();
 * - no Intent, or an extra "error" (String): onWeiboException;
 * - otherwise onComplete(the Intent's extras), e.g. "uid", "access_token", "expires_in" (Strings).
 */
public class SsoHandler {
	public static final String WEIBO_PACKAGE = "com.sina.weibo";
	public static final String ACTION_SSO = "com.sina.weibo.sdk.action.SSO";
	public static final int REQUEST_CODE_SSO_AUTH = 32973;

	private Activity activity;
	private AuthInfo authInfo;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.activity = activity;
		this.authInfo = authInfo;
	}

	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		Intent intent = new Intent(ACTION_SSO);
		intent.setPackage(WEIBO_PACKAGE);
		intent.putExtra("app_key", authInfo.getAppKey());
		intent.putExtra("redirect_uri", authInfo.getRedirectUrl());
		intent.putExtra("scope", authInfo.getScope());
		try {
			activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
		} catch (ActivityNotFoundException e) {
			// When the Weibo app is missing, this stub only reports onWeiboException, whereas the
			// Weibo SDK's SsoHandler.authorize falls back to a web sign-in page.
			listener.onWeiboException(new WeiboException("Weibo is not installed"));
		}
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
		} else if (data == null) {
			listener.onWeiboException(new WeiboException("no result"));
		} else if (data.getStringExtra("error") != null) {
			listener.onWeiboException(new WeiboException(data.getStringExtra("error")));
		} else {
			listener.onComplete(data.getExtras());
		}
	}
}
