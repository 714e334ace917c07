// Stand-in for the WeChat SDK's BaseReq (a plain replacement in stubs/, not the real SDK).
package com.tencent.mm.sdk.modelbase;

import java.io.Serializable;

/**
 * Stand-in for the WeChat SDK's BaseReq: a request between the app and WeChat. It travels in an
 * Intent as a Serializable extra (see IWXAPI).
 */
public abstract class BaseReq implements Serializable {
	public String transaction;
}
