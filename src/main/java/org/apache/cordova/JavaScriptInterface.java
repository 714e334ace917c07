/*
 * Exposes one private SharedPreferences store, named by the caller, to JavaScript in a WebView.
 * get and set read and write single string values. getString rebuilds a JSON object from a fixed
 * set of keys on every call. The constructor opens the store and its editor once, and all three
 * methods share them.
 */
package org.apache.cordova;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

public class JavaScriptInterface {

	private SharedPreferences sp = null;
	private SharedPreferences.Editor editor = null;
	private Context context = null;
	private String share = null;

	/**
	 * share names the preferences file, opened in private mode. The editor is created once here
	 * and reused by every set call.
	 */
	public JavaScriptInterface(Context context, String share) {
		this.context = context;
		this.share = share;
		sp = context.getSharedPreferences(share, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	/**
	 * Returns null for an empty name or an absent key, so callers can tell a missing key from a
	 * stored empty string.
	 */
	@JavascriptInterface
	public String get(String name) {
		if (sp == null || name.equals("") || !sp.contains(name))
			return null;
		else
			return sp.getString(name, "");
	}

	/**
	 * An empty name is ignored. commit writes synchronously, so the value is stored before the
	 * call returns.
	 */
	@JavascriptInterface
	public void set(String name, String text) {
		if (sp == null || name.equals(""))
			return;
		else {
			editor.putString(name, text);
			editor.commit();
		}
	}

	/**
	 * These fields keep the last values read by readSharedPreferencesData. jsonString holds the
	 * last JSON built, and each rebuild overwrites it.
	 */
	private String itvid = "";
	private String status = "";
	private String programtype = "";
	private String programid = "";
	private String programname = "";
	private String programitem = "";
	private String timeshift = "";
	private String systemid = "";
	private String relTime = "";
	private String videoId = "";
	private String jsonStart = "{";
	private String jsonEnd = "}";
	public String jsonString = "";
    private String play_screen = "";
	/**
	 * Re-reads the store on every call, so the result reflects the latest set calls.
	 */
	@JavascriptInterface
	public String getString() {
		readSharedPreferencesData();
		return jsonString;
	}

	/**
	 * 读取SharedPreferences中的数据
	 */
	public void readSharedPreferencesData() {
		jsonString = "";
		jsonString += jsonStart;
		// Keys are appended in this fixed order, each as "key":"value" with the value JSON-escaped,
		// only when present; e.g. itvid "7" and play_screen "1" give {"itvid":"7","play_screen":"1"}.
		if (sp.contains("itvid")) {
			itvid = sp.getString("itvid", "");
			jsonString += "\"itvid\":" + JSONObject.quote(itvid) + ",";
		}
		if (sp.contains("status")) {
			status = sp.getString("status", "");
			jsonString += "\"status\":" + JSONObject.quote(status) + ",";
		}
		if (sp.contains("programtype")) {
			programtype = sp.getString("programtype", "");
			jsonString += "\"programtype\":" + JSONObject.quote(programtype) + ",";
		}
		if (sp.contains("programid")) {
			programid = sp.getString("programid", "");
			jsonString += "\"programid\":" + JSONObject.quote(programid) + ",";
		}
		if (sp.contains("programname")) {
			programname = sp.getString("programname", "");
			jsonString += "\"programname\":" + JSONObject.quote(programname) + ",";
		}
		if (sp.contains("programitem")) {
			programitem = sp.getString("programitem", "");
			jsonString += "\"programitem\":" + JSONObject.quote(programitem) + ",";
		}
		if (sp.contains("timeshift")) {
			timeshift = sp.getString("timeshift", "");
			jsonString += "\"timeshift\":" + JSONObject.quote(timeshift) + ",";
		}
		if (sp.contains("systemid")) {
			systemid = sp.getString("systemid", "");
			jsonString += "\"systemid\":" + JSONObject.quote(systemid) + ",";
		}
		if (sp.contains("relTime")) {
			relTime = sp.getString("relTime", "");
			jsonString += "\"relTime\":" + JSONObject.quote(relTime) + ",";
		}
		if (sp.contains("videoId")) {
			videoId = sp.getString("videoId", "");
			jsonString += "\"videoId\":" + JSONObject.quote(videoId) + ",";
		}
		if (sp.contains("play_screen")) {
			videoId = sp.getString("play_screen", "");
			jsonString += "\"play_screen\":" + JSONObject.quote(videoId);
		}
		// Drops the trailing comma left when play_screen is absent. For example, only itvid "7"
		// gives {"itvid":"7"}, and no keys at all give {}.
		if (jsonString.endsWith(","))
			jsonString = jsonString.substring(0, jsonString.length() - 1);

		jsonString += jsonEnd;
		// Logs the finished JSON at debug level.
		LOG.d("kaelen", "jsonString:" + jsonString);

	}
}
