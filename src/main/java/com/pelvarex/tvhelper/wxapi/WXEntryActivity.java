/*
 * Entry point that WeChat starts to deliver its answers. onCreate hands the launching intent to
 * the WeChat API, which calls onReq or onResp on this activity, and the activity then closes
 * without showing anything. Requests from WeChat are ignored. Only sign-in answers are forwarded,
 * to the pending page callback held in HSPlugin.weixinCallbackContext.
 */
package com.pelvarex.tvhelper.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.pelvarex.tvhelper.HSPlugin;
import com.pelvarex.tvhelper.share.Constants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登陆的回调：微信启动本Activity，结果返回给HSPlugin.weixinCallbackContext
 * For a SendAuth.Resp: a sign-in (errCode 0) answers {"code","state"}; cancel (-2) answers
 * {"err":"2"}; any other errCode answers {"err":"1"}. Then the activity finishes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);
		api.handleIntent(getIntent(), this);
		// The activity has no UI of its own; it is only a landing point for the intent, so it
		// finishes at once.
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("HSPlugin", "微信返回的errCode是：" + resp.errCode);
		// Only a sign-in's answer goes to the login callback.
		if(HSPlugin.weixinCallbackContext == null || !(resp instanceof SendAuth.Resp)){
			// Share answers and answers that arrive when no sign-in is pending stop here after the
			// log line.
			return;
		}
		JSONObject result = new JSONObject();
		try {
			if(resp.errCode == 0){
				// A success hands the callback the JSON text, while the error path below hands it
				// the JSONObject itself.
				result.put("code", ((SendAuth.Resp) resp).code);
				result.put("state", ((SendAuth.Resp) resp).state);
				HSPlugin.weixinCallbackContext.success(result.toString());
				return;
			}
			// -2 is WeChat's user-cancel code
			result.put("err", resp.errCode == -2 ? "2" : "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached for every non-zero errCode, and also when putting code or state throws; the page
		// then gets an error holding whatever was put so far.
		HSPlugin.weixinCallbackContext.error(result);
	}
}
