// Stand-in for the WeChat SDK's WXWebpageObject (a plain replacement in stubs/, not the real SDK).
package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's WXWebpageObject: a link message.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
