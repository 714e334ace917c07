/*
 * Robolectric tests for HSPlugin's actions, which PluginCase's call() runs and whose results
 * text() renders as a status and a message, as the assertions show. Actions that depend on another
 * app (QQ, WeChat, Weibo, the ringtone picker) are completed by taking the started activity for
 * result and answering it with answer(). The test then reads the result list that call returned
 * earlier. Static listeners and handlers on HSPlugin and QQShare are set directly where results
 * are routed by request code. The last two tests cover a one-shot clock set after a refused
 * repeating one, and two clocks set in a row.
 */
package com.pelvarex.tvhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;

import com.pelvarex.tvhelper.share.qq.QQShare;
import com.pelvarex.tvhelper.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HSPluginTest extends PluginCase {
	/**
	 * A QQ login response as it arrives in the "response" extra; the QQ login tests expect it
	 * echoed inside a JSON array.
	 */
	private static final String QQ_LOGIN = "{\"access_token\":\"T1\",\"expires_in\":\"7776000\",\"openid\":\"O1\"}";

	/** A QQ SDK listener that notes its name in got when it hears anything. */
	private static IUiListener qqListener(String name, List<String> got) {
		// All three callbacks add the same name, so the test checks only which listener received
		// the result, not which kind of result it was.
		return new IUiListener() {
			public void onComplete(Object response) { got.add(name); }
			public void onError(UiError e) { got.add(name); }
			public void onCancel() { got.add(name); }
		};
	}

	@Test
	public void resultCodesRouteToTheirListeners() {
		List<String> got = new ArrayList<>();
		HSPlugin.loginListener = qqListener("login", got);
		QQShare.qqShareListener = qqListener("qq", got);
		QQShare.qZoneShareListener = qqListener("qzone", got);
		// authorize gives the Weibo handler a listener to report to, so the last request code has
		// a listener to reach.
		HSPlugin.mSsoHandler = new SsoHandler(activity, new AuthInfo(activity, "k", "r", "s"));
		HSPlugin.mSsoHandler.authorize(new WeiboAuthListener() {
			public void onComplete(Bundle values) { got.add("wb"); }
			public void onWeiboException(WeiboException e) { got.add("wb"); }
			public void onCancel() { got.add("wb"); }
		});
		// Each cancelled result must reach exactly one listener, in this order: QQ login, QQ
		// share, QZone share, then Weibo SSO, matching the expected list.
		for (int code : new int[] {11101, 10103, 10104, 32973}) {
			activity.onActivityResult(code, Activity.RESULT_CANCELED, null);
		}
		assertEquals(Arrays.asList("login", "qq", "qzone", "wb"), got);
	}

	@Test
	public void unknownActionOrWrongArgumentsAnswerTheError() throws Exception {
		// An unknown action, too many arguments, or an argument of the wrong type all give the
		// same "not defined or wrong argument count" error. A setClock whose delay "soon" cannot
		// be read as a number fails inside the action instead.
		assertEquals("error {\"error\":\"nothing函数未定义或参数数量不正确\"}", text(call("nothing")));
		assertEquals("error {\"error\":\"getInfo函数未定义或参数数量不正确\"}", text(call("getInfo", "a", "b")));
		assertEquals("error {\"error\":\"getInfo函数未定义或参数数量不正确\"}", text(call("getInfo", 5)));
		assertEquals("error {\"error\":\"setClock函数执行出错\"}", text(call("setClock", "soon", "Wake up", "0")));
	}

	@Test
	public void getInfoAndGetBigInfo() throws Exception {
		// getInfo echoes its one argument after a fixed prefix.
		assertEquals("ok getinfo.......x", text(call("getInfo", "x")));
		assertEquals("ok big info.......", text(call("getBigInfo")));
	}

	@Test
	public void getLocationWithAndWithoutAFix() throws Exception {
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// With location disabled, and then enabled but with no fix yet, getLocation gives the same
		// error; the second case also shows a failure toast.
		shadowOf(lm).setLocationEnabled(false);
		assertEquals("error {\"Error\":\"Location fail!\"}", text(call("getLocation")));
		shadowOf(lm).setLocationEnabled(true);
		assertEquals("error {\"Error\":\"Location fail!\"}", text(call("getLocation")));
		assertEquals("获取经纬度失败", ShadowToast.getTextOfLatestToast());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(116.5);
		fix.setLatitude(39.5);
		fix.setAltitude(50);
		shadowOf(lm).simulateLocation(fix);
		// Idling the main looper delivers the simulated fix to the listener that getLocation
		// registered.
		shadowOf(Looper.getMainLooper()).idle();
		// The first fix ends the updates that getLocation asked for.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		// A last known GPS location is what turns the third call into a success reporting
		// longitude, latitude and altitude, plus a toast with the coordinates.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		assertEquals("ok {\"longitude\":116.5,\"latitude\":39.5,\"altitude\":50}", text(call("getLocation")));
		assertEquals("经纬度是：(116.5,39.5)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startThirdPartyStartsTheFirstMatchingLauncherApp() throws Exception {
		// The two apps are registered in reverse label order, and the expected start is the second
		// one, labelled "A guide", so registration order alone does not decide which app starts.
		launcherApp("com.example.tvguide.a", "B guide");
		launcherApp("com.example.tvguide.b", "A guide");
		assertEquals("ok {\"result\":\"tvguide\"}", text(call("startThirdParty", "tvguide")));
		assertEquals(new ComponentName("com.example.tvguide.b", "com.example.tvguide.b.Main"),
				shadowOf(activity).getNextStartedActivity().getComponent());
		assertEquals("ok {\"result\":\"No Found\"}", text(call("startThirdParty", "nowhere")));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Registers pkg/pkg.Main under the given label, so that queries for MAIN with LAUNCHER return
	 * it.
	 */
	private void launcherApp(String pkg, String label) {
		ResolveInfo info = new ResolveInfo();
		info.nonLocalizedLabel = label;
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".Main";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = pkg;
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
	}

	@Test
	public void setClockPicksARingtoneAndSetsTheAlarm() throws Exception {
		// A one-shot clock (last argument "0") answers true and opens the ringtone picker; the
		// alarm is checked only after the picker answers.
		assertEquals("ok {\"Result\":true}", text(call("setClock", "60", "Wake up", "0")));
		IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());

		Uri ring = Uri.parse("content://media/internal/audio/media/7");
		long before = System.currentTimeMillis();
		// The trigger time is bounded by before and by the clock after answering, plus 60 s; e.g.
		// before=1000 means a trigger of at least 61000.
		answer(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, ring));
		// The picked ringtone is also stored as the default alarm ringtone.
		assertEquals(ring, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
		ScheduledAlarm alarm = alarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);

		// The delivered broadcast shows the title as a toast and carries the ringtone URI as the
		// ringURI extra.
		Intent fired = fire(alarm);
		assertEquals("Wake up", ShadowToast.getTextOfLatestToast());
		assertEquals(ring.toString(), fired.getStringExtra("ringURI"));

		// A repeating clock ("1") answers false and opens no picker.
		assertEquals("ok {\"Result\":false}", text(call("setClock", "60", "Daily", "1")));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	/**
	 * Takes the next alarm recorded by the shadow AlarmManager, or null if there is none.
	 */
	private ScheduledAlarm alarm() {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
	}

	/** The alarm goes off: its broadcast is sent and delivered; answers the Intent it carried. */
	private Intent fire(ScheduledAlarm alarm) throws Exception {
		// send() queues the broadcast, and idling the main looper runs the receiver before the
		// test reads the toast.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(alarm.operation).getSavedIntent();
	}

	@Test
	public void thirdPartLoginQq() throws Exception {
		// This list fills in only when the login activity answers, so it is read after answer().
		List<PluginResult> ok = call("thirdPartLogin", "qq");
		answer(shadowOf(activity).getNextStartedActivityForResult(), Activity.RESULT_OK, new Intent().putExtra("response", QQ_LOGIN));
		assertEquals("ok [" + QQ_LOGIN + "]", text(ok));
		// The token from the response ends up in the static mTencent session.
		assertTrue(HSPlugin.mTencent.isSessionValid());

		List<PluginResult> err = call("thirdPartLogin", "qq");
		// An error_code extra maps to err 1 and a cancel to err 2; each answer completes its own
		// call's list.
		answer(shadowOf(activity).getNextStartedActivityForResult(), Activity.RESULT_OK, new Intent().putExtra("error_code", 100));
		List<PluginResult> cancel = call("thirdPartLogin", "qq");
		answer(shadowOf(activity).getNextStartedActivityForResult(), Activity.RESULT_CANCELED, null);
		assertEquals("error {\"err\":\"1\"}\nerror {\"err\":\"2\"}", text(err) + "\n" + text(cancel));
	}

	@Test
	public void thirdPartLoginWx() throws Exception {
		call("thirdPartLogin", "wx");
		// Without WeChat installed nothing is started; after install, a wx login starts WeChat
		// with the request.
		assertNull(shadowOf(activity).getNextStartedActivity());
		install("com.tencent.mm");
		List<PluginResult> ok = wxLogin(0);
		// errCode 0 answers the code together with the state that was sent; -2 (cancelled) maps to
		// err 2 and -4 (refused) to err 1.
		assertEquals("ok {\"code\":\"C1\",\"state\":\"wechat_sdk_demo\"}", text(ok));
		List<PluginResult> cancel = wxLogin(-2);
		List<PluginResult> refused = wxLogin(-4);
		assertEquals("error {\"err\":\"2\"}\nerror {\"err\":\"1\"}", text(cancel) + "\n" + text(refused));
		// WeChat, another app, can start it.
		assertTrue(activity.getPackageManager().getActivityInfo(new ComponentName(activity, WXEntryActivity.class), 0).exported);
	}

	/** The page signs in with WeChat, which answers errCode by starting the app's WXEntryActivity. */
	private List<PluginResult> wxLogin(int errCode) throws Exception {
		List<PluginResult> results = call("thirdPartLogin", "wx");
		// The request travels as a serializable extra; its state is copied into the response so
		// the answer matches the request.
		SendAuth.Req req = (SendAuth.Req) shadowOf(activity).getNextStartedActivity().getSerializableExtra("wx_request");
		assertEquals("snsapi_userinfo", req.scope);
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.code = "C1";
		resp.state = req.state;
		Intent answer = new Intent(activity, WXEntryActivity.class).putExtra("wx_response", resp);
		// The entry activity handles the response and is already finishing right after setup.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
		return results;
	}

	@Test
	public void thirdPartLoginWb() throws Exception {
		List<PluginResult> ok = call("thirdPartLogin", "wb");
		IntentForResult sso = shadowOf(activity).getNextStartedActivityForResult();
		// Weibo login starts SSO with SsoHandler's own request code, the same code the routing
		// test sends as 32973's counterpart.
		assertEquals(SsoHandler.REQUEST_CODE_SSO_AUTH, sso.requestCode);
		long before = System.currentTimeMillis();
		answer(sso, Activity.RESULT_OK, new Intent().putExtra("uid", "U1").putExtra("access_token", "W1").putExtra("expires_in", "3600"));
		String answer = text(ok);
		// expires_time is extracted so the rest of the answer can be compared exactly. It must be
		// an absolute time: expires_in 3600 s added to the login moment, e.g. before=1000 gives at
		// least 3601000.
		long expires = Long.parseLong(answer.replaceAll(".*\"expires_time\":(\\d+).*", "$1"));
		assertEquals("ok {\"uid\":\"U1\",\"access_token\":\"W1\",\"expires_time\":" + expires + "}", answer);
		assertTrue(expires >= before + 3600000 && expires <= System.currentTimeMillis() + 3600000);

		List<PluginResult> err = call("thirdPartLogin", "wb");
		// An "error" extra maps to err 1 and a cancel to err 2, the same codes that QQ uses.
		answer(shadowOf(activity).getNextStartedActivityForResult(), Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
		List<PluginResult> cancel = call("thirdPartLogin", "wb");
		answer(shadowOf(activity).getNextStartedActivityForResult(), Activity.RESULT_CANCELED, null);
		assertEquals("error {\"err\":\"1\"}\nerror {\"err\":\"2\"}", text(err) + "\n" + text(cancel));
	}

	@Test
	public void getQQTokenAnswersTheUserInfoOfTheToken() throws Exception {
		call("thirdPartLogin", "qq");
		answer(shadowOf(activity).getNextStartedActivityForResult(), Activity.RESULT_OK, new Intent().putExtra("response", QQ_LOGIN));
		// getQQToken answers with the same response that the earlier QQ login stored.
		assertEquals("ok [" + QQ_LOGIN + "]", text(call("getQQToken")));
	}

	@Test
	public void isAppExist() throws Exception {
		install("com.tencent.mobileqq");
		// Installed QQ gives success "0"; Weibo, not installed here, gives err 1.
		assertEquals("ok {\"success\":\"0\"}", text(call("isAppExist", "qq")));
		assertEquals("error {\"err\":\"1\"}", text(call("isAppExist", "wb")));
	}

	@Test
	public void showVibrationVibrates300ms() throws Exception {
		call("showVibration");
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void addNotifyAppendsToTheNotificationFile() throws Exception {
		// Both calls end up in one serialized list in the external storage file, read back whole
		// and in call order.
		call("addNotify", "{\"id\":1}");
		call("addNotify", "{\"id\":2}");
		File file = new File(Environment.getExternalStorageDirectory(), "pelvarex/notification.obj");
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			assertEquals(Arrays.asList("{\"id\":1}", "{\"id\":2}"), in.readObject());
		}
	}

	// Faults in the rules the jobs rest on.

	@Test
	public void setClockAfterARefusedRepeatIsAcceptedAgain() throws Exception {
		// A refused repeating clock must not keep the next one-shot clock from being accepted.
		call("setClock", "60", "Daily", "1");
		assertEquals("ok {\"Result\":true}", text(call("setClock", "60", "Once", "0")));
	}

	@Test
	public void aSecondClockFiresWithItsOwnTitleAndRingtone() throws Exception {
		// Two one-shot clocks are set in a row, each with its own ringtone; the fired alarm must
		// carry the second clock's title and ringtone, not the first's.
		Uri first = Uri.parse("content://media/internal/audio/media/1");
		Uri second = Uri.parse("content://media/internal/audio/media/2");
		call("setClock", "60", "First", "0");
		answer(shadowOf(activity).getNextStartedActivityForResult(), Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, first));
		call("setClock", "30", "Second", "0");
		answer(shadowOf(activity).getNextStartedActivityForResult(), Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, second));
		Intent fired = fire(alarm());
		assertEquals("Second", ShadowToast.getTextOfLatestToast());
		assertEquals(second.toString(), fired.getStringExtra("ringURI"));
	}
}
