/*
 * Entry point for sharing: it builds the QQ, Weibo and WeChat sharers for one activity, parses the
 * page's JSON array with JSONParser and passes the parsed fields to the sharer that matches the
 * platform code. It also creates the share cache folder on external storage. A static check
 * reports whether a URL answers HTTP 200 and names a .jpg or .png file.
 */
package com.pelvarex.tvhelper.share;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.pelvarex.tvhelper.share.qq.QQShare;
import com.pelvarex.tvhelper.share.util.JSONParser;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;

public class ShareUtil
{
	private Activity context = null;
	private QQShare qqShare = null;
	private ShareToWeibo shareToWeibo = null;
	private ShareToWeixin shareToWeixin = null;

	public ShareUtil(Activity context)
	{
		this.context = context;
		// With a null activity no sharer is built, and every later share call then stops at its
		// null check.
		if (this.context != null)
		{
			qqShare = new QQShare(context);
			shareToWeibo = new ShareToWeibo(context);
			shareToWeixin = new ShareToWeixin(context);
		}
		final File shareDir = new File(Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ Constants.SHARE_CACHE_PATH);
		if (!shareDir.exists())
		{
			// mkdir creates only the last folder, so the external storage root must already exist.
			shareDir.mkdir();
		}
	}

	/**
	 * @param arr
	 *            分享所需json数据;在此创建json解析对象并解析
	 */
	public void share(JSONArray arr)
	{
		JSONParser jp = new JSONParser();
		jp.parse(arr);
		callShareInterface(jp);
	}

	/**
	 * 
	 * @param jp
	 *            另一个java包中类的对象，从其中得到初步解析的分享信息
	 */
	public void callShareInterface(JSONParser jp)
	{
		// Platform 0 is passed on as SHARE_TO_WX_FRIEND (1) and platform 1 as
		// SHARE_TO_WX_FRIEND_CIRCLE (0); 4, 3 and 2 are plain literals, not SHARE_TO_QZONE (8) or
		// SHARE_TO_QQ (9).
		switch (jp.platformType)
		{ 
		case Constants.SHARE_TO_WX_FRIEND_CIRCLE:
			Log.d("wwwww", "分享到微信好友");
			if (shareToWeixin != null)
			{
				shareToWeixin.shareToWx(jp.contentType,
						Constants.SHARE_TO_WX_FRIEND, jp.contentString,
						jp.linkImgUrl, jp.title, jp.description);
			}
			break;
		case Constants.SHARE_TO_WX_FRIEND:
			Log.d("wwwww", "分享到微信朋友圈");
			if (shareToWeixin != null)
			{
				shareToWeixin.shareToWx(jp.contentType,
						Constants.SHARE_TO_WX_FRIEND_CIRCLE, jp.contentString,
						jp.linkImgUrl, jp.title, jp.description);
			}
			break;
		case 4:
			Log.d("wwwww", "分享到QQ空间");
			if (qqShare != null)
			{
				// QZone takes its own qz fields instead of contentString and linkImgUrl.
				qqShare.shareToQZone(jp.qzText, jp.qzLink, jp.qzImgUrl,
						jp.title);
			}
			break;
		case 3:
			Log.d("wwwww", "分享到QQ好友");
			if (qqShare != null)
			{
				qqShare.shareToQQ(jp.contentType, jp.contentString,
						jp.linkImgUrl, jp.title, jp.description);
			}
			break;
		case 2:
			Log.d("wwwww", "分享到微博");
			if (shareToWeibo != null)
			{
				shareToWeibo.shareToWB(jp.contentType, jp.contentString,
						jp.linkImgUrl, jp.title);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 检查url是否为可访问的图片链接，结果以消息10（是）或11（否）发给handler
	 */
	public static void isImgUrl(final String url, final Handler handler)
	{
		Log.d("lilei","调用了isImgUrl函数");
		// The request runs on a new thread, so the answer arrives later as a message on the
		// handler's thread.
		new Thread()
		{
			public void run()
			{
				Log.d("lilei","进入了run()");
				HttpURLConnection conn;
				try
				{
					conn = (HttpURLConnection) new URL(url).openConnection();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						Log.d("lilei","请求状态是200");
						if (url != null)
						{
							Log.d("lilei","url不为null");
							// For example, a path ending in photo.png that answers 200 yields 10,
							// while photo.gif yields 11.
							if (url.contains(".jpg")||url.contains(".png"))
							{
								Log.d("lilei","传入链接是图片链接");
								if (handler != null)
								{
									handler.obtainMessage(
											10).sendToTarget();
									Log.d("lilei","handler不为null,已发送消息");
								}
							}
							else
							{
								handler.obtainMessage(11).sendToTarget();
							}
						}
						else
						{
							Log.d("lilei","url为null");
							handler.obtainMessage(
									11).sendToTarget();
						}
					}
					else
					{
						Log.d("lilei","请求失败");
						handler.obtainMessage(11)
								.sendToTarget();
					}
					conn.disconnect();
				}
				catch (MalformedURLException e)
				{
					e.printStackTrace();
					handler.obtainMessage(11)
							.sendToTarget();
					Log.d("lilei","请求异常");
				}
				catch (IOException e)
				{
					e.printStackTrace();
					handler.obtainMessage(11)
							.sendToTarget();
					Log.d("lilei","请求异常");
				}
			}
		}.start();
	}
}
