// Stand-in for the Weibo SDK's AuthInfo (a plain replacement in stubs/, not the real SDK).
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the Weibo SDK's AuthInfo: the app key, redirect URL and scope of a Weibo sign-in.
 */
public class AuthInfo {
	private String appKey;
	private String redirectUrl;
	private String scope;

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public String getScope() {
		return scope;
	}
}
