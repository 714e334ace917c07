/*
 * Hosts the Cordova web page and exposes a JavaScript bridge named "share". Any web download is
 * handed to another app through a VIEW intent. Data in the "jsonStr" extra is escaped and run in
 * the page as script: when the activity is first created it waits until the page has finished
 * loading, and when the activity is already running it runs at once. The activity starts
 * NotificationService when no running service has that class name. Activity results are routed by
 * request code to QQ login, QQ share or QQ zone share, and otherwise to the Weibo share and
 * sign-in handlers.
 */
package com.pelvarex.tvhelper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.pelvarex.notification.NotificationService;
import com.pelvarex.tvhelper.share.ShareToWeibo;
import com.pelvarex.tvhelper.share.qq.QQShare;
import com.tencent.tauth.Tencent;

import java.util.List;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.JavaScriptInterface;

public class MainActivity extends CordovaActivity
{
    // 页面加载完后要运行的通知脚本
    private String pageFinishedJs=null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
        
        WebView webView=(WebView) this.appView.getView();
        // The bridge is registered under the name "share", so page script reaches it as
        // window.share.
        webView.addJavascriptInterface(new JavaScriptInterface(this, "share"), "share");
        webView.setDownloadListener(new DownloadListener() {
			@Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
            	Log.d("hs_debug", "浏览器检测到有下载");
            	// The WebView does not download the file itself; the URL goes to whichever app
            	// handles ACTION_VIEW for it.
            	Uri uri = Uri.parse(url); //指定网页
            	Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            	startActivity(intent);
            	
            }
        });
        
        
        // 把通知传来的数据交给页面
        String jsonStr=getIntent().getStringExtra("jsonStr");
        
        if(jsonStr!=null){
            String safeStr=escapeJs(jsonStr);
            // Example: a jsonStr of {"a":"it's"} becomes
            // alert('{"a":"it\'s"}');HSPlugin.notifyCallback(' {"a":"it\'s"}'); so the callback
            // argument starts with a space.
            String newStr=" alert('"+safeStr+"');"+"HSPlugin.notifyCallback(' "+safeStr+"');";
            // The page and its HSPlugin object exist only once the page has loaded: onMessage runs
            // the script then.
            pageFinishedJs="javascript:"+newStr;
        }
       
        
        // 启动服务
		boolean isRunning=isServiceRunning(MainActivity.this,"com.pelvarex.notification.NotificationService");
        
		// The running check matches the full class name string, so that string must stay equal to
		// NotificationService's qualified name.
		if(!isRunning){
			Intent serviceInstent = new Intent(MainActivity.this,NotificationService.class);
	        getApplicationContext().startService(serviceInstent);
		}
       
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // 把通知传来的数据交给页面
        String jsonStr=intent.getStringExtra("jsonStr");
        
        if(jsonStr!=null){
        	 String safeStr=escapeJs(jsonStr);
        	 String newStr=" alert('"+safeStr+"');"+"HSPlugin.notifyCallback(' "+safeStr+"');";
             
            WebView webView=(WebView) this.appView.getView();
            
            // A page is already loaded here, so the script runs right away instead of waiting for
            // onPageFinished.
            webView.loadUrl("javascript:"+newStr);
        }
    }
    
    @Override
    public Object onMessage(String id, Object data) {
        // The pending script runs only once, on the first page-finished event after onCreate
        // stored it.
        if("onPageFinished".equals(id) && pageFinishedJs!=null){
            ((WebView) this.appView.getView()).loadUrl(pageFinishedJs);
            pageFinishedJs=null;
        }
        // Still passes every message, this one included, on to Cordova's own handling.
        return super.onMessage(id, data);
    }

    // 转义字符串，使其能安全放入单引号的JS字符串中
    private static String escapeJs(String s) {
        // Backslashes are escaped first, because doing it after the quote step would double the
        // backslash added before each quote. U+2028 and U+2029 end a line in JavaScript source, so
        // they are escaped like \n and \r.
        return s.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }
    
    /** 
     * 用来判断服务是否运行. 
     * @param mContext 
     * @param className 判断的服务名字 
     * @return true 在运行 false 不在运行 
     */  
    public static boolean isServiceRunning(Context mContext,String className) {  
        boolean isRunning = false;   
        ActivityManager activityManager = (ActivityManager)  
                mContext.getSystemService(Context.ACTIVITY_SERVICE);   
        List<ActivityManager.RunningServiceInfo> serviceList   
                = activityManager.getRunningServices(300);  
        if (!(serviceList.size()>0)) {   
            return false;   
        }    
        for (int i=0; i<serviceList.size(); i++) {   
            // Only the class name is compared, not the package that owns the service.
            if (serviceList.get(i).service.getClassName().equals(className) == true) {   
                isRunning = true;   
                break;   
            }   
        }   
        return isRunning;   
    }
    //以下为第三方登录和分享回调的过程
	
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode,resultCode,data);  
        
        Log.d("hs_debug","调用了MainActivity里的onActivityResult()函数,data里的数据是："+data);
        // Each QQ branch passes the result to Tencent with the listener for that action and then
        // returns, so the Weibo handlers see only other request codes. A null data is logged but
        // still passed on.
        if(requestCode==11101){//此时是qq登录返回，让qq处理该结果
        	Log.d("hs_debug","获取到QQ登陆返回数据");
        	if(data==null){
        		Log.d("hs_debug","获取到QQ登陆返回数据为null");
        	}
			Tencent.onActivityResultData(requestCode, resultCode,
					data, HSPlugin.loginListener);
			return ;
   	 	}
        else if(requestCode==10103)
        {
        	Log.d("hs_debug","获取到QQ分享返回数据");
        	if(data==null){
        		Log.d("hs_debug","获取到QQ分享返回数据为null");
        	}
        	Tencent.onActivityResultData(requestCode,resultCode,  
                    data,QQShare.qqShareListener);  
            return;  
        }
        else if(requestCode==10104)
        {
        	Log.d("hs_debug","获取到QQ空间分享返回数据");
        	if(data==null){
        		Log.d("hs_debug","获取到QQ空间分享返回数据为null");
        	}
        	Tencent.onActivityResultData(requestCode,resultCode,  
                    data,QQShare.qZoneShareListener);  
            return;  
        }
        else{//否则让微博处理
        	//先让微博分享处理
        	if(ShareToWeibo.instance!=null){
        		Log.d("hs_debug","已经收到了微博的分享返回数据");
        		ShareToWeibo.instance.handleWeiboShare(data);
        	}
        	
        	//微博客户端登录回调
        	if(HSPlugin.mSsoHandler!=null){
        		HSPlugin.mSsoHandler.authorizeCallBack(requestCode,resultCode,data);
        		Log.d("hs_debug","已经执行了授权回调");
        	}
        	
        }
     
                   
    } 
    
    
}
