/*
 * Runs as an IntentService whose onHandleIntent loops indefinitely. Once a minute it reads stored
 * notification JSON strings from pelvarex/notification.obj on external storage through
 * CommonUtility, shows those that are due, and writes the remaining list back to the same file.
 * showNotifacation decides for each entry whether to post it now, keep it for a later pass, or
 * drop it, and builds a status-bar notification that opens MainActivity with the entry's raw JSON.
 * getHttpClient and getJSONObjectByGet fetch a JSON object with an HTTP GET to urlStr, though
 * onHandleIntent does not call them.
 */
package com.pelvarex.notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.pelvarex.scanner.decoding.CommonUtility;
import com.pelvarex.tvhelper.MainActivity;
import com.pelvarex.tvhelper.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass that periodically shows stored
 * notifications on a separate handler thread.
 */
public class NotificationService extends IntentService {

    private URL url = null;
    private String[] para = null;
    private String urlStr = "http://192.168.8.15:5235";
    private HttpURLConnection conn = null;
    private String line = null;
    private StringBuffer jasonStr = new StringBuffer();
    private BufferedReader br = null;
    private JSONObject jsonObjet = null;
    private int notificationId = 0;
    private String sample1 = "{\n"
            + " \"message\":[\n"
            + "        {\"ID\":\"123456\",\" category\":\"1\",\"title\":\"message title\",“text”:”message text”},\n"
            + "        {\"ID\":\"123457\",\" category\":\"1\",\"title\":\"message title\",“text”:”message text”},\n"
            + "        {\"ID\":\"123458\",\" category\":\"1\",\"title\":\"message title\",“text”:”message text”},\n"
            + "        ]\n" + "}\n";

    private String sample =
            "{\"id\":\"2224668\",\"type\":\"1\",\"title\":\"最后的巫师猎人\",\"secondTitle\":\"6号厅  21:05开播了，点击进入精彩互动\",\"isShowRed\":\"1\",\"userId\":\"null\",\"isDel\":\"1\",\"content\":\"2193168\",\"appid\":\"YOUR_APP_ID\",\"sendTime\":\"2016-01-20 21:05:00\"}\n";

