// Stand-in for the Weibo SDK's WeiboMessage (a plain replacement in stubs/, not the real SDK).
package com.sina.weibo.sdk.api;

import java.io.Serializable;

/**
 * Stand-in for the Weibo SDK's WeiboMessage: a Weibo post of one object.
 */
public class WeiboMessage implements Serializable {
	public BaseMediaObject mediaObject;
}
