/*
 * Sends text, links and images to QQ and Qzone through the Tencent SDK and reports each outcome to
 * HSPlugin.shareCallbackContext as JSON. Text shares go out at once. Link and image shares first
 * save their inputs in instance fields and start a check or download. The share is then finished
 * by the instance's Handler when a message comes back. platformType, set by the share method,
 * decides whether a downloaded image goes to QQ or to Qzone. The Tencent object and both listeners
 * are static, so every instance uses them.
 */
package com.pelvarex.tvhelper.share.qq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelvarex.tvhelper.HSPlugin;
import com.pelvarex.tvhelper.share.Constants;
import com.pelvarex.tvhelper.share.ShareUtil;
import com.pelvarex.tvhelper.share.download.HttpDownloader;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QQShare {
	
	/**
	 * Static and shared by all instances; each constructor call replaces it.
	 */
	public static Tencent tencent = null;
    /**
     * Created only by the first constructor call; later instances reuse the same listeners.
     */
    public static IUiListener qqShareListener = null;
    public static IUiListener qZoneShareListener = null;
	/**
	 * Sent as cflag with every QQ share; nothing here changes it from 0.
	 */
	private int mExtarFlag = 0;;	
	private Activity context = null;
	private HttpDownloader downloader = null;
	private Handler handler = null;
	
	/**
	 * These fields are written by the share methods and read later by the handler, after the
	 * asynchronous step.
	 */
	public String qzLink = null;
	public String qzText = null;
	public String title = null;
	public String text = null;
	public String linkImgUrl = null;
	public String description = null;
	
	/**
	 * Stays -1 until a share method runs; a DOWNLOAD_TYPE_IMAGE message that matches neither
	 * platform does nothing.
	 */
	public int platformType = -1;
	
	public QQShare(Activity context){
		
		if(qqShareListener == null){
			// Results go out as JSON: err "2" on cancel, err "1" on error, success "0" on
			// completion. The callback reference is then cleared, so each callback is answered at
			// most once.
			qqShareListener = new IUiListener() {
				
				@Override
				public void onCancel() {
					Log.d("sharedbg", "QQ分享退出");
					JSONObject js = new JSONObject();
					try {
						js.put("err", "2");
						if(HSPlugin.shareCallbackContext!=null){
							HSPlugin.shareCallbackContext.error(js.toString());
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}		
					HSPlugin.shareCallbackContext = null;
				}
				
				@Override
				public void onComplete(Object response) {
					Log.d("sharedbg", "QQ分享完成");	
					JSONObject js = new JSONObject();
					try {
						js.put("success", "0");
						if(HSPlugin.shareCallbackContext!=null){
							HSPlugin.shareCallbackContext.success(js.toString());
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}	
					HSPlugin.shareCallbackContext = null;
				}
				
				@Override
				public void onError(UiError er) {
					Log.d("sharedbg", "QQ分享错误");	
					JSONObject js = new JSONObject();
					try {
						js.put("err", "1");
						if(HSPlugin.shareCallbackContext!=null){
							HSPlugin.shareCallbackContext.error(js.toString());
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}	
					HSPlugin.shareCallbackContext = null;
				}
			};
		}
				
        if(qZoneShareListener == null){
        	// Same reporting scheme and clearing of the callback as the QQ listener, with Qzone
        	// log text.
        	qZoneShareListener = new IUiListener() {
				
				@Override
				public void onCancel() {
					Log.d("sharedbg", "QQ空间分享退出");		
					JSONObject js = new JSONObject();
					try {
						js.put("err", "2");
						if(HSPlugin.shareCallbackContext!=null){
							HSPlugin.shareCallbackContext.error(js.toString());
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}	
					HSPlugin.shareCallbackContext = null;
				}
				
				@Override
				public void onError(UiError er) {
					Log.d("sharedbg", "QQ空间分享错误");	
					JSONObject js = new JSONObject();
					try {
						js.put("err", "1");
						if(HSPlugin.shareCallbackContext!=null){
							HSPlugin.shareCallbackContext.error(js.toString());
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}	
					HSPlugin.shareCallbackContext = null;
				}
				
				@Override
				public void onComplete(Object response) {
					Log.d("sharedbg", "QQ空间分享完成");
					
					JSONObject js = new JSONObject();
					try {
						js.put("success", "0");
						if(HSPlugin.shareCallbackContext!=null){
							HSPlugin.shareCallbackContext.success(js.toString());
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}	
					HSPlugin.shareCallbackContext = null;
				}
			};	
        }
        if(context == null){
        	System.out.println("context is null");
        }else{
        	System.out.println("context is not null");
        }
		this.context = context;
		downloader = new HttpDownloader();
		// A Handler built with no Looper binds to the thread running this constructor. Messages
		// posted from download threads are therefore handled there, and the SDK calls below run on
		// that thread.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
			Log.d("sharedbg", "收到消息，消息是："+msg.what);
				
				// Cases 10 and 11 finish a link share started in shareToQQ. Case DOWNLOAD_TYPE_IMAGE receives the
				// local path sent by HttpDownloader.downloadPath.
				switch (msg.what) {
					
					// 链接图片有效
					case 10:	
						
						// text holds the target link stored by the CONTENT_TYPE_LINK branch of
						// shareToQQ.
						String text = QQShare.this.text;							
						Log.d("sharedbg", "QQ分享链接是："+text);							
						Bundle linkparams = new Bundle();
						linkparams.putString("title", QQShare.this.title);
						linkparams.putString("targetUrl", text);		
						linkparams.putString("summary",QQShare.this.description);
						Log.d("call", "分享链接匹配图片的链接是："+QQShare.this.linkImgUrl);
						linkparams.putString("imageUrl",QQShare.this.linkImgUrl);		
						linkparams.putString("appName","示例应用");											
						linkparams.putInt("req_type", 1);
						linkparams.putInt("cflag", QQShare.this.mExtarFlag);
						
						tencent.shareToQQ(context, linkparams, qqShareListener);
						
						break;
						
					// 链接图片无效，改用默认图片
					case 11:
						
						Log.d("sharedbg", "图片链接无效，用默认图片");
						String text1 = QQShare.this.text;							
						Log.d("sharedbg", "QQ分享链接是："+text1);							
						Bundle linkparams1 = new Bundle();
						linkparams1.putString("title", QQShare.this.title);
						linkparams1.putString("targetUrl", text1);		
						linkparams1.putString("summary",QQShare.this.description);
						Log.d("call", "分享链接匹配图片的链接是：http://app.sharehost.example/logo.png");
						// A fixed fallback image replaces linkImgUrl; every other field matches
						// case 10.
						linkparams1.putString("imageUrl","http://app.sharehost.example/logo.png");		
						linkparams1.putString("appName","示例应用");											
						linkparams1.putInt("req_type", 1);
						linkparams1.putInt("cflag", QQShare.this.mExtarFlag);
						
						tencent.shareToQQ(context, linkparams1, qqShareListener);
						
						break;
						
					// 图片已下载到本地，msg.obj 为本地路径
					case Constants.DOWNLOAD_TYPE_IMAGE:	
						// 9：QQ，8：QQ空间
						if(QQShare.this.platformType == Constants.SHARE_TO_QQ){
						Log.d("sharedbg", "接收到了QQ分享图片");	
						// obj is the absolute PNG path posted by downloadPath.
						String mPath = (String) msg.obj;	
						
						Bundle params = new Bundle();
		                params.putString("imageLocalUrl", mPath);
		                params.putString("appName","示例应用");
		                params.putInt("req_type", 5);
		                params.putInt("cflag", QQShare.this.mExtarFlag);
		                tencent.shareToQQ(context, params, qqShareListener);
					  }
					   else if(QQShare.this.platformType == Constants.SHARE_TO_QZONE){
					    Log.d("sharedbg", "接收到了QQ空间分享图片");	
				     	String pic = (String) msg.obj;	
				     	Bundle params = new Bundle();
				      	// title is the field set by shareToQZone, which shares it with the link
				      	// share.
				      	params.putString("title", title);
				        params.putString("summary", qzText);
				        params.putString("targetUrl", qzLink);
				        params.putInt("req_type", 0); 
				     	ArrayList<String> imgs =new ArrayList<String>();
				     	imgs.add(pic);
				        // Qzone takes a list of image addresses; here it holds the one local file.
				        params.putStringArrayList("imageUrl", imgs);
				        tencent.shareToQzone(context, params, qZoneShareListener);	
				             		                 	    
				       }
		                break;
				}
			}			
	    };		
		System.out.println("初始化Tecent接口");
		if(this.context == null){
			System.out.println("this.context is null");
		}else{
			System.out.println("this.context is not null");
		}
		if(Constants.appID== null){
			System.out.println("Constants.appID is null");
		}else{
			System.out.println("Constants.appID is not null");
		}
        // The result is only logged; because tencent is static, every instance uses whatever the
        // latest constructor produced.
        tencent = Tencent.createInstance(Constants.appID,this.context);
        if(tencent == null){
        	System.out.println("初始化Tecent接口失败");
        }else{
        	System.out.println("初始化Tecent接口成功");
        }
	}	
	/**   
	 * 分享到QQ
	 *   
	 * @param msgType
	 *            内容类型：2 文字，3 链接，4 图片
	 */
	@SuppressLint("NewApi")
	public void shareToQQ( final int msgType,final Object object,final String linkImageUrl,final String title,final String description){
		// platformType is set before any background work starts, so a later DOWNLOAD_TYPE_IMAGE message is routed to
		// QQ.
		platformType = Constants.SHARE_TO_QQ;
		Bundle params = new Bundle();
		// A null object shares nothing, and no listener fires. A msgType matching no case also
		// does nothing.
		if (object!=null) {
		// 按内容类型分享：文字、链接、图片
		switch (msgType) {
		// Sent immediately, with the text used as both targetUrl and summary.
		case Constants.CONTENT_TYPE_TEXT:
		// 分享文字
		String texts = (String) object;
		
		params.putString("title", "分享文字");
		params.putString("targetUrl", texts);		
		params.putString("summary",texts);
		params.putString("appName","示例应用");											
		params.putInt("req_type", 1);
		params.putInt("cflag", mExtarFlag);
		
		tencent.shareToQQ(context, params, qqShareListener);		           				
		break;
		case Constants.CONTENT_TYPE_LINK:
			
		// 分享链接
		Log.d("sharedbg", "分享链接");
		// Stored in fields because the share is completed later by the handler, not in this call.
		text = (String) object;
		this.title = title;
		linkImgUrl = linkImageUrl;
		this.description = description;
		
		// The share is finished only when the handler receives case 10 or 11.
		ShareUtil.isImgUrl(linkImageUrl,handler);
		
		break;
		
		case Constants.CONTENT_TYPE_IMAGE:
			
		// 分享图片		
		// 先下载图片，得到本地路径后再通过QQ SDK分享
		Log.d("sharedbg","分享图片");
		// The download runs off the calling thread because Android forbids network access on the
		// main thread. The result comes back as a DOWNLOAD_TYPE_IMAGE message.
		new Thread(){								
		@Override
		public void run() {
		// object must be a String URL; any other type throws ClassCastException on this worker
		// thread.
		downloader.downloadPath((String) object,handler);
		Log.d("sharedbg", "下载QQ图片完毕");									
		}									
		}.start();								
		break;		
        }	
		}                   		
	}	
	/**
	 * With a null or empty image URL, nothing is downloaded, so no DOWNLOAD_TYPE_IMAGE message arrives and nothing
	 * is shared.
	 */
	public void shareToQZone(String text,String url,String pUrl,String tit){   
		// Set before the thread starts, so the handler routes the downloaded image to Qzone.
		platformType = Constants.SHARE_TO_QZONE;
		qzText = text;
		qzLink = url;
		title = tit;
		// A final copy lets the anonymous thread read the URL.
		final String imgUrl = pUrl;
		   		
		new Thread(){								
		@Override
		public void run() {
			// 如果有网络图片，用网络图片分享
			if (imgUrl != null && !imgUrl.equals("")) {  
				// The download reuses the instance handler, which picks the Qzone branch from
				// platformType.
				downloader.downloadPath(imgUrl,handler);
			}
			// Logged whether or not a download was attempted.
			Log.d("sharedbg", "下载QQ空间图片完毕");	
			
		}}.start();                    
      }
	
}
