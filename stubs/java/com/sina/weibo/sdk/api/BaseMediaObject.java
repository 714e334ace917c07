// Stand-in for the Weibo SDK's BaseMediaObject (a plain replacement in stubs/, not the real SDK).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

/**
 * Stand-in for the Weibo SDK's BaseMediaObject: what a shared Weibo object has in common, a link,
 * an id, a title, a description and a thumbnail (JPEG bytes). It travels in an Intent as part of
 * a Serializable request (see IWeiboShareAPI).
 */
public abstract class BaseMediaObject implements Serializable {
	public String actionUrl;
	public String identify;
	public String title;
	public String description;
	public byte[] thumbData;

	public void setThumbImage(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}
}
