package com.green.mobile.mobileshopapp.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

public class AppUtils {

    private static final long DOUBLE_CLICK_INTERVAL = 1000;
    private static long lastClickTime = 0;

    /**
     * True when called again within a second of the last accepted call; otherwise the call is
     * accepted and its time recorded.
     */
    public static boolean isDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime > 0 && now - lastClickTime < DOUBLE_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Formats the API's post_date ("yyyy-MM-dd HH:mm:ss") for display, e.g. "01 Dec 2026". Text
     * that does not parse is returned unchanged.
     */
    public static String formatDate(String date) {
        try {
            return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Sets the count that GcmMessageHandler raises back to 0 and clears the launcher badge.
     */
    public static void resetBadgeCount(Context context) {
        context.getSharedPreferences("spNotification", Context.MODE_PRIVATE).edit().putInt("notificationBadge", 0).apply();
        ShortcutBadger.removeCount(context);
    }

    public static String getDeviceId(Activity activity) {
        return buildDeviceKey(activity);
    }

    public static String buildDeviceKey(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppVersion(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
