// Stand-in for the Tencent QQ SDK's Tencent (a plain replacement in stubs/, not the real SDK).
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ SDK's Tencent class: QQ login and share through the QQ app
 * (package com.tencent.mobileqq). login, shareToQQ and shareToQzone start the QQ app's activity
 * for result, with the request codes 11101, 10103 and 10104 and the actions ACTION_LOGIN,
 * ACTION_SHARE_TO_QQ and ACTION_SHARE_TO_QZONE. The Intent started carries the extra "app_id",
 * and "scope" for a login or the entries of the share Bundle for a share.
 *
 * The QQ app answers with an activity result; onActivityResultData reads the returned Intent:
 * - result code RESULT_CANCELED: onCancel();
 * - otherwise an extra "error_code" (int) or "error_message" (String): onError(UiError);
 * - otherwise the extra "response" (a JSON object as a String, for a login e.g.
 *   {"access_token":...,"expires_in":...,"openid":...}): onComplete(JSONObject);
 * - no Intent, no response, or a response that is not JSON: onError(UiError).
 */
public class Tencent {
	public static final String QQ_PACKAGE = "com.tencent.mobileqq";
	public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
	public static final String ACTION_SHARE_TO_QQ = "com.tencent.tauth.action.SHARE_TO_QQ";
	public static final String ACTION_SHARE_TO_QZONE = "com.tencent.tauth.action.SHARE_TO_QZONE";
	public static final int REQUEST_LOGIN = 11101;
	public static final int REQUEST_QQ_SHARE = 10103;
	public static final int REQUEST_QZONE_SHARE = 10104;

	private QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public QQToken getQQToken() {
		return token;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public void logout(Context context) {
		token.setAccessToken(null, null);
		token.setOpenId(null);
	}

	/** Answers 0 when the QQ app's login was started, -1 (after onError) when it could not be. */
	public int login(Activity activity, String scope, IUiListener listener) {
		Intent intent = newIntent(ACTION_LOGIN);
		intent.putExtra("scope", scope);
		return start(activity, intent, REQUEST_LOGIN, listener) ? 0 : -1;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		Intent intent = newIntent(ACTION_SHARE_TO_QQ);
		intent.putExtras(params);
		start(activity, intent, REQUEST_QQ_SHARE, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		Intent intent = newIntent(ACTION_SHARE_TO_QZONE);
		intent.putExtras(params);
		start(activity, intent, REQUEST_QZONE_SHARE, listener);
	}

	/** Answers whether the request code was one of this SDK's and a listener got the outcome. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
			IUiListener listener) {
		if (listener == null || (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE
				&& requestCode != REQUEST_QZONE_SHARE)) {
			return false;
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
		} else if (data == null) {
			listener.onError(new UiError(-1, "no result", null));
		} else if (data.hasExtra("error_code") || data.hasExtra("error_message")) {
			listener.onError(new UiError(data.getIntExtra("error_code", -1),
					data.getStringExtra("error_message"), null));
		} else if (data.getStringExtra("response") == null) {
			listener.onError(new UiError(-1, "no response", null));
		} else {
			JSONObject response;
			try {
				response = new JSONObject(data.getStringExtra("response"));
			} catch (JSONException e) {
				listener.onError(new UiError(-1, e.getMessage(), null));
				return true;
			}
			listener.onComplete(response);
		}
		return true;
	}

	private Intent newIntent(String action) {
		Intent intent = new Intent(action);
		intent.setPackage(QQ_PACKAGE);
		intent.putExtra("app_id", token.getAppId());
		return intent;
	}

	private static boolean start(Activity activity, Intent intent, int requestCode,
			IUiListener listener) {
		try {
			activity.startActivityForResult(intent, requestCode);
			return true;
		} catch (ActivityNotFoundException e) {
			// A missing QQ app only gives onError here; for login the QQ SDK instead opens a web
			// login page.
			if (listener != null) {
				listener.onError(new UiError(-1, "QQ is not installed", null));
			}
			return false;
		}
	}
}
