/*
 * Robolectric test of the WHLocal location plugin inside the app's main activity. It gives the
 * emulated device a GPS fix and calls getCurrentPosition through AppViews. It checks that the
 * answer carries the fix, a fixed message, and null city and address. Then it checks that stopLbs
 * answers 200 and leaves the location client stopped, and that an unknown action such as
 * watchPosition is refused as INVALID_ACTION.
 */
package cn.vallatia.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.pelvarex.tvhelper.MainActivity;

import java.util.List;

import org.apache.cordova.AppViews;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WHLocalTest {

    @Test
    public void currentPositionThenStopAndUnknownAction() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocationManager device = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(29.56);
        fix.setLongitude(106.55);
        // The emulated provider must be enabled and hold a last known fix for the coordinates
        // asserted below to come back.
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(device).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        WHLocal plugin = (WHLocal) AppViews.of(activity).getPluginManager().getPlugin("WHLocal");

        List<PluginResult> answers = AppViews.call(activity, "WHLocal", "getCurrentPosition", new JSONArray());
        // The client is taken right after the call, before idling, so the later check is on the
        // client that served this request.
        LocationClient client = plugin.locationClient;
        // Idling runs what the call posted to the main looper; the answer is read from the list
        // only after that.
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject position = new JSONObject(answers.get(0).getStrMessage());
        assertEquals(29.56, position.getDouble("latitude"), 1e-9);
        assertEquals(106.55, position.getDouble("longitude"), 1e-9);
        assertEquals("GPS定位结果", position.getString("message"));
        // has plus isNull requires both keys to be present with JSON null, not simply missing.
        assertTrue(position.has("city") && position.isNull("city"));
        assertTrue(position.has("addr") && position.isNull("addr"));
        // After a single fix the client must not be left running.
        assertFalse(client.isStarted());

        // A second request comes just before stopLbs, so the stop is checked after a request
        // rather than on an idle plugin.
        AppViews.call(activity, "WHLocal", "getCurrentPosition", new JSONArray());
        assertEquals("200", AppViews.call(activity, "WHLocal", "stopLbs", new JSONArray()).get(0).getMessage());
        assertFalse(plugin.locationClient.isStarted());

        // The status is compared by ordinal because getStatus returns it as an int.
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(),
                AppViews.call(activity, "WHLocal", "watchPosition", new JSONArray()).get(0).getStatus());
    }
}
