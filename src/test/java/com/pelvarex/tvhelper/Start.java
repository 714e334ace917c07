/*
 * Start commands, not assertions. Each method builds one activity under Robolectric as Android or
 * its host would launch it and prints what it shows to standard output. MainActivity and
 * HSPluginActivity go through show(), which prints the loaded URL and the class of each plug-in.
 * For CaptureActivity the method supplies the media player's info and raises the preview surface
 * itself. WXEntryActivity is started with a WeChat sign-in response.
 */
package com.pelvarex.tvhelper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelvarex.scanner.view.CaptureActivity;
import com.pelvarex.tvhelper.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.io.Serializable;

import org.apache.cordova.AppViews;
import org.apache.cordova.CordovaActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The README's start commands: each starts one class as Android or its host starts it, under
 * Robolectric, and prints what it shows. Not part of the test run (no *Test name).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** The host app's plug-in object, handed to HSPluginActivity as the extra "plugin". */
    public static class HostPlugin implements Serializable {
        /**
         * Fixed answers stand for a signed-in host. hidePlugin only prints, so a call to it shows
         * in the output. The class is Serializable so it can ride in the intent extra.
         */
        public int login() { return 1; }
        public int loginState() { return 1; }
        public String getVideoData() { return "{\"channel\":\"demo\"}"; }
        public void hidePlugin() { System.out.println("host: hidePlugin()"); }
    }

    @Test
    public void mainActivity() {
        show(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void hsPluginActivity() {
        // The system property "flag" picks the view, with FullScreenView when it is not set.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HSPluginActivity.class)
                .putExtra("flag", System.getProperty("flag", "FullScreenView"))
                .putExtra("plugin", new HostPlugin());
        show(Robolectric.buildActivity(HSPluginActivity.class, intent).setup().get());
    }

    @Test
    public void captureActivity() {
        // The device's media player knows the beep's length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Poster and video servers are given as local addresses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)
                .putExtra("posterSvr", "127.0.0.1:8001")
                .putExtra("videoSvr", "127.0.0.1:8002");
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, intent)
                .setup().get();
        // The preview surface comes up, as Android reports it.
        SurfaceView preview = activity.findViewById(R.id.scanner_preview);
        SurfaceHolder holder = preview.getHolder();
        // Robolectric's fake holder only keeps the callbacks, so each is told the surface was
        // created, as a device would tell it. The looper is then idled so the work they post runs
        // before the printout.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("started: " + activity.getClass().getName());
        System.out.println("state text: "
                + ((TextView) activity.findViewById(R.id.stateTextView)).getText());
        // A fixed line, not read from the views.
        System.out.println("buttons: QR, Poster, Video; back");
    }

    @Test
    public void wxEntryActivity() {
        // WeChat answers a sign-in by starting the app's WXEntryActivity.
        SendAuth.Resp resp = new SendAuth.Resp();
        // Any code will do; the activity just receives a SendAuth response.
        resp.code = "demo";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("wx_response", resp);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        System.out.println("started: " + activity.getClass().getName());
        // Shows whether the activity closed itself after taking the response.
        System.out.println("finishing: " + activity.isFinishing());
    }

    private static void show(CordovaActivity activity) {
        WebView webView = (WebView) AppViews.of(activity).getView();
        System.out.println("started: " + activity.getClass().getName());
        System.out.println("loaded URL: " + shadowOf(webView).getLastLoadedUrl());
        for (String name : new String[] {"HSPlugin", "LaunchMode", "WHLocal"}) {
            System.out.println("plug-in " + name + ": "
                    + AppViews.of(activity).getPluginManager().getPlugin(name).getClass().getName());
        }
    }
}
