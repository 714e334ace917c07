package com.pelvarex.tvhelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.JavaScriptInterface;

public class HSPluginActivity extends CordovaActivity {
		
	//单例
	public static Object pluginRef = null;
	
	private float h;
	private float w;
	private float x;
	private float y;
	
	@SuppressLint("ClickableViewAccessibility") 
    private SharedPreferences sp = null;
   
	private SharedPreferences.Editor editor = null;
	
    private Intent intent = null;
    
    private String pageName = null;
    
    //标识当前应用场景
    private String flag = "";
    
    private WebView webView = null;
    
    
    /**
     * @param funName 插件中定义的函数名
     */
    public void callPluginFunc(String funName){
    	Log.d("call", "调用了callPluginFunc函数");
    	if(funName==null || funName.equals(""))
    		return;    	
    	    	
    	if(pluginRef != null){
    		Log.d("call", "pluginRef不为null");
        	try {
    			try {
    				// getMethod only finds public methods with no parameters, inherited ones
    				// included; a missing name or a failing call is printed and swallowed, and the
    				// log after it runs either way.
    				Method hidePlugin = pluginRef.getClass().getMethod(funName);
    				hidePlugin.invoke(pluginRef);
    			} catch (IllegalAccessException e) {
    				e.printStackTrace();
    			} catch (IllegalArgumentException e) {
    				e.printStackTrace();
    			} catch (InvocationTargetException e) {
    				e.printStackTrace();
    			}
    		} catch (NoSuchMethodException e) {
    			e.printStackTrace();
    		}
        	Log.d("call", "已隐藏了当前场景");
    	}
    	else{
    		Log.d("call", "pluginRef为null");
    	}	
    	
    }   
       
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("call", "in HSPluginActivity onCreate()");
        Log.d("call", "我日你奶奶的，打印信息");
        super.onCreate(savedInstanceState);
    	
        Intent intent = getIntent();
        // flag must be read before getUrl runs; "FullScreenView" sets SimpleBundle.isFullScreen
        // here, and getUrl sets it again for each known flag.
        if(intent.hasExtra("flag")){
        	flag = intent.getStringExtra("flag");
    		Log.d("lilei", "当前应用场景的flag是：" + flag);
        	if(flag.equals("FullScreenView")){
        		SimpleBundle.isFullScreen = true;
        	}		
        }
        if(intent.hasExtra("plugin")){
        	// Set only when the extra exists; otherwise pluginRef keeps any earlier value, since
        	// the field is static.
        	pluginRef = intent.getSerializableExtra("plugin");
        	if(pluginRef == null)
        		Log.d("call", "获取plugin单例失败");
        	else
        		Log.d("call", "获取plugin单例成功");
        }
        
        // This is the same config.txt path that unzipFile deletes after a failed extraction.
        // Example: a first line of "0.0.78" differs from Config.versionName, so checkWww copies
        // and unpacks again; a matching line skips extraction and reuses the files already on
        // disk.
        if(Config.isCopyWww(getFilesDir() + "/pelvarex/tvhelper/www/www/config.txt")){
        System.out.println("开始检测www");   	
    	checkWww();
        }
    	// launchUrl must be set from flag before loading; for an unknown flag it keeps whatever
    	// value it already held.
    	getUrl();
    	loadUrl(this.launchUrl);   
        if(flag.equals("LeftScreenView") || flag.equals("RightScreenView")){
        	webView = (WebView) appView.getView();
        	// Side views get a fully transparent background (alpha 00), so the WebView draws no
        	// backdrop of its own.
        	webView.setBackgroundColor(Color.parseColor("#00000000"));
        	Log.d("call", "已设置webView的背景为透明");
        }
        // Assigned again for every flag; the cast assumes the Cordova engine view is an Android
        // WebView.
        webView = (WebView) appView.getView();        
        webView.addJavascriptInterface(new JavaScriptInterface(this, "share"), "share");
        webView.requestFocus();
        webView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				 // ACTION_DOWN falls through to ACTION_UP, so either event pulls focus to the
				 // view; returning false lets the WebView still handle the touch itself.
				 switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:   

