// Stand-in for the WeChat SDK's SendMessageToWX (a plain replacement in stubs/, not the real SDK).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's SendMessageToWX.Req: a message to share into a scene, a chat
 * (WXSceneSession) or the moments timeline (WXSceneTimeline).
 */
public final class SendMessageToWX {
	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
