/*
 * Turns the share call's JSON arguments into public fields, one per key of the first array
 * element, which ShareUtil then reads. An instance can be reused; every successful parse rewrites
 * all nine fields.
 */
package com.pelvarex.tvhelper.share.util;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the share details, the first element of the share arguments, into the fields that
 * ShareUtil reads. A key that is missing leaves its field at the default (-1 or null).
 */
public class JSONParser
{
	public int platformType = -1;
	public int contentType = -1;
	public String contentString = null;
	public String linkImgUrl = null;
	public String title = null;
	public String description = null;
	public String qzText = null;
	public String qzLink = null;
	public String qzImgUrl = null;

	public void parse(JSONArray arr)
	{
		try
		{
			// If the first element is missing or is not an object, JSONException is thrown here
			// and every field keeps the value it had before the call.
			JSONObject details = arr.getJSONObject(0);
			// optInt also reads numeric strings; a value it can't read as a number gives -1.
			platformType = details.optInt("platformType", -1);
			contentType = details.optInt("contentType", -1);
			contentString = details.optString("contentString", null);
			linkImgUrl = details.optString("linkImgUrl", null);
			title = details.optString("title", null);
			description = details.optString("description", null);
			qzText = details.optString("qzText", null);
			qzLink = details.optString("qzLink", null);
			qzImgUrl = details.optString("qzImgUrl", null);
		}
		catch (JSONException e)
		{
			Log.d("wwwww", "分享参数解析失败：" + e.getMessage());
		}
	}
}
