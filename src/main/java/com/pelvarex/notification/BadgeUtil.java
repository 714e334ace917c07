/*
 * Clears the app icon's badge with one broadcast. The launch intent's component supplies the
 * launcher activity's class name, and that class name plus the package name tell a listening
 * launcher which icon gets the count of 0.
 */
package com.pelvarex.notification;

import android.content.Context;
import android.content.Intent;

/**
 * Launcher badge on the app's icon.
 */
public class BadgeUtil {

    /**
     * Sets the badge count of the launcher activity to 0 through the launchers' badge broadcast.
     * Nothing is sent when the package has no launcher activity.
     */
    public static void resetBadgeCount(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class name extra comes from the launch intent's component, so both null checks must
        // pass before the broadcast can name the icon.
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", 0);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
