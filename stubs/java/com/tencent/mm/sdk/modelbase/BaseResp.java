// Stand-in for the WeChat SDK's BaseResp (a plain replacement in stubs/, not the real SDK).
package com.tencent.mm.sdk.modelbase;

import java.io.Serializable;

/**
 * Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request (errCode 0 for success).
 * It travels in an Intent as a Serializable extra (see IWXAPI).
 */
public abstract class BaseResp implements Serializable {
	public int errCode;
	public String errStr;
	public String transaction;
}
