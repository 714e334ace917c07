/*
 * Sends text, link or downloaded-image posts to the Weibo client and reports the client's answer
 * to the web page through HSPlugin.shareCallbackContext. The constructor registers with the SDK
 * and wires a Handler. shareToWB builds text and link requests at once, while an image is fetched
 * on a worker thread and posted to that Handler, which builds the request. Answers come in through
 * handleWeiboShare, which passes them to onResponse; that clears the callback after one report, so
 * each share needs a new callback.
 */
package com.pelvarex.tvhelper.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.pelvarex.tvhelper.HSPlugin;
import com.pelvarex.tvhelper.R;
import com.pelvarex.tvhelper.share.download.HttpDownloader;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *新浪微博分享类
 */
 
public class ShareToWeibo implements IWeiboHandler.Response
{
	/**
	 * Each time the constructor runs it sets this to the new object, so it always holds the one
	 * built last.
	 */
	public static ShareToWeibo instance = null;
	
	
	/**
	 * It is created and registered in the constructor, and handleWeiboShare does nothing while it
	 * is null.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	private Activity context = null;
	private BaseMediaObject mediaObject = null;
	
	private Handler handler = null;
	private HttpDownloader downloader = null;
	private String link = null;
	/**
	 * Caption for image posts; shareToWB sets it before the download starts so the handler can
	 * read it when the bitmap arrives.
	 */
	private String title = null;
	
