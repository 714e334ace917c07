/*
 * Exposes native device actions to a Cordova web page through one plugin class: execute() finds a
 * public method named by the action through reflection and calls it with the JSON arguments plus
 * the callback. The actions cover reading the location, launching an installed app, scheduling a
 * one-shot alarm after the user picks a ringtone, opening a capture screen, sharing,
 * QQ/WeChat/Weibo login through their SDKs, checking whether an app is installed, vibrating, and
 * appending notifications to a file. Several flows have two steps: a method stores the callback in
 * a field and starts an activity or SDK call, and the answer is sent later from onActivityResult
 * or an SDK listener that reads that field. Login and share callbacks sit in public static fields,
 * so they are shared across instances and each new request replaces the previous one.
 */
package com.pelvarex.tvhelper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.pelvarex.scanner.decoding.CommonUtility;
import com.pelvarex.scanner.view.CaptureActivity;
import com.pelvarex.tvhelper.share.Constants;
import com.pelvarex.tvhelper.share.ShareUtil;
import com.pelvarex.tvhelper.wxapi.QQLogin;
import com.pelvarex.tvhelper.wxapi.WeiBoLogin;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HSPlugin extends CordovaPlugin{
	private static final String TAG = "AlarmActivity";
	
	/**
	 * Shared by BaseUiListener and BaseUiListenerTwo; getQQToken and the QQ login branch overwrite
	 * it, so only the latest QQ request is answered.
	 */
	public static CallbackContext qqCallbackContext = null;
	public static IUiListener loginListener = null;
	/**
	 * Created lazily by the QQ login branch of thirdPartLogin; while it is null, getQQToken
	 * answers with error code 1.
	 */
	public static Tencent mTencent = null;
	
	public static CallbackContext weixinCallbackContext = null;

	/**
	 * Built on the first Weibo login and reused for later ones.
	 */
	public static SsoHandler mSsoHandler = null;
	public static CallbackContext weiboCallbackContext = null;
	
	public static CallbackContext shareCallbackContext = null;
	
	private Button setTime;
	private AlarmManager alarmManager;
	Button setOver;
	Button setRing;
	/**
	 * lat, lng and alt hold the last fix written by updateWithNewLocation; isSuccess says whether
	 * they are valid, and getLocation resets it after every reply.
	 */
	private double lat = 0;
	private double lng = 0;
	private double alt = 0;
	private boolean isSuccess = false;
	private LocationManager locationManager = null;
	private String provider = "";
	private Location location = null;
	private PackageManager mPackageManager = null;
	private List<ResolveInfo> mAllApps = null;
	
	Calendar calendar = Calendar.getInstance(Locale.CHINESE);  
	/**
	 * Starts as the default alarm tone; setRingtone and the ringtone picker result replace it, and
	 * setAlarm sends it to the receiver as the "ringURI" extra.
	 */
	Uri ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
	private boolean isClockSuccess = true;
	/**
	 * myTime, myTitle and myRepeat are stored by setClock so onActivityResult can call setAlarm
	 * once the ringtone picker returns; myTime is a delay in seconds.
	 */
	private long myTime = 0l;
	private String myTitle = "";
	private int myRepeat = -1;
	private Context mContext = null;
	
	Handler cancelHandler = new Handler();
	private int cancelTime = 20000;
	private ShareUtil shareUtil = null;
	
    /**
     * Request codes that onActivityResult switches on; the ringtone picker uses the literal code
     * 1.
     */
    public final int SCANNER_REQUEST = 102;
    public final int CAPTURE_REQUEST = 101;
    /**
     * Callback for the capture and scanner screens, answered in onActivityResult.
     */
    private CallbackContext callbackContext;
    private QQLogin qqLogin = null;
    private IWXAPI api	= null;
    private Oauth2AccessToken mAccessToken = null;
    private AuthInfo mWeibo = null;
    private UserInfo mInfo = null;
    /**
     * QQ login response saved by BaseUiListener and later returned as the result by
     * BaseUiListenerTwo.
     */
    private JSONObject authData = null;
    
	/**
	 * Answers the stored QQ callback by requesting user info, whose completion returns authData.
	 * When the current token is null, mInfo from an earlier call is reused; if mInfo was never
	 * set, the callback gets no reply.
	 */
	public void getQQToken(CallbackContext callbackContext){
		qqCallbackContext = callbackContext;
		if(mTencent == null){
			new BaseUiListenerTwo().onError(new UiError(-1, "QQ未登陆", null));
			return;
		}
	    if(mTencent.getQQToken() != null){
	    	// Only the app id is logged; the token itself is replaced by asterisks.
	    	String info = "***," + mTencent.getQQToken().getAppId();
	    	Log.d("HSPlugin", "当前的token信息是：" + info);
	    	 
	    	mInfo = new UserInfo(cordova.getActivity(), mTencent.getQQToken());
	    }
	    if(mInfo != null){
			mInfo.getUserInfo(new BaseUiListenerTwo());
	    }
	}

	/**
	 * Listener for mTencent.login. A non-empty response is saved, its token is installed, and user
	 * info is requested; BaseUiListenerTwo then answers JavaScript. Errors reply {"err":"1"} and
	 * cancel replies {"err":"2"}.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			
			if (null != response){
				// The cast assumes the SDK delivers a JSONObject; any other type throws
				// ClassCastException.
				JSONObject jsonResponse = (JSONObject) response;
				if (null != jsonResponse && jsonResponse.length() != 0){
					authData = jsonResponse;
					initOpenidAndToken(jsonResponse);
					
					String info = "***," + mTencent.getQQToken().getAppId();
			    	Log.d("HSPlugin", "当前的token信息是：" + info);
					
					mInfo = new UserInfo(cordova.getActivity(), mTencent.getQQToken());
				    if(mInfo != null){
						mInfo.getUserInfo(new BaseUiListenerTwo());
				    }
				}
			}	
		}

		@Override
		public void onError(UiError e) {
			if(qqCallbackContext != null){
				JSONObject result = new JSONObject();
				try {
					result.put("err", "1");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				qqCallbackContext.error(result);
			}
		}

		@Override
		public void onCancel() {
			if(qqCallbackContext != null){
				JSONObject result = new JSONObject();
				try {
					result.put("err", "2");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				qqCallbackContext.error(result);
			}
		}
		
	}
	/**
	 * Copies access_token, expires_in and openid into mTencent only when all three are non-empty.
	 * A missing key throws JSONException, which is swallowed, and mTencent is left unchanged.
	 */
	public static void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch(Exception e) {
		}
	}
	/**
	 * Completion ignores the user-info response and replies with authData wrapped in a one-element
	 * JSON array sent as a string, for example [{"access_token":"..."}]. The error codes match
	 * BaseUiListener.
	 */
	private class BaseUiListenerTwo implements IUiListener {
		@Override
		public void onComplete(Object response) {
				
				JSONArray resultArr = new JSONArray();
				resultArr.put(authData);
				
				qqCallbackContext.success(resultArr.toString());
				
				Log.d("HSPlugin", "已返回QQ资料");
		}
		@Override
		public void onError(UiError e) {
			if(qqCallbackContext != null){
				JSONObject result = new JSONObject();
				try {
					result.put("err", "1");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				qqCallbackContext.error(result);
			}

		}
		@Override
		public void onCancel() {
			if(qqCallbackContext != null){
				JSONObject result = new JSONObject();
				try {
					result.put("err", "2");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				qqCallbackContext.error(result);
			}
		}
	}

	/**
	 * Fixed test actions: getInfo echoes its argument after a prefix, and getBigInfo returns a
	 * constant string.
	 */
	public void getInfo(String info, CallbackContext callbackContext) {
		callbackContext.success("getinfo......." + info);
	}

	public void getBigInfo(CallbackContext callbackContext) {
		callbackContext.success("big info.......");
	}
	
	// 获取地理位置信息
	public void getLocation(CallbackContext callbackContext) {
		Log.d("llpp","llpp--into-getLocation");
		String serviceName = Context.LOCATION_SERVICE;
		// Replies at once from the last known location. When there is none, a listener is
		// registered with a 2000 ms and 20 m minimum; its fix only fills the fields for a later
		// call, not this reply.
		locationManager = (LocationManager) cordova.getActivity().getSystemService(serviceName);
		// 查找服务信息
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE); // 高精度
		criteria.setAltitudeRequired(false); // 不要求海拔
		criteria.setBearingRequired(false); // 不要求方位
		criteria.setCostAllowed(false); // 不允许有花费
		criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗
		// 获取最佳服务对象
		provider = locationManager.getBestProvider(criteria, true);

		// 获取最近一次已知的位置
		location = provider == null ? null : locationManager.getLastKnownLocation(provider);
		// A null location here sets isSuccess false, so the reply below reports failure.
		updateWithNewLocation(location);
		// 没有已知位置时设置监听器，最小间隔2秒、20米
		if (location == null && provider != null) {
			locationManager.requestLocationUpdates(provider, 2000, 20, locationListener);
		}
		JSONObject result = new JSONObject();
		try {
			// Success returns {"longitude","latitude","altitude"} as numbers; failure returns
			// {"Error":"Location fail!"}. Both also show a toast.
			if (isSuccess) {
				result.put("longitude", lng);
				result.put("latitude", lat);
				result.put("altitude", alt);
				callbackContext.success(result);
				
				Toast.makeText(cordova.getActivity(), "经纬度是：(" + lng + "," + lat + ")", Toast.LENGTH_LONG).show();
			} else {
				result.put("Error", "Location fail!");
				callbackContext.error(result);
				
				Toast.makeText(cordova.getActivity(), "获取经纬度失败", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Resetting the flag means the next call must find a fix again rather than reuse this one.
		isSuccess = false;
	}

	// 监听器，监听位置改变状态
	private LocationListener locationListener = new LocationListener() {
		// 监听位置改变状态
		@Override
		public void onLocationChanged(Location location) {
			// Stores the first fix and then unregisters, so the listener delivers one update at
			// most.
			updateWithNewLocation(location);
			locationManager.removeUpdates(this);
		}

		// 位置提供器被关闭时，位置无效
		@Override
		public void onProviderDisabled(String provider) {
			// A disabled provider clears the flag but leaves the old coordinates in place.
			updateWithNewLocation(null);
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Always answers through success: the result is the passed string when a launcher app matched,
	 * or "No Found" otherwise.
	 */
	public void startThirdParty(String pagName, CallbackContext callbackContext){
		Log.d("llpp","llpp--into-startThirdParty");
		boolean isOpen = openApp(pagName);
		JSONObject result = new JSONObject();
		try {
			if(isOpen){
				result.put("result", pagName);
			}else{
				result.put("result", "No Found");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callbackContext.success(result);
	}
	
	/**
	 * time is seconds from now and repeat an integer, both as strings. Non-numeric input throws
	 * NumberFormatException, which execute reports as an execution error. Only repeat 0 opens the
	 * ringtone picker; the alarm itself is set later in onActivityResult.
	 */
	public void setClock(String time, String title, String repeat, CallbackContext callbackContext) {
		
		Log.d("llpp","llpp--into-setClock");
		myTime = Long.parseLong(time);
		myTitle = title;
		myRepeat = Integer.parseInt(repeat);
		
			// Fetched here so that setAlarm, which runs after the picker returns, has a manager to
			// use.
			alarmManager = (AlarmManager) (cordova.getActivity()
					.getSystemService(cordova.getActivity()
							.getApplicationContext().ALARM_SERVICE));
		
			JSONObject result = new JSONObject();
			// The true reply means the picker was opened, not that an alarm exists. Any other
			// repeat value replies false and sets nothing.
			if(myRepeat == 0){
				isClockSuccess = true;
				setRingtone();
			}else{
				isClockSuccess = false;
			}
	
		try {
			result.put("Result", isClockSuccess);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callbackContext.success(result);
	}

    /**
     * Stores the callback and opens CaptureActivity with both server strings; its "result" extra
     * comes back under CAPTURE_REQUEST.
     */
    public void startCapture(String posterSvr, String videoSvr, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
		Intent intent = new Intent(this.cordova.getActivity(), CaptureActivity.class);
		intent.putExtra("posterSvr", posterSvr);
		intent.putExtra("videoSvr", videoSvr);
        if(cordova != null) cordova.startActivityForResult(this, intent, CAPTURE_REQUEST);
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Log.d("HSPlugin", "调用了HSPlugin里的onActivityResult()函数");
		
		Activity activity = cordova.getActivity();

		// Any result other than OK, such as a cancelled ringtone picker, returns here, so no alarm
		// is set and no callback is answered.
		if (resultCode != activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
		// Ringtone picker result: the chosen tone becomes the system default alarm tone and
		// ringUri, and the alarm is then scheduled with the values saved by setClock. setClock has
		// already replied, so isClockSuccess changes nothing on the JavaScript side.
		case 1:
			{
				
				Log.d("HSPlugin", "接收到铃声设置返回");
				Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				// 返回对象为空，无效设置
				if (pickedUri == null) {
					break;
				}
				Log.i(TAG, pickedUri.toString());
				RingtoneManager.setActualDefaultRingtoneUri(activity,  
					RingtoneManager.TYPE_ALARM, pickedUri);
				ringUri = pickedUri;
				// Only logs the tone's title and columns.
				getName(RingtoneManager.TYPE_ALARM);
			
				isClockSuccess = setAlarm(myTime, myTitle, myRepeat);
				
				break;
			}
		// Capture and scanner results are both delivered through the single callbackContext field,
		// so starting one flow replaces the other's callback.
		case CAPTURE_REQUEST:
				String captureResult = data.getExtras().getString("result");
				callbackContext.success(captureResult);
				break;
		case SCANNER_REQUEST:
				Log.d("HSPlugin", "接收到扫码返回");
				String scanResult = data.getExtras().getString("result");
				callbackContext.success(scanResult);
				break;
		default:
			break;
		}
	}
	
	public void share(final JSONArray args, final CallbackContext callbackContext){
		
		// This method never answers the callback itself; the callback is left in the static field.
		shareCallbackContext = callbackContext;
		Log.d("HSPlugin", "shareCallbackContext是：" + shareCallbackContext);
		
		// The cast assumes the host activity is a CordovaActivity; a different activity type
		// throws ClassCastException.
		final CordovaActivity context = (CordovaActivity) cordova.getActivity();
		
		if(context != null){
			Log.d("call", "获取context成功");
		}else{
			Log.d("call", "获取context失败");
		}
		
		if(context != null){
			// ShareUtil is created and called on the UI thread with the whole argument array.
			context.runOnUiThread(new Runnable() {
				public void run() {
					shareUtil = new ShareUtil(context);
					shareUtil.share(args);
					Log.d("call","调用分享成功");
				}
			});
		}
	}
	
	/**
	 * 第三方登陆：qq、wx（微信）、wb（微博）
	 */
	public void thirdPartLogin(String logintype, CallbackContext callbackContext)
	{
		Log.d("HSPlugin", "进入第三方登陆");
		// Only "qq", "wx" and "wb" are handled; any other type does nothing and the callback is
		// never answered.
		if(logintype.equals("qq")){
			//qq登陆
			qqCallbackContext = callbackContext;
			Log.d("HSPlugin", "进入第qq登陆");
			if(mTencent == null){
				mTencent = Tencent.createInstance(Constants.appID,  
				cordova.getActivity().getApplicationContext());  
			}
			if(loginListener == null){
				Log.d("HSPlugin", "初始化了loginListener");
				loginListener = new BaseUiListener();
			}
			// A valid session is logged out first so that login always runs and BaseUiListener
			// receives fresh authData.
			if (!mTencent.isSessionValid()) {  
				Log.d("HSPlugin", "QQ未登陆");
				/**  
				* 如果session无效，就登陆。  
				*/  
				int state = mTencent.login(cordova.getActivity(), "all",  
				loginListener);  
				Log.d("HSPlugin", "qq登录状态是：" + state);
								
			} else {  
				Log.d("HSPlugin", "QQ已登陆");
				/**  
				* 如果session有效，先退出qq登陆再重新登录  
				*/  
				mTencent.logout(cordova.getActivity());  
				Log.d("HSPlugin", "已退出QQ登陆，即将重新登录");
				
				int state = mTencent.login(cordova.getActivity(), "all",  
				loginListener);  
				Log.d("HSPlugin", "qq重新登录状态是：" + state);
			}			
		}else if(logintype.equals("wx")){
			//微信登陆
			weixinCallbackContext = callbackContext;
			Log.d("HSPlugin", "进入第微信登陆");
			
			// The WeChat API object is created once but registered on every call. The login result
			// is not delivered here; the callback waits in weixinCallbackContext. If WeChat is
			// missing, only a log line is written.
			if(api == null){
				api	= WXAPIFactory.createWXAPI(cordova.getActivity(), Constants.APP_ID, false);
			}
			
			api.registerApp(Constants.APP_ID);
			
			boolean isInstalled = api.isWXAppInstalled();
			if(isInstalled){
				Log.d("HSPlugin", "微信已安装");
				
				SendAuth.Req req = new SendAuth.Req(); 
	            req.scope = "snsapi_userinfo";  
	            req.state = "wechat_sdk_demo"; 
	            boolean isSuccess = api.sendReq(req);
	            Log.d("HSPlugin", "微信登陆状态是：" + isSuccess);
			}else{
				Log.d("HSPlugin", "微信已未安装");
			}
					
		}else if(logintype.equals("wb")){
			Log.d("HSPlugin", "进入第微博登陆");
			//微博登陆
			weiboCallbackContext = callbackContext;
			// AuthInfo and SsoHandler are built once and reused; the authorize result goes to a
			// new WeiBoLogin, and the callback stays in weiboCallbackContext.
			if(mWeibo == null){
				mWeibo = new AuthInfo(cordova.getActivity(), Constants.APP_KEY, "http://login.example/afterlogin.do", 
						Constants.SCOPE);
			}
			// 创建微博实例
	        
	        if(mSsoHandler == null){
	        	mSsoHandler = new SsoHandler(cordova.getActivity(), mWeibo);
	        }
	        // 当 SSO 授权 Activity 退出时，进行回调到成功函数。
	        mSsoHandler.authorize(new WeiBoLogin(cordova.getActivity()));
	        Log.d("HSPlugin", "已发起了微博授权请求");
		}
	}
	
	/**
	 * 检测第三方APP是否安装（参数apk表示包名列表：微信"com.tencent.mm"；微博："com.sina.weibo"；qq:"com.tencent.mobileqq"）
	 */
	public boolean isAppExist(String apk, CallbackContext callbackContext)
	{
		// Maps "qq", "wx" and "wb" to package names. Any other value leaves desPackage null, so no
		// package matches and the reply is an error. Replies are JSON text strings:
		// {"success":"0"} when found, {"err":"1"} otherwise. execute ignores the boolean return
		// value.
		Log.d("HSPlugin", "调用了isAppExist()函数");
		final PackageManager pm = cordova.getActivity().getPackageManager(); 
		final List<PackageInfo> infoList = pm.getInstalledPackages(0);  
		
		String desPackage = null;
		if(apk != null){
			if(apk.equals("qq")){
				desPackage = "com.tencent.mobileqq";
			}else if(apk.equals("wx")){
				desPackage = "com.tencent.mm";
			}else if(apk.equals("wb")){
				desPackage = "com.sina.weibo";
			}
		}
		
		for (PackageInfo info : infoList) 
		{  		
			Log.d("HSPlugin", "包名：" + info.packageName);
  			
  			if(info.packageName.equals(desPackage)){
  				Log.d("HSPlugin", "已找到要找的包名：" + desPackage);
  				
  				JSONObject result = new JSONObject();
			    try {
			      result.put("success", "0");
			      callbackContext.success(result.toString());
			    } catch (JSONException e) {
			      e.printStackTrace();
			    }
  				
   				return true;
  			} 
		}
		
		JSONObject result = new JSONObject();
	    try {
	      result.put("err", "1");
	      callbackContext.error(result.toString());
	    } catch (JSONException e) {
	      e.printStackTrace();
	    }
		
		return false;
	}
	 
	public void showVibration(CallbackContext callbackContext){
		Log.d("HSPlugin", "调用了showVibration函数");
		// Passes 300 to VibrateHelper and never answers the callback.
		VibrateHelper.Vibrate(cordova.getActivity(), 300);
	}

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		JSONObject json = new JSONObject();
		
		try{
			// Parameter types come from each argument's runtime class, for example ["abc"] gives
			// (String, CallbackContext). getMethod needs an exact match among public methods, so
			// private helpers cannot be called, and a numeric argument (Integer) finds no method
			// even though values are later passed as strings.
			Class[] acls = new Class[args.length() + 1];

			for (int i = 0, j = args.length(); i < j; i++) {
				
				// For share, every slot is typed JSONArray and gets the whole array, so
				// share(JSONArray, CallbackContext) matches only when exactly one argument is
				// sent.
				if(action.equals("share")){ //判定是否是分享中的details数组，如果是，类型就是JSONArray
					acls[i] = JSONArray.class;
				}else{
					acls[i] = args.get(i).getClass(); //获得参数的类型
				}
			}

			acls[acls.length - 1] = callbackContext.getClass();

			Method method = this.getClass().getMethod(action, acls);
			
			Object[] strings = new Object[args.length() + 1];

			for (int i = 0, k = args.length(); i < k; i++) {
				if(action.equals("share")){ //分享时传入整个数组
					strings[i] = args;
				}else{
					strings[i] = args.getString(i);
				}
				Log.d("call", "第" + i +"个参数是：" + strings[i]);
			}

			strings[strings.length - 1] = callbackContext;

			method.invoke(this, strings);

		} catch (NoSuchMethodException e) {
			json.put("error", action + "函数未定义或参数数量不正确");
			callbackContext.error(json);
			e.printStackTrace();

		} catch (InvocationTargetException e) {
			json.put("error", action + "函数执行出错");
			callbackContext.error(json);
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// Always returns true, so Cordova never treats an action as unknown; lookup and execution
		// errors are reported through the callback. IllegalAccessException is only logged.
		return true;
	}

	/**** private function ****/

	// 更新Location信息
	private void updateWithNewLocation(Location mylocation) {
		// Sets the shared fields that getLocation reads; a null location clears only the success
		// flag.
		if (mylocation != null) {
			isSuccess = true;
			lat = mylocation.getLatitude();
			lng = mylocation.getLongitude();
			alt = mylocation.getAltitude();

		} else {
			isSuccess = false;
		}
	}

	private Boolean openApp(final String tempStr) {

		Log.d("llpp", "llpp--openApp--001");

		// Lists every launcher activity sorted by display label and starts the first one whose
		// package name contains the given text. For example, a short fragment matching several
		// packages launches whichever comes first alphabetically by label.
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		mPackageManager = cordova.getActivity()
				.getApplicationContext().getPackageManager();
		mAllApps = mPackageManager.queryIntentActivities(mainIntent, 0);

		Collections.sort(mAllApps, new ResolveInfo.DisplayNameComparator(
				mPackageManager));

		for (ResolveInfo res : mAllApps) {

		String pkg = res.activityInfo.packageName;
	    String cls = res.activityInfo.name;

	    if (pkg.contains(tempStr)) {
	      ComponentName componet = new ComponentName(pkg, cls);
	      Intent intent = new Intent();
	      intent.setComponent(componet);
		  // Needed because the start uses an explicit component from a package outside this app.
		  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  cordova.getActivity().startActivity(intent);
			  
		  Log.d("llpp","llpp--openApp--007");
			return true;
	    }

	  }
	  return false;
	  }

	/**
	 * Sends a "MY_CLOCK" broadcast to AlarmBroadcastReceiver with the title and ring URI. Request
	 * code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a new alarm replaces a pending
	 * one. It relies on setClock having set alarmManager.
	 */
	private boolean setAlarm(long setTime, String title, int repeat) {
		// 开始发送广播
		Intent intent = new Intent("MY_CLOCK");
		// 设置Receiver
		intent.setClass(cordova.getActivity(), AlarmBroadcastReceiver.class);
		// 传入要传递的信息
		intent.putExtra("msg", title);
		intent.putExtra("ringURI", ringUri.toString());
		Log.d(TAG, ringUri.toString());
		// 设置PendingIntet
		PendingIntent pendingIntent = PendingIntent.getBroadcast(cordova
				.getActivity().getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mContext = cordova.getActivity().getApplicationContext();
		// Only one-shot alarms are set: the trigger time is now plus setTime seconds, so 60 gives
		// one minute ahead on the wall clock, waking the device. Any other repeat value returns
		// false.
		if (repeat == 0) {
			// 设置RTC_WAKEUP模式，唤醒手机
			long mtime = System.currentTimeMillis() + setTime * 1000;
			alarmManager.set(AlarmManager.RTC_WAKEUP, mtime, pendingIntent);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Opens the picker of every tone type with the current default alarm tone preselected; that
	 * tone also seeds ringUri. Request code 1 routes the result to the first case in
	 * onActivityResult.
	 */
	private void setRingtone() {
		Intent intent = new Intent();
		intent.setAction(RingtoneManager.ACTION_RINGTONE_PICKER);
		/** 是否显示“默认”项 */
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
		/** 设置对话框标题 */
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "设置闹玲铃声");
		/** 设置类型，所有铃声 */
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
				RingtoneManager.TYPE_ALL);
		/** Which ringtone to be currently selected(在加载时默认选择的铃声) */
		Uri pickedUri = RingtoneManager.getActualDefaultRingtoneUri(
				cordova.getActivity(), RingtoneManager.TYPE_ALARM);
		if (pickedUri != null) {
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
					pickedUri);
			ringUri = pickedUri;
		}

		if (cordova != null)
			cordova.startActivityForResult(this, intent, 1);

	}

	/**
	 * Looks up the default tone of the given type, queries its TITLE column, and logs the title
	 * and all column names; nothing is returned.
	 */
	private void getName(int type) {
		Uri pickedUri = RingtoneManager.getActualDefaultRingtoneUri(
				cordova.getActivity(), type);
		Log.i(TAG, pickedUri.toString());

		Cursor cursor = cordova.getActivity().getContentResolver().query(pickedUri,
				new String[] { MediaStore.Audio.Media.TITLE }, null, null,
				null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String ring_name = cursor.getString(0);
				Log.i(TAG, ring_name);

				//获取到的所有可用字段名称  
				String[] cs = cursor.getColumnNames();  
				for (String string : cs) {
					Log.i(TAG, string);
				}
			}
			cursor.close();
		}

	}
	
	// 添加主推送
	public void addNotify(String jasonStr, CallbackContext callbackContext) {
		// Appends the JSON string to the list kept at pelvarex/notification.obj on external
		// storage, creating the folder first. It rewrites the whole list each time, keeps
		// duplicates, and never answers the callback.
		File notificationFile = new File(Environment.
				getExternalStorageDirectory() + "/pelvarex/notification.obj");
		notificationFile.getParentFile().mkdirs();
		List<String> list = CommonUtility
				.getInstance().readNotifications(notificationFile.getPath());
		
		// A null read result starts a new list, so the first call creates the file.
		if (list == null) {
			list = new ArrayList<String>();
		}
		
		list.add(jasonStr);
		CommonUtility.getInstance()
				.WriteNotifications(notificationFile.getPath(), list);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		String jsonStr = intent.getStringExtra("jsonStr");
		// Only an intent without a "jsonStr" extra replaces the activity's current intent; one
		// that carries it leaves the current intent in place.
		if(jsonStr == null) {
			cordova.getActivity().setIntent(intent);
		}
	}
}
