// Stand-in for the WeChat SDK's IWXAPIEventHandler (a plain replacement in stubs/, not the real SDK).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's IWXAPIEventHandler: gets the request or response that
 * IWXAPI.handleIntent finds in an Intent from WeChat.
 */
public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
