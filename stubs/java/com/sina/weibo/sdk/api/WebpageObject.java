// Stand-in for the Weibo SDK's WebpageObject (a plain replacement in stubs/, not the real SDK).
package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's WebpageObject: a link in a Weibo post, with the text shown by
 * default.
 */
public class WebpageObject extends BaseMediaObject {
	public String defaultText;
}
