/*
 * Shares text, links and images to WeChat friends or the friend circle through WXShare. Text goes
 * out at once. For links and images a worker thread downloads a bitmap and posts it to the
 * Handler. The Handler then reads weixinShareType and the stored link, title and description to
 * pick the target and finish the share. The constructor also hands the activity's intent to the
 * WeChat API and registers the app, while onReq and onResp only log.
 */
package com.pelvarex.tvhelper.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelvarex.tvhelper.share.download.HttpDownloader;
import com.pelvarex.tvhelper.share.weixin.WXShare;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享类
 */
public class ShareToWeixin implements IWXAPIEventHandler
{
	private Activity context = null;
	private IWXAPI api = null;
	private WXShare wxs = null;
	private Handler handler = null;
	/**
	 * Starts at -1, which matches neither target, so a bitmap that arrives before any link or
	 * image share has set it is dropped.
	 */
	private int weixinShareType = -1;
	private HttpDownloader downloader = null;
	private String link = null;
	private String title = null;
	private String description = null;

	/**
	 * 
	 * @param context
	 *            调用这个类的act
	 */
	public ShareToWeixin(Activity context)
	{
		this.context = context;
		api = WXAPIFactory.createWXAPI(context, Constants.APP_ID, true);
		wxs = new WXShare(api, this.context);
		downloader = new HttpDownloader();
		// Download codes arrive as msg.what; codes with no branch, and share types other than 0 or
		// 1, do nothing.
		handler = new Handler()
		{

			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case Constants.DOWNLOAD_TYPE_IMAGE:
					Log.d("lilei", "接收到图片数据");
					Bitmap bitmap = (Bitmap) msg.obj;
					if (weixinShareType == Constants.SHARE_TO_WX_FRIEND_CIRCLE)
					{
						wxs.shareImage(bitmap,
								Constants.SHARE_TO_WX_FRIEND_CIRCLE);
					}
					else if (weixinShareType == Constants.SHARE_TO_WX_FRIEND)
					{
						wxs.shareImage(bitmap, Constants.SHARE_TO_WX_FRIEND);
					}
					break;

				case Constants.DOWNLOAD_TYPE_LINK_IMAGE:
					Log.d("lilei", "接收到链接匹配图片数据");
					Bitmap bitmap1 = (Bitmap) msg.obj;
					Log.d("lilei", "当前的链接是：" + ShareToWeixin.this.link);
					if (weixinShareType == Constants.SHARE_TO_WX_FRIEND_CIRCLE)
					{

						wxs.shareLink(link, title, bitmap1,
								Constants.SHARE_TO_WX_FRIEND_CIRCLE,
								description);
					}
					else if (weixinShareType == Constants.SHARE_TO_WX_FRIEND)
					{

						wxs.shareLink(link, title, bitmap1,
								Constants.SHARE_TO_WX_FRIEND, description);
					}
					break;

				default:
					break;
				}
			}

		};
		// The activity's starting intent goes to the WeChat API, with this object as the event
		// handler, before the app is registered.
		api.handleIntent(context.getIntent(), this);
		regToWx();
	}

	public void regToWx()
	{
		api.registerApp(Constants.APP_ID);
		Log.d("call", "调用了regToWx()");
	}

	public void shareToWx(int contentType, int platformType, Object content,
			String linkImgUrl, String title, String description)
	{
		// Content codes other than text, link or image, such as video, share nothing.
		switch (contentType)
		{
		case Constants.CONTENT_TYPE_TEXT:
			shareTextToWX((String) content, platformType);
			break;
		case Constants.CONTENT_TYPE_LINK:
			shareLinkToWX((String) content, linkImgUrl, platformType, title,
					description);
			break;
		case Constants.CONTENT_TYPE_IMAGE:
			shareImageToWX((String) content, platformType);
			break;
		default:
			break;
		}
	}

	public void shareTextToWX(String text, int type)
	{
		switch (type)
		{
		case Constants.SHARE_TO_WX_FRIEND_CIRCLE:
			if (wxs != null)
			{
				wxs.shareText(text, Constants.SHARE_TO_WX_FRIEND_CIRCLE);
			}
			break;
		case Constants.SHARE_TO_WX_FRIEND:
			if (wxs != null)
			{
				wxs.shareText(text, Constants.SHARE_TO_WX_FRIEND);
			}
			break;
		default:
			break;
		}
	}

	public void shareLinkToWX(String link, final String imgUrl, int type,
			String title, String description)
	{
		// The type and texts are stored before the thread starts because the handler reads them
		// only once the bitmap arrives; a later call replaces them.
		weixinShareType = type;
		this.link = link;
		this.title = title;
		this.description = description;
		Log.d("lilei", "分享的链接是：" + this.link);
		new Thread()
		{
			public void run()
			{
				Log.d("lilei", "开始下载链接匹配的图片");
				downloader.downloadBitmap(imgUrl, handler,
						Constants.DOWNLOAD_TYPE_LINK_IMAGE);
				Log.d("lilei", "下载链接匹配的图片结束");
			}
		}.start();
	}

	public void shareImageToWX(final String url, int type)
	{
		// Only the target type is stored, since an image share carries no title or description.
		weixinShareType = type;
		new Thread()
		{
			public void run()
			{
				Log.d("lilei", "开始下载图片");
				downloader.downloadBitmap(url, handler,
						Constants.DOWNLOAD_TYPE_IMAGE);
				Log.d("lilei", "下载图片结束");
			};
		}.start();
	}

	@Override
	public void onReq(BaseReq req)
	{
		Log.d("lilei", "发起了请求");
	}

	/**
	 * Share results are only logged here, and nothing is reported to the page.
	 */
	@Override
	public void onResp(BaseResp resp)
	{
		Log.d("lilei", "收到了回复");
	}

}
