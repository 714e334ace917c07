/*
 * Shared base of the HSPlugin tests. Before each test it resets the static callback and SDK fields
 * of HSPlugin, QQShare and ShareToWeibo, so nothing from an earlier test can answer, and then
 * builds a fresh MainActivity. A test calls an action through call(), makes outside apps look
 * installed with install(), waits for the request intent with awaitStartedForResult() and returns
 * the app's answer with answer(). Results land in the list that call() returned, and text()
 * renders that list for assertions.
 */
package com.pelvarex.tvhelper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.pelvarex.tvhelper.share.ShareToWeibo;
import com.pelvarex.tvhelper.share.qq.QQShare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.AppViews;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Shared setup of the HSPlugin tests: a started MainActivity, the page's calls, the outside apps' part. */
public abstract class PluginCase {
	protected MainActivity activity;

	@Before
	public void startActivity() {
		// These statics outlive any activity, so they are cleared before the new activity is
		// built.
		HSPlugin.qqCallbackContext = null;
		HSPlugin.loginListener = null;
		HSPlugin.mTencent = null;
		HSPlugin.weixinCallbackContext = null;
		HSPlugin.mSsoHandler = null;
		HSPlugin.weiboCallbackContext = null;
		HSPlugin.shareCallbackContext = null;
		QQShare.tencent = null;
		QQShare.qqShareListener = null;
		QQShare.qZoneShareListener = null;
		ShareToWeibo.instance = null;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Calls HSPlugin.action(args) as the page does; answers the results sent back so far (live). */
	protected List<PluginResult> call(String action, Object... args) throws Exception {
		// Each argument becomes one element of the JSON array. A JSONObject argument stays a
		// single element, and no arguments give an empty array.
		return AppViews.call(activity, "HSPlugin", action, new JSONArray(Arrays.asList(args)));
	}

	/** The results as "ok <message>" / "error <message>", one a line. */
	protected static String text(List<PluginResult> results) {
		List<String> lines = new ArrayList<>();
		for (PluginResult r : results) {
			// getStatus() returns an int, so it is compared with the OK ordinal. String messages
			// are read raw, because getMessage() would give them quoted as JSON; for example OK
			// with {"success":"0"} reads ok {"success":"0"}.
			lines.add((r.getStatus() == PluginResult.Status.OK.ordinal() ? "ok " : "error ")
					+ (r.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? r.getStrMessage() : r.getMessage()));
		}
		// An empty list gives the empty string.
		return String.join("\n", lines);
	}

	/**
	 * Registers a package with Robolectric's package manager, so that code checking whether that
	 * app is installed finds it.
	 */
	protected void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	/** The next activity started for a result, waiting (up to 10 s) for work done off the main thread. */
	protected IntentForResult awaitStartedForResult() throws InterruptedException {
		// 500 rounds of 20 ms give the 10 s. Each round first runs the tasks posted to the main
		// looper, so a request handed back from a background thread gets started and can be seen.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			if (started != null) {
				return started;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no activity started");
	}

	/** The outside app answers the request: its result comes back to MainActivity as Android gives it. */
	protected void answer(IntentForResult request, int resultCode, Intent data) {
		// Robolectric matches the intent to the earlier request and delivers onActivityResult with
		// its request code. Idling then runs whatever the plug-in posts to the main thread, so the
		// results are in place when the method returns.
		shadowOf(activity).receiveResult(request.intent, resultCode, data);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
