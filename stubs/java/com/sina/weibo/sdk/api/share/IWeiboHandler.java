// Stand-in for the Weibo SDK's IWeiboHandler (a plain replacement in stubs/, not the real SDK).
package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's IWeiboHandler: its Response interface gets the Weibo app's answer
 * to a share.
 */
public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse response);
	}
}
