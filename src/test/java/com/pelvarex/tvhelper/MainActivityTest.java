/*
 * Checks MainActivity under Robolectric. A launcher start loads the bundled index page, registers
 * the HSPlugin, LaunchMode and WHLocal plug-ins and starts NotificationService. A WebView download
 * becomes an ACTION_VIEW intent for the same URL. A "jsonStr" extra, given at creation or by a
 * later new intent, becomes a javascript: URL that alerts the text and passes it to
 * HSPlugin.notifyCallback with its quotes escaped. Each test reaches the activity's WebView
 * through AppViews.
 */
package com.pelvarex.tvhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.pelvarex.notification.NotificationService;

import org.apache.cordova.AppViews;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Casts Cordova's engine view to Android's WebView so that Robolectric's shadow can reach its
     * download listener, its WebViewClient and its last loaded URL.
     */
    private static WebView webView(MainActivity activity) {
        return (WebView) AppViews.of(activity).getView();
    }

    @Test
    public void launcherLoadsConfiguredPagePluginsAndStartsService() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertEquals("file:///android_asset/www/index.html", AppViews.of(activity).getUrl());
        for (String name : new String[] {"HSPlugin", "LaunchMode", "WHLocal"}) {
            assertNotNull(name, AppViews.of(activity).getPluginManager().getPlugin(name));
        }
        // Reads the shadow application's queue of started services; if setup started none, this is
        // null and the next line fails with a NullPointerException instead of an assertion.
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void downloadOpensViewIntent() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Only the URL matters here; it must come back unchanged as the data of the view intent.
        shadowOf(webView(activity)).getDownloadListener().onDownloadStart(
                "http://127.0.0.1/app.apk", "agent", "attachment", "application/octet-stream", 10);

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/app.apk"), view.getData());
    }

    @Test
    public void jsonStrRunsEscapedAlertAndNotifyCallback() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("jsonStr", "{\"t\":\"it's\"}")).setup();
        // The script waits until the page has loaded, as the WebView reports it.
        WebView page = webView(controller.get());
        assertEquals("file:///android_asset/www/index.html", shadowOf(page).getLastLoadedUrl());
        // Started and then finished, in that order, as a real WebView reports a load; until then
        // the last loaded URL stays the index page, as the line above checks.
        shadowOf(page).getWebViewClient().onPageStarted(page, "file:///android_asset/www/index.html", null);
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/www/index.html");
        // Worked example: the extra {"t":"it's"} has its apostrophe turned into \' inside the
        // single-quoted script strings, and notifyCallback's argument starts with a space.
        assertEquals("javascript: alert('{\"t\":\"it\\'s\"}');HSPlugin.notifyCallback(' {\"t\":\"it\\'s\"}');",
                shadowOf(webView(controller.get())).getLastLoadedUrl());

        // The page has already finished, so this intent runs at once. The text a\'b comes back as
        // a\\\'b: the backslash is doubled first and the quote is escaped after.
        controller.newIntent(new Intent().putExtra("jsonStr", "a\\'b"));
        assertEquals("javascript: alert('a\\\\\\'b');HSPlugin.notifyCallback(' a\\\\\\'b');",
                shadowOf(webView(controller.get())).getLastLoadedUrl());
    }
}
