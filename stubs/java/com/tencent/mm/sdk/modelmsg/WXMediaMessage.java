// Stand-in for the WeChat SDK's WXMediaMessage (a plain replacement in stubs/, not the real SDK).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

/**
 * Stand-in for the WeChat SDK's WXMediaMessage: a title, a description, a thumbnail (JPEG bytes)
 * and the media object (text, image or web page).
 */
public class WXMediaMessage implements Serializable {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void setThumbImage(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}

	public interface IMediaObject extends Serializable {
	}
}
