// Stand-in for the Weibo SDK's BaseResponse (a plain replacement in stubs/, not the real SDK).
package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's BaseResponse: the Weibo app's answer to a share (errCode 0 success,
 * 1 cancel, 2 failure).
 */
public class BaseResponse {
	public int errCode;
}
