// Stand-in for the WeChat SDK's WXTextObject (a plain replacement in stubs/, not the real SDK).
package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's WXTextObject: a text message.
 */
public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
