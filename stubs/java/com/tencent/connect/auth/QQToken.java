// Stand-in for the Tencent QQ SDK's QQToken (a plain replacement in stubs/, not the real SDK).
package com.tencent.connect.auth;

/**
 * Stand-in for the Tencent QQ SDK's QQToken, the token that Tencent.getQQToken() returns: the
 * app id, and the access token and openid once a login has set them.
 */
public class QQToken {
	private String appId;
	private String accessToken;
	private String openId;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public String getOpenId() {
		return openId;
	}

	/** The expiry is not kept: a token stays valid until logout. */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public boolean isSessionValid() {
		return accessToken != null && openId != null;
	}
}
