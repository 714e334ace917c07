// Stand-in for the Weibo SDK's IWeiboShareAPI (a plain replacement in stubs/, not the real SDK).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

/**
 * Stand-in for the Weibo SDK's IWeiboShareAPI, the app's link to the Weibo app (package
 * com.sina.weibo) for sharing.
 *
 * sendRequest answers false when the Weibo app is not installed; else it starts the Weibo app's
 * activity with the action ACTION_SHARE for result, request code REQUEST_CODE_SHARE (765),
 * carrying the extras "app_key" and "request" (the BaseRequest, a Serializable, e.g. a
 * SendMessageToWeiboRequest), and answers whether the activity could be started.
 */
public interface IWeiboShareAPI {
	String WEIBO_PACKAGE = "com.sina.weibo";
	String ACTION_SHARE = "com.sina.weibo.sdk.action.SHARE";
	int REQUEST_CODE_SHARE = 765;

	boolean registerApp();

	boolean sendRequest(Activity activity, BaseRequest request);
}
