/*
 * Listener for the Weibo sign-in flow that turns its three outcomes into answers on the page
 * callback in HSPlugin.weiboCallbackContext. A success carries the token fields as JSON text;
 * failures go through answerError with err "1" or "2". When no callback is pending, every outcome
 * is only logged. The constructor keeps nothing.
 */
package com.pelvarex.tvhelper.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.pelvarex.tvhelper.HSPlugin;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博登陆的回调：把结果返回给HSPlugin.weiboCallbackContext
 * Complete answers {"uid","access_token","expires_time"} (expires_time in ms since the epoch);
 * error, or a result without a token, answers {"err":"1"}; cancel answers {"err":"2"}.
 */
public class WeiBoLogin implements WeiboAuthListener {
	/** The activity that started the sign-in; the answer goes to the page's callback only. */
	public WeiBoLogin(Activity context) {
	}

	@Override
	public void onComplete(Bundle values) {
		// parseAccessToken reads the uid, token and expiry from the bundle; a bundle with no
		// usable token fails isSessionValid and is answered as an error.
		Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
		if (!accessToken.isSessionValid()) {
			Log.d("HSPlugin", "微博授权返回中没有token");
			answerError("1");
			return;
		}
		if(HSPlugin.weiboCallbackContext != null){
			JSONObject result = new JSONObject();
			try {
				result.put("uid", accessToken.getUid());
				result.put("access_token", accessToken.getToken());
				result.put("expires_time", accessToken.getExpiresTime());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// success receives the JSON text, whereas answerError passes the JSONObject itself.
			HSPlugin.weiboCallbackContext.success(result.toString());
			Log.d("HSPlugin", "已返回微博授权信息");
		}
	}

	@Override
	public void onWeiboException(WeiboException e) {
		Log.d("HSPlugin", "微博授权出错：" + e.getMessage());
		answerError("1");
	}

	@Override
	public void onCancel() {
		Log.d("HSPlugin", "微博授权取消");
		answerError("2");
	}

	/**
	 * Shared by the error and cancel paths; nothing is sent when no callback is pending.
	 */
	private void answerError(String err) {
		if(HSPlugin.weiboCallbackContext != null){
			JSONObject result = new JSONObject();
			try {
				result.put("err", err);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HSPlugin.weiboCallbackContext.error(result);
		}
	}
}