	@SuppressLint("HandlerLeak")
	public ShareToWeibo(Activity context) {
		this.context = context;
		// A Handler built without a looper binds to the thread running this constructor, so
		// handleMessage runs there and not on the download thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				// msg.obj is the downloaded bitmap; it is paired with the stored title in one
				// multi-message so the text and the image post together.
				case Constants.DOWNLOAD_TYPE_IMAGE:
					ImageObject io = new ImageObject();
					io.setImageObject((Bitmap) msg.obj);
					
					TextObject to = new TextObject();
					to.text = title;
					
					WeiboMultiMessage wmm = new WeiboMultiMessage();
					wmm.textObject = to;
					wmm.mediaObject = io;
					
					SendMultiMessageToWeiboRequest request=new SendMultiMessageToWeiboRequest();
					// The current time in milliseconds serves as the request's transaction id.
					request.transaction=String.valueOf(System.currentTimeMillis());
					request.multiMessage=wmm;
					Log.d("lilei", "分享图片到微博");
					mWeiboShareAPI.sendRequest(context, request);
						
					break;

				case Constants.DOWNLOAD_TYPE_LINK_IMAGE:
					WebpageObject wo=new WebpageObject();//创建新浪微博链接对象
					wo.actionUrl=link;
					wo.identify=Utility.generateGUID();
					wo.title="分享链接";
					wo.description="点击进入链接";
					wo.defaultText=" ";
					// With no bitmap the link post is dropped, because its thumbnail can only come
					// from msg.obj.
					if(msg.obj==null)
					{
						return;
					}
					wo.setThumbImage((Bitmap)msg.obj);
					Log.d("lilei", "已构造微博链接对象");
					WeiboMessage weiboMessage=new WeiboMessage();
					weiboMessage.mediaObject=wo;
					
					SendMessageToWeiboRequest request1=new SendMessageToWeiboRequest();
					request1.transaction=String.valueOf(System.currentTimeMillis());
					request1.message=weiboMessage;
					Log.d("lilei", "分享链接到微博");
					mWeiboShareAPI.sendRequest(context, request1);
					
					break;

				default:
					break;
				}
			}
		};
		downloader = new HttpDownloader();
	
			mWeiboShareAPI=WeiboShareSDK.createWeiboAPI(context, Constants.APP_KEY);
			// Registration runs once here, before any request is sent through mWeiboShareAPI.
			mWeiboShareAPI.registerApp();
			instance = this;
	}

	/**
	 * Hands the Weibo app's answer in the intent on to onResponse, which reports it to the web
	 * callback. The callback is then cleared, so a later call sends nothing until a new
	 * callback is set.
	 */
	public void handleWeiboShare(Intent intent)
	{
		Log.d("lilei","调用了微博里的handleWeiboShare()函数");
		
					if(mWeiboShareAPI!=null)
					{
						Log.d("lilei","-------------------------------------");
						mWeiboShareAPI.handleWeiboResponse(intent, this);
					}
	}
	/**
	 * 微博分享结果的回调函数
	 */
	@Override
	public void onResponse(BaseResponse baseResp) 
	{
		Log.d("lilei","调用了微博里的onResponse()函数");
		// errCode 0 shows success, and 1 (cancel) or 2 (error) shows failure; the page gets
		// success "0", err "2" or err "1". Any other code shows nothing.
		switch (baseResp.errCode) 
		{
		   case 0:
			   Toast.makeText(context, "微博分享成功", Toast.LENGTH_LONG).show();
			   break;
		   case 1:
			   Toast.makeText(context, "微博分享失败", Toast.LENGTH_LONG).show();
			   break;
		   case 2:		  
			   Toast.makeText(context, "微博分享失败", Toast.LENGTH_LONG).show();
			   break;
		   default:
			   return;
		}
		// Only codes 0, 1 and 2 get this far; when no callback is set, the result is only logged.
		if(HSPlugin.shareCallbackContext!=null)
		{
			Log.d("lilei","HSPlugin.shareCallbackContext不为null");
			JSONObject result = new JSONObject();
			 try 
			 {
				if(baseResp.errCode==0)
				{
					result.put("success", "0");
					HSPlugin.shareCallbackContext.success(result.toString());
				}else
				{
					result.put("err", baseResp.errCode==1 ? "2" : "1");
					HSPlugin.shareCallbackContext.error(result.toString());
				}
				Log.d("lilei","返回了微博分享状态给网页");
			} catch (JSONException e)
			 {
				Log.d("lilei","微博分享完成产生异常");
			}
			/**
			 * 将回调值置空
			 */
			HSPlugin.shareCallbackContext = null;
		}else
		{
			Log.d("lilei","HSPlugin.shareCallbackContext为null");
		}
		
	}
	/**
	 * contentType为文字、网址或图片
	 */
	public void shareToWB(int contentType , Object mediaObj, String linkImgUrl, String title)
	{		
		// A null payload shares nothing; otherwise contentType picks text, link or image, and any
		// other code sends no request.
		if(mediaObj!=null)
		{
			BaseMediaObject baseObj = null;
			switch(contentType)
			{
				case Constants.CONTENT_TYPE_TEXT:
					TextObject to = new TextObject();
					to.text = (String)mediaObj;
					baseObj = to;
					WeiboMessage weiboMessage=new WeiboMessage();
					weiboMessage.mediaObject=baseObj;
					SendMessageToWeiboRequest request=new SendMessageToWeiboRequest();
					request.transaction=String.valueOf(System.currentTimeMillis());
					request.message=weiboMessage;
					if(baseObj!=null)
					{
						mWeiboShareAPI.sendRequest(context, request);//发送请求至微博客户端
					}else
					{
						Log.d("lilei","对象为null");
					}
					break;
				case Constants.CONTENT_TYPE_LINK :
					WebpageObject wo=new WebpageObject();//创建新浪微博链接对象
					wo.actionUrl=(String) mediaObj;
					wo.identify=Utility.generateGUID();
					wo.title=title;
					wo.description=" ";
					wo.defaultText=" ";
					// The link's thumbnail is always the bundled logo drawable, and its title
					// comes from the caller.
					Bitmap bitmap= BitmapFactory.decodeResource(context.getResources(),R.drawable.logo);
					wo.setThumbImage(bitmap);
					Log.d("lilei", "已构造微博链接对象");
					WeiboMessage weiboMessage1=new WeiboMessage();
					weiboMessage1.mediaObject=wo;
					
					SendMessageToWeiboRequest request1=new SendMessageToWeiboRequest();
					request1.transaction=String.valueOf(System.currentTimeMillis());
					request1.message=weiboMessage1;
					Log.d("lilei", "分享链接到微博");
					
					mWeiboShareAPI.sendRequest(context, request1);//发送请求至微博客户端
					
					break;
				case Constants.CONTENT_TYPE_IMAGE:
					// Image posts take a URL, not a bitmap: the download runs off the calling
					// thread, and the handler finishes the post later.
					final String url = (String)mediaObj;
					this.title = title;
					new Thread()
					{
						@Override
						public void run()
						{
							// 下载结果交给handler的DOWNLOAD_TYPE_IMAGE分支处理
							downloader.downloadBitmap(url, handler, Constants.DOWNLOAD_TYPE_IMAGE);
							
							Log.d("lilei","下载微博图片完毕");
						}
					}.start();
					break;
			}
		}
	}
	
	
}
