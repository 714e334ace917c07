// Stand-in for the Tencent QQ SDK's IUiListener (a plain replacement in stubs/, not the real SDK).
package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ SDK's IUiListener: the callback of a QQ login, share or user-info
 * request. onComplete gets the response as an org.json JSONObject.
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
