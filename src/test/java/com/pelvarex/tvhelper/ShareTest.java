/*
 * Drives HSPlugin's share action over platforms 0 to 4 (WeChat scene 0, WeChat scene 1, Weibo, QQ,
 * QZone) and content types 2 to 4 (text, link, image). Before each test a local HTTP server
 * answers every path with one 200x120 PNG, and the WeChat and Weibo packages are made to look
 * installed. Each share's outgoing intent is awaited and summed up by what(). For Weibo, QQ and
 * QZone an answer is then fed back and the text of the callback's result is checked.
 */
package com.pelvarex.tvhelper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** share([details]) through HSPlugin to WeChat, Weibo, QQ and QZone, images served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends PluginCase {
	private static final String PAGE = "http://example.com/page";
	private HttpServer server;
	private String url;

	@Before
	public void serveImages() throws Exception {
		// A blank 200x120 image; that size recurs in every "image 200x120" expectation, which
		// shows the image was downloaded and decoded, not just passed along.
		BufferedImage image = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		// Port 0 lets the system pick a free port; url is then built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The same PNG goes out for every path, so q.png and thumb.gif are PNG data too and only
		// their names differ.
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// The share paths for these apps find them installed.
		install("com.tencent.mm");
		install("com.sina.weibo");
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private List<PluginResult> share(int platform, int content, String contentString, String linkImg) throws Exception {
		// One JSONObject argument. contentString is the main content and linkImgUrl the link's
		// thumbnail. title and description show up in Weibo's image post and QQ's link summary.
		// The qz fields feed QZone whatever the content type.
		return call("share", new JSONObject().put("platformType", platform).put("contentType", content)
				.put("contentString", contentString).put("linkImgUrl", linkImg).put("title", "T")
				.put("description", "D").put("qzText", "Q").put("qzLink", PAGE).put("qzImgUrl", url + "q.png"));
	}

	@Test
	public void shareSendsTextLinkAndImageToEachPlatformAndAnswersTheOutcome() throws Exception {
		// Indexed by c. The content type sent is c + 2, so text is 2, link is 3 and image is 4.
		String[] contents = {"hello", PAGE, url + "a.png"};
		String[] outcomes = {"ok {\"success\":\"0\"}", "error {\"err\":\"1\"}", "error {\"err\":\"2\"}"};
		// Rows are platforms, columns are contents. QQ text goes out as type 1 with the text as
		// both target URL and summary and no image. QZone sends the same qz fields for all three
		// contents.
		String[][] expected = {
				{"wx 0 text hello", "wx 0 link " + PAGE + " thumb", "wx 0 image 200x120"},
				{"wx 1 text hello", "wx 1 link " + PAGE + " thumb", "wx 1 image 200x120"},
				{"wb text hello", "wb link " + PAGE + " thumb", "wb T image 200x120"},
				{"qq 1 hello hello null", "qq 1 " + PAGE + " D " + url + "a.png", "qq 5 image 200x120"},
				{"qzone Q " + PAGE + " image 200x120", "qzone Q " + PAGE + " image 200x120", "qzone Q " + PAGE + " image 200x120"}};
		for (int platform = 0; platform <= 4; platform++) {
			for (int c = 0; c < 3; c++) {
				List<PluginResult> results = share(platform, c + 2, contents[c], url + "a.png");
				IntentForResult sent = awaitStartedForResult();
				assertEquals(expected[platform][c], what(sent.intent));
				// Platforms 0 and 1 get no answer, so their results are never checked.
				if (platform >= 2) {
					// outcome 0 success, 1 error, 2 cancel; Weibo's errCode is 0, 2 or 1 for them.
					int outcome = c;
					// QQ and QZone report an error through error_code and success through a
					// response. Example: platform 3 with c = 1 sends error_code 1 with RESULT_OK
					// and expects error {"err":"1"}.
					Intent back = platform == 2 ? new Intent().putExtra("errCode", new int[] {0, 2, 1}[outcome])
							: outcome == 1 ? new Intent().putExtra("error_code", 1) : new Intent().putExtra("response", "{}");
					answer(sent, outcome == 2 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, back);
					// results is the live list from call(), so it is read only after answer() has
					// delivered the result.
					assertEquals(outcomes[outcome], text(results));
				}
			}
		}
	}

	@Test
	public void qqLinkWhoseImageIsNoPngOrJpgGetsTheDefaultImage() throws Exception {
		// A link share whose thumbnail URL ends in .gif.
		share(3, 3, PAGE, url + "thumb.gif");
		assertEquals("qq 1 " + PAGE + " D http://app.sharehost.example/logo.png", what(awaitStartedForResult().intent));
	}

	/** What the outside app was sent, in short. */
	private static String what(Intent intent) {
		// Chooses the app by what the intent carries: "wx_request" for WeChat, a Weibo request
		// under "request", an action ending in SHARE_TO_QZONE, and otherwise QQ.
		Object wx = intent.getSerializableExtra("wx_request");
		if (wx != null) {
			SendMessageToWX.Req req = (SendMessageToWX.Req) wx;
			Object media = req.message.mediaObject;
			// The scene shows session or timeline. A link counts as having a thumbnail only if
			// thumbData is non-empty, and an image is reported by its decoded size.
			return "wx " + req.scene + (media instanceof WXTextObject ? " text " + ((WXTextObject) media).text
					: media instanceof WXWebpageObject ? " link " + ((WXWebpageObject) media).webpageUrl
							+ (req.message.thumbData.length > 0 ? " thumb" : "")
					: " image " + size(((WXImageObject) media).imageData));
		}
		Object wb = intent.getSerializableExtra("request");
		if (wb instanceof SendMessageToWeiboRequest) {
			BaseMediaObject media = ((SendMessageToWeiboRequest) wb).message.mediaObject;
			return media instanceof TextObject ? "wb text " + ((TextObject) media).text
					: "wb link " + ((WebpageObject) media).actionUrl + (media.thumbData.length > 0 ? " thumb" : "");
		}
		if (wb instanceof SendMultiMessageToWeiboRequest) {
			SendMultiMessageToWeiboRequest req = (SendMultiMessageToWeiboRequest) wb;
			// A multi-message is Weibo's image post: its text (the title) and its image size.
			return "wb " + req.multiMessage.textObject.text + " image " + size(((ImageObject) req.multiMessage.mediaObject).imageData);
		}
		if (intent.getAction().endsWith("SHARE_TO_QZONE")) {
			return "qzone " + intent.getStringExtra("summary") + " " + intent.getStringExtra("targetUrl")
					+ " image " + file(intent.getStringArrayListExtra("imageUrl").get(0));
		}
		// -1 when no type is given. Type 5 is an image in a local file, so its decoded size is
		// shown; otherwise the target URL, summary and image URL are given as sent.
		int type = intent.getIntExtra("req_type", -1);
		return "qq " + type + (type == 5 ? " image " + file(intent.getStringExtra("imageLocalUrl"))
				: " " + intent.getStringExtra("targetUrl") + " " + intent.getStringExtra("summary") + " "
						+ intent.getStringExtra("imageUrl"));
	}

	private static String size(byte[] image) {
		// Decodes the bytes to check that they really are an image and to report its width and
		// height.
		return size(BitmapFactory.decodeByteArray(image, 0, image.length));
	}

	private static String file(String path) {
		// The path is a local file written by the share code; decoding it proves the download
		// reached disk.
		return size(BitmapFactory.decodeFile(path));
	}

	private static String size(Bitmap bitmap) {
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}
}
