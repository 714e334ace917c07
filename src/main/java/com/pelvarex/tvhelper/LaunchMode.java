/*
 * Cordova plugin that lets page scripts reach HSPluginActivity: execute caches the hosting
 * activity on its first call, then matches the action name. "login", "loginState" and
 * "getVideoData" forward to the activity's reflective bridges and send the result as success,
 * while "show" and "hide" only log. Only the five known actions return true.
 */
package com.pelvarex.tvhelper;

import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class LaunchMode extends CordovaPlugin { 
	
    public HSPluginActivity activity=null;
    @Override  
    public boolean execute(String action, JSONArray args,CallbackContext callbackContext) throws JSONException{  
        System.out.println("in execute()");
        if(activity==null)
        {
            
            // The cast requires the plugin to run inside HSPluginActivity; any other activity
            // throws ClassCastException on the first call.
            activity=(HSPluginActivity)this.cordova.getActivity();
  
            Log.d("call", "当前的Activity是：" + activity.getClass().getSimpleName());
                     
        }

        
        if (action.equals("show")){ 
        	System.out.println("to show the side screen");
            
        }
        if (action.equals("hide")){  
        	System.out.println("to hide the side screen");
            
        }
        
        if (action.equals("login")){ 
        	System.out.println("调起电信登陆页面");
            if(activity != null){
            	int state = activity.login();
            	callbackContext.success(state);
            }
            else{
            	callbackContext.error("调用接口失败");
            }            
        }
        if (action.equals("loginState")){ 
        	Log.d("call", "获取宿主的登录状态");
            if(activity != null){
            	int state = activity.loginState();
            	// Example: with no host object the activity returns 0, and JavaScript receives 0
            	// as a success value rather than an error.
            	callbackContext.success(state);
            }
            else{
            	callbackContext.error("调用接口失败");
            }            
        }   
        if (action.equals("getVideoData")){ 
        	Log.d("call", "获取视频数据");
            if(activity != null){
            	String data = activity.getVideoData();
            	// data is null when the host call fails, and it is still sent through success.
            	callbackContext.success(data);
            }
            else{
            	callbackContext.error("调用接口失败");
            }            
        }
        
        // 未知的action返回false，由Cordova报告无效
        return action.equals("show") || action.equals("hide") || action.equals("login")
                || action.equals("loginState") || action.equals("getVideoData");
    }
    
    
     
}
