// Stand-in for the Weibo SDK's IWeiboShareAPI (a plain replacement in stubs/, not the real SDK).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Weibo SDK's IWeiboShareAPI, the app's link to the Weibo app (package
 * com.sina.weibo) for sharing.
 *
 * sendRequest answers false when the Weibo app is not installed; else it starts the Weibo app's
 * activity with the action ACTION_SHARE for result, request code REQUEST_CODE_SHARE (765),
 * carrying the extras "app_key" and "request" (the BaseRequest, a Serializable, e.g. a
 * SendMessageToWeiboRequest), and answers whether the activity could be started.
 *
 * handleWeiboResponse reads the Weibo app's answer from the Intent it returns, the int extra
 * "errCode" (0 success, 1 cancel, 2 failure), and hands it to the handler; an Intent without it
 * is no answer (false).
 */
public interface IWeiboShareAPI {
	String WEIBO_PACKAGE = "com.sina.weibo";
	String ACTION_SHARE = "com.sina.weibo.sdk.action.SHARE";
	int REQUEST_CODE_SHARE = 765;

	boolean registerApp();

	boolean sendRequest(Activity activity, BaseRequest request);

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
