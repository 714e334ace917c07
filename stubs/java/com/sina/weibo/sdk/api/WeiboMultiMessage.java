// Stand-in for the Weibo SDK's WeiboMultiMessage (a plain replacement in stubs/, not the real SDK).
package com.sina.weibo.sdk.api;

import java.io.Serializable;

/**
 * Stand-in for the Weibo SDK's WeiboMultiMessage: a Weibo post of a text and a media object.
 */
public class WeiboMultiMessage implements Serializable {
	public TextObject textObject;
	public BaseMediaObject mediaObject;
}
