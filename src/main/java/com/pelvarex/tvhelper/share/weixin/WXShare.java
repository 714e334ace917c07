/*
 * Builds one WeChat message of three kinds (text, image or web link) and hands it to the IWXAPI
 * given at construction. send fills in the request and picks the scene from the target. The
 * Activity argument is not kept.
 */
package com.pelvarex.tvhelper.share.weixin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.pelvarex.tvhelper.share.Constants;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 微信分享：构造微信消息并通过IWXAPI发送
 * The target is Constants.SHARE_TO_WX_FRIEND (a chat with a friend) or
 * Constants.SHARE_TO_WX_FRIEND_CIRCLE (the moments).
 */
public class WXShare
{
	/**
	 * Thumbnails are scaled to 150x150 pixels whatever the source's aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;
	private IWXAPI api = null;

	/**
	 * @param context
	 *            调用这个类的act（消息只通过api发送）
	 */
	public WXShare(IWXAPI api, Activity context)
	{
		this.api = api;
	}

	public void shareText(String text, int target)
	{
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		WXMediaMessage msg = new WXMediaMessage(textObj);
		// The same text fills both the text object and the message description.
		msg.description = text;
		send("text", msg, target);
	}

	public void shareImage(Bitmap bmp, int target)
	{
		WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bmp));
		// The full bitmap goes into the image object; only the stretched square copy becomes the
		// thumbnail.
		msg.setThumbImage(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true));
		send("img", msg, target);
	}

	public void shareLink(String link, String title, Bitmap thumb, int target,
			String description)
	{
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = link;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		// thumb must not be null, since createScaledBitmap throws on a null source.
		msg.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
		send("webpage", msg, target);
	}

	private void send(String type, WXMediaMessage msg, int target)
	{
		// Any target other than SHARE_TO_WX_FRIEND_CIRCLE goes to a chat session, so an unknown
		// target is sent rather than rejected.
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is the kind followed by the current time in milliseconds, for example
		// "img" plus the clock, which keeps requests of one kind apart.
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		// 朋友圈或好友会话
		req.scene = target == Constants.SHARE_TO_WX_FRIEND_CIRCLE ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		// sendReq only reports whether the request could be handed over; the result is logged, and
		// the share methods return nothing to the caller.
		boolean isSent = api.sendReq(req);
		Log.d("lilei", "微信分享请求发送结果：" + isSent);
	}
}
