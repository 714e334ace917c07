// Stand-in for the WeChat SDK's IWXAPI (a plain replacement in stubs/, not the real SDK).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's IWXAPI, the app's link to WeChat (package com.tencent.mm).
 *
 * sendReq starts WeChat's activity with the action ACTION_SEND_REQ, carrying the extras
 * "wx_app_id" (the registered app id) and "wx_request" (the BaseReq, a Serializable, e.g. a
 * SendAuth.Req or a SendMessageToWX.Req).
 *
 * handleIntent reads an Intent from WeChat: the extra "wx_response" (a Serializable BaseResp,
 * e.g. a SendAuth.Resp) goes to the handler's onResp, the extra "wx_request" (a BaseReq) to its
 * onReq.
 */
public interface IWXAPI {
	String WX_PACKAGE = "com.tencent.mm";
	String ACTION_SEND_REQ = "com.tencent.mm.sdk.action.SEND_REQ";

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