    /**
     * IntentService uses this name for the worker thread that runs onHandleIntent.
     */
    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only InterruptedException is caught at this level. The sleep at the end limits the file
        // scan to one pass per minute.
        while (true) {
            try {
                File notification = new File(Environment.getExternalStorageDirectory() +
                        "/pelvarex/notification.obj");

                // A null list skips the scan, but that null is still passed to WriteNotifications
                // below.
                List<String> jsonArray = CommonUtility.getInstance().readNotifications(notification.getPath());
                if (jsonArray != null ) {
                    // iterator removal avoids ConcurrentModificationException
                    for (Iterator<String> iterator = jsonArray.iterator(); iterator.hasNext(); ) {
                        String jsonTmp = iterator.next();
                        JSONObject jsonObject = null;
                        try{
                            jsonObject = new JSONObject(jsonTmp);
                        }catch (JSONException e){
                            e.printStackTrace();
                            // An entry that does not parse is removed, so it is not parsed again
                            // on the next pass.
                            iterator.remove();
                            continue;
                        }


                        if (jsonObject != null) {
                            boolean ret = showNotifacation(jsonObject, jsonTmp, jsonArray);
                            if(ret){
                                // Posted and overdue entries are removed. Later entries remain
                                // for a later pass.
                                iterator.remove();
                            }

                        }
                    }
                }
                // Writing back the pruned list makes the removals last. Entries still pending keep
                // their original JSON text.
                CommonUtility.getInstance().WriteNotifications(notification.getPath(), jsonArray);
                Thread.sleep(60 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns true when a notification was posted or its sendTime has passed. A missing title,
     * secondTitle, id or sendTime returns false.
     */
    protected boolean showNotifacation(JSONObject object, String jsonStr, List<String> array) {
        int icon = R.drawable.icon;
        String timStr = null;
        int id = 0;
        String title;
        String mesgae;
        try {
            // The id is also the notification id and the PendingIntent request code, so two
            // entries with the same id replace each other's notification.
            id = object.getInt("id");
            title = object.getString("title");
            String fullTitle = object.getString("title") + object.getString("secondTitle");
            mesgae = object.getString("secondTitle");
            timStr = object.getString("sendTime");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // The pattern is parsed in the device's default time zone. A sendTime in any other shape
        // returns false, which leaves the entry in the list to fail again on every pass.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date noticeTime;
        try {
            noticeTime = sf.parse(timStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        long currTime = System.currentTimeMillis();
        long mesageTime = noticeTime.getTime();
        //time limited
        if ((mesageTime - currTime) > 2 * 60 * 1000) {
            return false;
        } else if ((mesageTime - currTime) < 0) {
            return true;
        }

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        CharSequence tickerText = "视动无限信息";
        Notification notification = new Notification(icon, tickerText, currTime);
        Context context = getApplicationContext();
        CharSequence contentTitle = title;
        CharSequence contentText = mesgae;
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // The whole JSON string goes in the jsonStr extra, so the intent that starts MainActivity
        // carries the tapped entry.
        notificationIntent.putExtra("jsonStr", jsonStr);
        // The id as request code keeps the PendingIntents of different entries apart.
        // FLAG_UPDATE_CURRENT replaces the extras when the same id is posted again.
        PendingIntent contentIntent = PendingIntent.getActivity(this, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        // Plain assignment makes auto-cancel the only flag, so tapping dismisses the notification.
        // DEFAULT_ALL turns on the default sound, vibration and lights.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;
        mNotificationManager.notify(id, notification);
        return true;
    }

    /**
     * Builds a new client on every call with 20 s connect and read timeouts, an 8192-byte socket
     * buffer and redirect following. The caller shuts down its connection manager.
     */
    public HttpClient getHttpClient() {
        HttpParams mHttpParams = new BasicHttpParams(); // 设置连接超时和 Socket 超时
        HttpConnectionParams.setConnectionTimeout(mHttpParams, 20000);
        HttpConnectionParams.setSoTimeout(mHttpParams, 20000);
        HttpConnectionParams.setSocketBufferSize(mHttpParams, 8192);
        HttpClientParams.setRedirecting(mHttpParams, true);
        HttpClient mHttpClient = new DefaultHttpClient(mHttpParams);
        return mHttpClient;
    }

    /**
     * Returns null when urlStr is empty, the request throws, the status is not 200, there is no
     * entity, or the body does not parse as a JSON object; otherwise it returns the parsed body.
     * The client's connection manager is shut down both when no response arrives and at the normal
     * end.
     */
    public JSONObject getJSONObjectByGet() {
        JSONObject jsonObject = null;
        if ("".equals(urlStr) || urlStr == null) {
            return null;
        }
        HttpClient httpClient = getHttpClient();
        StringBuilder uriBuilder = new StringBuilder(urlStr);
        StringBuilder stringBuilder = new StringBuilder();
        HttpGet httpGet = new HttpGet(uriBuilder.toString());
        HttpResponse httpResponse = null;
        HttpEntity httpEntity = null;
        try {
            httpResponse = httpClient.execute(httpGet);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (httpResponse == null) {
            httpClient.getConnectionManager().shutdown();
            return null;
        }
        int statusCode = httpResponse.getStatusLine().getStatusCode();
        if (statusCode == HttpStatus.SC_OK) {
            httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
                // try-with-resources closes the reader, and with it the entity's content stream,
                // even when parsing fails.
                try (BufferedReader bReader = new BufferedReader(new InputStreamReader(
                            httpEntity.getContent(), "UTF-8"), 8192)) {
                    String line = null;
                    while ((line = bReader.readLine()) != null) {
                        // readLine strips line endings, so a newline is appended to each line. The
                        // JSON parser treats it as whitespace.
                        stringBuilder.append(line + "\n");
                    }

                    jsonObject = new JSONObject(stringBuilder.toString());
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
        httpClient.getConnectionManager().shutdown();
        return jsonObject;
    }

}
