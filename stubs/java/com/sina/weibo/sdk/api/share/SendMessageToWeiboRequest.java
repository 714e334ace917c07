// Stand-in for the Weibo SDK's SendMessageToWeiboRequest (a plain replacement in stubs/, not the real SDK).
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

/**
 * Stand-in for the Weibo SDK's SendMessageToWeiboRequest: shares a WeiboMessage.
 */
public class SendMessageToWeiboRequest extends BaseRequest {
	public WeiboMessage message;
}
