/*
 * Exposes the Baidu location SDK to Cordova JavaScript through two actions: getCurrentPosition
 * makes a fresh LocationClient on the UI thread and starts a single location request, and stopLbs
 * stops the current client. The result arrives later on MyLocationListener, which sends it as a
 * JSON string through the callbackContext field, then stops the client and clears it.
 * locationClient, mListener, jsonObj and callbackContext are shared fields, so each new request
 * replaces the client and callback of the one before it. onDestroy stops a client that is still
 * started.
 */
package cn.vallatia.lbs;

import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WHLocal extends CordovaPlugin {
    private static final String CURRENT_POSITION = "getCurrentPosition";
    private static final String DEFAULT_ERROR_MESSAGE = "服务端定位失败";
    private static final String STOP_LBS = "stopLbs";
    public LocationClient locationClient = null;
    public BDLocationListener mListener;
    public JSONObject jsonObj = new JSONObject();
    public CallbackContext callbackContext;
    /**
     * Maps BDLocation locType codes to the text sent in the "message" field. Entries cover result
     * kinds as well as failures, so a message is sent with every fix, and any code not listed
     * falls back to DEFAULT_ERROR_MESSAGE.
     */
    private static final Map<Integer, String> ERROR_MESSAGE_MAP = new HashMap<Integer, String>();
    
    static {
        ERROR_MESSAGE_MAP.put(61, "GPS定位结果");
        ERROR_MESSAGE_MAP.put(62,
                "扫描整合定位依据失败。此时定位结果无效");
        ERROR_MESSAGE_MAP.put(63,
                "网络异常，没有成功向服务器发起请求。此时定位结果无效");
        ERROR_MESSAGE_MAP.put(65, "定位缓存的结果");
        ERROR_MESSAGE_MAP.put(66,
                "离线定位结果。通过requestOfflineLocaiton调用时对应的返回结果");
        ERROR_MESSAGE_MAP.put(67, "离线定位失败。通过requestOfflineLocaiton调用时对应的返回结果");
        ERROR_MESSAGE_MAP.put(68,
                "网络连接失败时，查找本地离线定位时对应的返回结果。");
        ERROR_MESSAGE_MAP.put(161, "表示网络定位结果");

    }

    /**
     * Never returns null. For example, type 62 gives its mapped text, while an unmapped type such
     * as 167 gives DEFAULT_ERROR_MESSAGE.
     */
    public String getErrorMessage(int type) {
        String errMsg = ERROR_MESSAGE_MAP.get(type);

        if (errMsg == null) {
            errMsg = DEFAULT_ERROR_MESSAGE;
        }

        return errMsg;
    }

    /**
     * Returning true tells Cordova the action was handled, and any other action name returns
     * false. For stopLbs, success(200) is sent only when a client exists, and stop does not null
     * the field.
     */
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext)
            throws JSONException {
        if (CURRENT_POSITION.equals(action)) {
            getCurrentPosition(callbackContext);
        } else if (STOP_LBS.equals(action)) {
            if (locationClient != null) {
                locationClient.stop();
                callbackContext.success(200);
            }
        } else {
            return false;
        }
        return true;
    }


    private void getCurrentPosition(final CallbackContext callbackContext) {
        // Kept in a field because MyLocationListener answers through this field, not the
        // parameter. A second call before the first fix arrives overwrites it, so only the newest
        // caller is answered.
        this.callbackContext = callbackContext;
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // An earlier request's client still running is stopped before it is replaced.
                if (locationClient != null) {
                    locationClient.stop();
                }
                locationClient = new LocationClient(cordova.getActivity());
                mListener = new MyLocationListener();
                locationClient.registerLocationListener(mListener);

                //定位参数设置
                LocationClientOption option = new LocationClientOption();
                option.setOpenGps(true);//设置是否打开gps
                option.setCoorType("bd09ll");//设置定位结果类型
                option.setProdName("BaiduLoc");//设置定位sdk的标识
                option.disableCache(true);//禁用启用缓存定位
                option.setAddrType("all"); //设置地址信息，仅设置为“all”时有地址信息，默认无地址信息
                locationClient.setLocOption(option);// 使用LocationClientOption为LocationClient配置，必须在location前设置

                locationClient.start();
                //定位SDK通过调用LocationClient.start()方法启动定位SDK，定位结果将以广播的形式返回。为了更好地使用定位SDK，
                //定位SDK提供了若干参数请开发者根据需求配置。其次，在请求扫描整合定位依据的过程中会访问网络，
                //此过程较为耗时，所以将定位结果回调与定位结果获取分离。

                //该方法为开始定位SDK的一次定位
                locationClient.requestLocation();
            }
        });
    }

    /**
     * Answers the pending request with latitude, longitude, city, message and addr. A null
     * location is ignored and the request stays unanswered. jsonObj is one shared object reused
     * for every fix, so its keys are overwritten each time rather than rebuilt, and
     * JSONObject.wrap turns a null city or address into JSONObject.NULL.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            if (location != null) {
                try {
                    jsonObj.put("latitude", location.getLatitude());
                    jsonObj.put("longitude", location.getLongitude());
                    jsonObj.put("city", JSONObject.wrap(location.getCity()));
                    //通过错误类型获取相应错误信息
                    int errType = location.getLocType();
                    String errMsg = getErrorMessage(errType);
                    jsonObj.put("message", errMsg);
                    jsonObj.put("addr", JSONObject.wrap(location.getAddrStr()));
                    Log.e("LOCAL", "run: " + jsonObj.toString());
                    //回调数据
                    callbackContext.success(jsonObj.toString());

                    //获取结果后停止定位
                    if (locationClient != null) {
                        // Stopping after the first fix makes each getCurrentPosition a one-shot
                        // request. Nulling the field makes later stopLbs and onDestroy calls see
                        // no active client.
                        Log.e("LOCAL", "定位停止！！！！！！");
                        locationClient.stop();
                        locationClient = null;
                    }
                } catch (JSONException e) {
                    // Reached only if a put fails. The exception text is sent as the error, and
                    // the stop step above is skipped.
                    callbackContext.error(e.getMessage());
                }
            }
        }

        /**
         * Left empty, so POI results are not reported to JavaScript.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }

    }

    //销毁时判断定位是否关闭  不关闭则停止定位
    @Override
    public void onDestroy() {
        // The isStarted check means a client that exists but is already stopped, for example by
        // stopLbs, which keeps the field set, is neither stopped again nor cleared here.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
            locationClient = null;
        }
        super.onDestroy();
    }
}
