/*
 * Robolectric tests for HSPluginActivity, which start() launches with a flag extra and a
 * serializable Host whose methods the activity calls reflectively. The first test checks that the
 * bundled www is unpacked under the files dir, unpacked again when config.txt's version differs
 * from Config.versionName, and that each flag loads its own page. The second test checks that
 * LaunchMode calls and the back key reach the Host. The third checks that SimpleBundle records the
 * host's package name. Host.calls is static, so clearCalls empties it before each test.
 */
package com.pelvarex.tvhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.AppViews;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HSPluginActivityTest {

    /** The host app's plug-in object, whose methods HSPluginActivity calls by reflection. */
    public static class Host implements Serializable {
        /**
         * Static, so calls recorded by any Host instance, including the one the activity obtains
         * from the intent, land in one list that the test can read.
         */
        static final List<String> calls = new ArrayList<>();

        public int login() {
            calls.add("login");
            return 1;
        }

        public int loginState() {
            return 2;
        }

        public String getVideoData() {
            return "{\"videoId\":\"402\"}";
        }

        public void hidePlugin() {
            calls.add("hidePlugin");
        }
    }

    private File www;

    @Before
    public void clearCalls() {
        www = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pelvarex/tvhelper/www");
        Host.calls.clear();
    }

    private static HSPluginActivity start(String flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HSPluginActivity.class)
                .putExtra("flag", flag).putExtra("plugin", new Host());
        return Robolectric.buildActivity(HSPluginActivity.class, intent).setup().get();
    }

    private static WebView webView(HSPluginActivity activity) {
        return (WebView) AppViews.of(activity).getView();
    }

    private String version() throws Exception {
        return Files.readAllLines(new File(www, "www/config.txt").toPath()).get(0);
    }

    @Test
    public void wwwUnzippedOnceAndPagePerFlag() throws Exception {
        start("FullScreenView");
        assertEquals(Config.versionName, version());
        assertTrue(new File(www, "www/play-detail.html").exists());

        // Writing an older version forces a mismatch on the next start, so the following assertion
        // shows that the files were unpacked again.
        Files.write(new File(www, "www/config.txt").toPath(), "0.0.78\n".getBytes());
        start("FullScreenView");
        assertEquals(Config.versionName, version());

        assertTrue(new File(www, "www.zip").delete());
        String pages = "file://" + www + "/www/";
        String[][] flags = {
            {"FullScreenView", "index.html"},
            {"HalfScreenView", "side.html#/video/scdx/289"},
            {"LeftScreenView", "side.html#/video/full/scdx/289"},
            {"RightScreenView", "side.html#/video/full/scdx/289"},
            {"PlayScreenView", "play.html#/tab/play"},
            {"DetailScreenView", "play-detail.html#/play/video/detail/402"}};
        for (String[] flag : flags) {
            HSPluginActivity activity = start(flag[0]);
            WebView page = webView(activity);
            assertEquals(pages + flag[1], shadowOf(page).getLastLoadedUrl());
            // Only the left and right side views are checked for a transparent page background and
            // a translucent window theme.
            if (flag[0].startsWith("Left") || flag[0].startsWith("Right")) {
                assertEquals(Color.TRANSPARENT, shadowOf(page).getBackgroundColor());
                // The window, too, lets the host show through.
                TypedArray window = activity.getTheme().obtainStyledAttributes(
                        new int[] {android.R.attr.windowIsTranslucent});
                assertTrue(window.getBoolean(0, false));
            }
        }
        assertFalse("0.0.79 in config.txt: www.zip not copied again", new File(www, "www.zip").exists());
    }

    @Test
    public void launchModeAndKeysReachHostObject() throws Exception {
        HSPluginActivity activity = start("PlayScreenView");

        // Each call goes through the LaunchMode plugin to the Host method of the same name; int
        // results come back as message text, and the video JSON comes back through getStrMessage.
        assertEquals("1", AppViews.call(activity, "LaunchMode", "login", new JSONArray()).get(0).getMessage());
        assertEquals("2", AppViews.call(activity, "LaunchMode", "loginState", new JSONArray()).get(0).getMessage());
        assertEquals("{\"videoId\":\"402\"}",
                AppViews.call(activity, "LaunchMode", "getVideoData", new JSONArray()).get(0).getStrMessage());

        // The expected list follows this order: the login call above, then hidePlugin from the
        // back key, then login from callPluginFunc.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.callPluginFunc("login");
        assertEquals(Arrays.asList("login", "hidePlugin", "login"), Host.calls);
    }

    @Test
    public void bundleStartRecordsHostPackage() throws Exception {
        Context host = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.example.host";
            }
        };

        // start takes a supplier of the context; the wrapper overrides only the package name, so
        // the value stored in the static packStr can be told apart from the application's own.
        new SimpleBundle().start(() -> host);

        assertEquals("com.example.host", SimpleBundle.packStr);
    }
}
