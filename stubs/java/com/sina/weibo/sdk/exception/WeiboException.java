// Stand-in for the Weibo SDK's WeiboException (a plain replacement in stubs/, not the real SDK).
package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Weibo SDK's WeiboException: the error of a failed Weibo request.
 */
public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
