/*
 * Checks the "share" JavaScript bridge that MainActivity and HSPluginActivity both put on their
 * WebViews. It keeps values in one SharedPreferences file named "share", so a value set through
 * one activity is read through the other. An empty key is not stored, a missing key reads null,
 * and getString() returns the stored values as a JSON object.
 */
package org.apache.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.pelvarex.tvhelper.HSPluginActivity;
import com.pelvarex.tvhelper.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JavaScriptInterfaceTest {

    /** The bridge object the page reaches as window.share, on the activity's Cordova WebView. */
    private static JavaScriptInterface bridge(CordovaActivity activity) {
        // Returns the object added to the WebView under the name "share".
        return (JavaScriptInterface) shadowOf((WebView) AppViews.of(activity).getView())
                .getJavascriptInterface("share");
    }

    @Test
    public void bothActivitiesShareOneStore() {
        JavaScriptInterface main = bridge(Robolectric.buildActivity(MainActivity.class).setup().get());
        JavaScriptInterface plugin = bridge(Robolectric.buildActivity(HSPluginActivity.class).setup().get());

        main.set("programname", "News");
        // Two separate activities and bridges, so this holds only because both write the same
        // preferences file.
        assertEquals("News", plugin.get("programname"));
        assertNull(plugin.get("missing"));
        // Checked in the preferences file itself: the empty key must not be stored there.
        main.set("", "ignored");
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("share", Context.MODE_PRIVATE).contains(""));

        main.set("play_screen", "1");
        main.set("itvid", "7");
        // An exact string comparison, so the three keys set in this test, and only they, must
        // appear in this order.
        assertEquals("{\"itvid\":\"7\",\"programname\":\"News\",\"play_screen\":\"1\"}", plugin.getString());
    }

    @Test
    public void getStringWithoutPlayScreenIsStillJson() throws Exception {
        JavaScriptInterface main = bridge(Robolectric.buildActivity(MainActivity.class).setup().get());
        main.set("itvid", "7");

        // Parsed rather than compared, so only the JSON validity and the itvid value are checked
        // when play_screen was never set.
        assertEquals("7", new JSONObject(main.getString()).getString("itvid"));
    }
}
