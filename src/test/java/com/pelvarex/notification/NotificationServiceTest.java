/*
 * Robolectric test of NotificationService. It writes a list of scheduled entries to the service's
 * file, starts the service and checks one pass of its worker. The two entries due in one and one
 * and a half minutes are posted as notifications keyed by their ids. The unreadable and the
 * past-due entries are dropped, and the entry due in an hour stays in the file. Each posted
 * notification must open MainActivity with its own entry as the jsonStr extra.
 */
package com.pelvarex.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.pelvarex.scanner.decoding.CommonUtility;
import com.pelvarex.tvhelper.MainActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    /**
     * Builds one entry as the JSON text the service reads. It holds the id as a JSON string, title
     * "Film <id>", second title "Hall <id>", and sendTime in yyyy-MM-dd HH:mm:ss at now plus
     * fromNow ms, which may be negative.
     */
    private static String entry(int id, long fromNow) {
        String at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() + fromNow));
        return "{\"id\":\"" + id + "\",\"title\":\"Film " + id + "\",\"secondTitle\":\"Hall " + id
                + "\",\"sendTime\":\"" + at + "\"}";
    }

    @Test
    public void dueEntryPostedLaterEntryKept() throws Exception {
        // Offsets: 60 s and 90 s ahead are to be posted, one hour ahead is kept, and one minute
        // past is dropped.
        String due = entry(2224668, 60_000);
        String due2 = entry(502, 90_000);
        String later = entry(7, 3_600_000);
        String overdue = entry(3, -60_000);

        // The path must be the file the service reads; its folder is made first so the write below
        // succeeds.
        String path = new File(Environment.getExternalStorageDirectory(), "pelvarex/notification.obj").getPath();
        new File(path).getParentFile().mkdirs();
        // A non-JSON string sits among the entries so the pass also meets unreadable input.
        CommonUtility.getInstance().WriteNotifications(path,
                new ArrayList<>(Arrays.asList(due, later, "not json", overdue, due2)));

        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);

        // The worker thread loops for good: wait for its first pass to write the file back. The
        // unreadable and the overdue entry are dropped unposted, the later one kept.
        List<?> rest = null;
        // Up to 200 polls of 50 ms, about ten seconds, until the rewritten file holds exactly one
        // entry.
        for (int i = 0; i < 200 && (rest == null || rest.size() != 1); i++) {
            Thread.sleep(50);
            rest = CommonUtility.getInstance().readNotifications(path);
        }
        assertEquals(Arrays.asList(later), rest);

        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // Exactly two notifications: the two due entries and nothing else.
        assertEquals(2, notifications.size());
        // Notifications are looked up by entry id, so the service must use that id as the
        // notification id.
        Notification posted = notifications.getNotification(2224668);
        assertEquals("Film 2224668", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hall 2224668", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent reveals the intent held inside the PendingIntent, which the platform API
        // doesn't expose.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Each notification's tap carries its own entry.
        assertEquals(due, tap.getStringExtra("jsonStr"));
        Notification second = notifications.getNotification(502);
        assertEquals(due2, shadowOf(second.contentIntent).getSavedIntent().getStringExtra("jsonStr"));
    }
}