		            case MotionEvent.ACTION_UP:   
		            	if(!v.hasFocus()){
		            		v.requestFocus();
		            	}
		                break;
				 }
			        return false;
			}
		});
        Log.d("call", "已设置webView的requestFocus");
		// Fetched only for logging here; onResume fetches it again.
		String videoStr = getVideoData();
		Log.d("call", "HSPluginActivity-----渝眼App传过来的数据是：" + videoStr);
    }
    
    public void getUrl(){
    	if(flag != null){
    		if(flag.equals("FullScreenView")){
    			SimpleBundle.isFullScreen = true;
    			launchUrl = "file://" + getFilesDir() + "/pelvarex/tvhelper/www/www/index.html";
    			
    		}
    		else if(flag.equals("HalfScreenView")){
    			SimpleBundle.isFullScreen = false;
    			launchUrl = "file://" + getFilesDir() + "/pelvarex/tvhelper/www/www/side.html#/video/scdx/289";
    			
    		}
    		else if(flag.equals("LeftScreenView")){
    			SimpleBundle.isFullScreen = false;
    			launchUrl = "file://" + getFilesDir() + "/pelvarex/tvhelper/www/www/side.html#/video/full/scdx/289";
    			
    		}
    		else if(flag.equals("RightScreenView")){
    			SimpleBundle.isFullScreen = false;
    			launchUrl = "file://" + getFilesDir() + "/pelvarex/tvhelper/www/www/side.html#/video/full/scdx/289";
    			
    		}
    		else if(flag.equals("PlayScreenView")){
    			SimpleBundle.isFullScreen = false;
    			launchUrl = "file://" + getFilesDir() + "/pelvarex/tvhelper/www/www/play.html#/tab/play";
    			
    		}
    		else if(flag.equals("DetailScreenView")){
    			SimpleBundle.isFullScreen = false;
    			launchUrl = "file://" + getFilesDir() + "/pelvarex/tvhelper/www/www/play-detail.html#/play/video/detail/402";
    		}
    	}
    }
    
    //从assets里读取www.zip拷贝到应用私有目录，并解压到/pelvarex/tvhelper/www目录下
    @SuppressLint("NewApi")
	public String checkWww(){
    	String indexPath = "";
    	AssetManager am = getAssets();
    	String fileName = "";
    	if(am !=null){
    		Log.d("call", "获取资源成功");
    		String[] filePathList;
			try {
				filePathList = am.list("");
				for(int i = 0; i < filePathList.length ; i++){
	    			Log.d("call", "第" + i + "个文件是：" + filePathList[i]);
	    			if(filePathList[i].equals("www.zip")){
	    				fileName = filePathList[i];
	    			}
	    		}
	    		if(!fileName.isEmpty()){
	    			Log.d("call", "fileName不为空");
	    			try (InputStream inputStream = am.open(fileName)) {
		    			//查看应用私有目录是否可写
		    			if(getFilesDir().canWrite()){
		    				Log.d("call", "私有目录可写");
		    				File file = new File(getFilesDir() + "/pelvarex/tvhelper/www");
		    				if(!file.exists()){
		    					Log.d("call", "创建了/pelvarex/tvhelper/www");
		    					file.mkdirs();
		    				}	
		    					File externalDataPath = new File(getFilesDir() + "/pelvarex/tvhelper/www/www.zip"); 
		    					Log.d("call", getFilesDir().getAbsolutePath());
			    					// Any earlier copy is deleted and recreated, so each run
			    					// starts from an empty file.
			    					if(externalDataPath.exists())
			    						externalDataPath.delete();
			    					externalDataPath.createNewFile();
			    					if(externalDataPath.exists() && externalDataPath.canWrite()){  
			    	    				try (FileOutputStream outputStream = new FileOutputStream(externalDataPath)) { 
				    	    				byte[] buffer = new byte[1024]; 
						    				// Copies in 1024-byte chunks until read returns -1 at
						    				// the end of the stream; the asset stream stays open
						    				// until the outer try-with-resources ends, after
						    				// unzipping.
						    				int byteCount = inputStream.read(buffer); 
						    				while(byteCount > 0){
						    					outputStream.write(buffer, 0, byteCount);
						    					byteCount=inputStream.read(buffer);
						    				}
						    				outputStream.flush();
					    				}
					    				Log.d("call", "拷贝www.zip完毕");
					    				String dest = getFilesDir() + "/pelvarex/tvhelper/www";
					    				Log.d("call", "解压目录是：" + dest);
					    				Log.d("call", "www.zip的路径是："+externalDataPath.getAbsolutePath());
					    				indexPath = unzipFile(externalDataPath.getAbsolutePath(), dest);
					    				Log.d("call", "解压缩路径是："+indexPath);
					    			}
		    			}
		    			else{
		    				Log.d("call", "私有目录不可写");
		    			}
	    			}
	    		}	    		
			} catch (IOException e) {
				Log.d("call", "打开文件异常");
			}	    		
    	}
    	else{
    		Log.d("call", "获取资源失败");
    	}
		return indexPath;    	
    }
    
    public String unzipFile(String zipPath, String storePath){
       	// Extracts every entry under storePath, creating folders as needed, and on success returns
       	// the fixed index URL, which does not depend on storePath. Existing files are truncated
       	// and overwritten; files absent from the archive are left in place.
       	try (ZipFile zipFile = new ZipFile(zipPath)) {
			Enumeration<? extends ZipEntry> e = zipFile.entries();
			File storeFile = new File(storePath);
			storeFile.mkdir();
			Log.d("call", "创建存储目录成功");
			while(e.hasMoreElements()){
				ZipEntry zipEntry = e.nextElement();
			    String zipPathName = zipEntry.getName();										
				if(zipEntry.isDirectory()){
					String str = zipEntry.getName();  
	                // Directory entry names end in a separator, which is dropped: "www/js/" makes
	                // storePath/www/js.
	                str = str.substring(0, str.length()-1);  
	                String tmpPath = storePath+File.separator+str;
	                File file = new File(tmpPath);
	                file.mkdirs();
	              }
				else{
					// Parents are created for the last backslash and the last slash found.
					// Example: "www/js/app.js" has its last "/" at index 6, so storePath/www/js is
					// created before the file.
					int index = zipPathName.lastIndexOf("\\");  
		            if(index != -1){  
		                String tmpPath = storePath+File.separator+zipPathName.substring(0,index);  
		                File tmpFile = new File(tmpPath);  
		                tmpFile.mkdirs();
		            }
		            
		            int indexF = zipPathName.lastIndexOf("/");  
		            if(indexF != -1){  
		                String tmpPath = storePath+File.separator+zipPathName.substring(0,indexF);  
		                File tmpFile = new File(tmpPath);  
		                tmpFile.mkdirs();
		            }
					
					String tmpPath = storePath+File.separator+zipEntry.getName();
					File file = new File(tmpPath);
					file.createNewFile();	
					
					//将文件的内容写入到新建的对应文件中上   
					try (InputStream inputStream = zipFile.getInputStream(zipEntry);
							FileOutputStream fileOutputStream = new FileOutputStream(file)) {
						int byteCount = 0;  
			            byte[] buffer = new byte[1024];  
			            while((byteCount = inputStream.read(buffer)) != -1){             
			                fileOutputStream.write(buffer,0,byteCount);  
			            }
			            fileOutputStream.flush();
					}
				}				
			}
		} catch (IOException e) {
			Log.d("call", "生成压缩文件异常");
			// 解压未完成：删去版本文件，下次启动重新解压
			new File(storePath + "/www/config.txt").delete();
			return "";
		}
       	return "file://" + getFilesDir() + "/pelvarex/tvhelper/www/www/index.html";
    }
    

    @Override
	public void onResume() {
		super.onResume();
		Log.d("call", "in HSPluginActivity onResume()");
		// Re-read on each resume as well as in onCreate; the value is only logged.
		String videoStr = getVideoData();
		Log.d("call", "HSPluginActivity-----渝眼App传过来的数据是：" + videoStr);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("call", "in HSPluginActivity onDestroy()");
	}
	
	//获取登陆状态，返回Integer类型的状态码
	public int loginState(){
		
		// Invokes the host's public no-argument loginState and unboxes its Integer. It returns 0
		// when pluginRef is null, the method is missing or the call throws, so a failure cannot be
		// told apart from a real state of 0.
		if(pluginRef != null){
    		Log.d("call", "pluginRef不为null");
        	try {
    			try {
    				Method loginState = pluginRef.getClass().getMethod("loginState");
    				if(loginState !=null){
    					Integer state = (Integer) loginState.invoke(pluginRef);
    					return state;
    				}    				 
    			} catch (IllegalAccessException e) {
    				e.printStackTrace();
    			} catch (IllegalArgumentException e) {
    				e.printStackTrace();
    			} catch (InvocationTargetException e) {
    				e.printStackTrace();
    			}
    		} catch (NoSuchMethodException e) {
    			e.printStackTrace();
    		}
        	Log.d("call", "已隐藏了当前场景");
    	}
    	else{
    		Log.d("call", "pluginRef为null");
    	}
		
		return 0;
	}
	
	//调电信登陆
	public int login(){
		// Same pattern as loginState, but calls the host's login; LaunchMode sends the number to
		// JavaScript as the success value.
		if(pluginRef != null){
    		Log.d("call", "pluginRef不为null");
        	try {
    			try {
    				Method login = pluginRef.getClass().getMethod("login");
    				if(login !=null){
    					Integer state = (Integer) login.invoke(pluginRef);
    					return state;
    				}    				 
    			} catch (IllegalAccessException e) {
    				e.printStackTrace();
    			} catch (IllegalArgumentException e) {
    				e.printStackTrace();
    			} catch (InvocationTargetException e) {
    				e.printStackTrace();
    			}
    		} catch (NoSuchMethodException e) {
    			e.printStackTrace();
    		}
        	Log.d("call", "已隐藏了当前场景");
    	}
    	else{
    		Log.d("call", "pluginRef为null");
    	}
		return 0;
	}
	
	//从宿主获取视频数据（字符串）
	public String getVideoData(){		
		// Returns the host's string as it is, or null on any failure; the cast requires the host
		// method to return a String or null.
		if(pluginRef != null){
    		Log.d("call", "pluginRef不为null");
        	try {
    			try {
    				Method getVideoData = pluginRef.getClass().getMethod("getVideoData");
    				if(getVideoData !=null){
    					String str = (String) getVideoData.invoke(pluginRef);
    					return str;
    				}    				 
    			} catch (IllegalAccessException e) {
    				e.printStackTrace();
    			} catch (IllegalArgumentException e) {
    				e.printStackTrace();
    			} catch (InvocationTargetException e) {
    				e.printStackTrace();
    			}
    		} catch (NoSuchMethodException e) {
    			e.printStackTrace();
    		}
        	Log.d("call", "已隐藏了当前场景");
    	}
    	else{
    		Log.d("call", "pluginRef为null");
    	}
		return null;
	}
    
    @Override
    	public boolean dispatchKeyEvent(KeyEvent event) {
    		// Back is never passed to super, so the default Back handling does not run here. The
    		// down event calls the host's hidePlugin, and both events report false.
    		switch (event.getKeyCode()) {
    		case KeyEvent.KEYCODE_BACK:
    			// 一次按键有按下和抬起两个事件，只在按下时隐藏
    			if(event.getAction() != KeyEvent.ACTION_DOWN)
    				return false;
    			Log.d("call", "插件监听到了BACK事件");
    			if(pluginRef != null){
    	    		Log.d("call", "pluginRef不为null");
    	        	try {
    	    			try {
    	    				Method hidePlugin = pluginRef.getClass().getMethod("hidePlugin");
    	    				if(hidePlugin !=null){
    	    					// Call the method on the instance
    	    					hidePlugin.invoke(pluginRef);
    	    				}    				 
    	    			} catch (IllegalAccessException e) {
    	    				e.printStackTrace();
    	    			} catch (IllegalArgumentException e) {
    	    				e.printStackTrace();
    	    			} catch (InvocationTargetException e) {
    	    				e.printStackTrace();
    	    			}
    	    		} catch (NoSuchMethodException e) {
    	    			e.printStackTrace();
    	    		}
    	        	Log.d("call", "已隐藏了当前场景");
    	    	}
    	    	else{
    	    		Log.d("call", "pluginRef为null");
    	    	}

    			return false;

    		}
    		// All other keys keep their normal dispatch.
    		return super.dispatchKeyEvent(event);
    		
    	}
}
