// Stand-in for the Weibo SDK's WeiboAuthListener (a plain replacement in stubs/, not the real SDK).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Weibo SDK's WeiboAuthListener: the outcome of a Weibo sign-in. onComplete gets
 * the Bundle that the Weibo app returned (see Oauth2AccessToken.parseAccessToken).
 */
public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
