// Stand-in for the Weibo SDK's SendMultiMessageToWeiboRequest (a plain replacement in stubs/, not the real SDK).
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo SDK's SendMultiMessageToWeiboRequest: shares a WeiboMultiMessage.
 */
public class SendMultiMessageToWeiboRequest extends BaseRequest {
	public WeiboMultiMessage multiMessage;
}
