// Stand-in for the Tencent QQ SDK's UserInfo (a plain replacement in stubs/, not the real SDK).
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ SDK's UserInfo. QQ's server is not here: getUserInfo answers at once
 * with what the token holds, {"ret":0,"appid":...,"openid":...}, and onError when the token has no
 * access token and openid.
 */
public class UserInfo {
	private QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		if (token == null || !token.isSessionValid()) {
			listener.onError(new UiError(-1, "no valid token", null));
			return;
		}
		JSONObject info = new JSONObject();
		try {
			info.put("ret", 0);
			info.put("appid", token.getAppId());
			info.put("openid", token.getOpenId());
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
			return;
		}
		listener.onComplete(info);
	}
}
