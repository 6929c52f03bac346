/*
 * Drives the push-notification feature end to end under Robolectric. Starting the main activity
 * triggers a first registration, the drawer's settings dialog changes and saves the setting, and
 * the message handler service posts a notification that reopens the app. Each upstream send is
 * read back from the log lines tagged "GCM", which upstream() joins into one string, and
 * assertions search that string for KEY=value pairs. The setting is saved in the "spNotification"
 * preferences under "enableNotification" and the unread count under "notificationBadge". setUp
 * grants every permission and fixes the device id before any test starts the activity, so the id
 * sent upstream is known.
 */
package com.green.mobile.mobileshopapp.pushnotification;

import static com.green.mobile.mobileshopapp.TestSupport.chooseDrawerItem;
import static com.green.mobile.mobileshopapp.TestSupport.click;
import static com.green.mobile.mobileshopapp.TestSupport.content;
import static com.green.mobile.mobileshopapp.TestSupport.latestDialog;
import static com.green.mobile.mobileshopapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.green.mobile.mobileshopapp.AppTest;
import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.TestSupport;
import com.green.mobile.mobileshopapp.main.ActMain;
import com.green.mobile.mobileshopapp.main.AppFlags;
import com.green.mobile.mobileshopapp.main.ProductListFragment;
import com.green.mobile.mobileshopapp.news.NewsDetailFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 15, 16 and 17: notification settings, push registration and a received message. */
public class PushTest extends AppTest {

    private Application application;
    private SharedPreferences notifications;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
        application = RuntimeEnvironment.getApplication();
        notifications = application.getSharedPreferences("spNotification", 0);
        // Fixes ANDROID_ID so the registration test can expect DEV_ID=device-42 in the upstream
        // text.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
    }

    /**
     * Concatenates every "GCM"-tagged log message, one per line. When nothing has been logged the
     * result is empty, so contains() checks fail until a send happens.
     */
    private String upstream() {
        StringBuilder sent = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GCM")) {
            sent.append(item.msg).append('\n');
        }
        return sent.toString();
    }

    /**
     * Reads the "token" entry from the "gcmStandIn" preferences, or an empty string when none has
     * been saved yet.
     */
    private String token() {
        return application.getSharedPreferences("gcmStandIn", Context.MODE_PRIVATE).getString("token", "");
    }

    /**
     * Starts the activity and returns only once the setting has been saved and an
     * ACTION=NOTIFICATION line has been sent. The tests treat that pair as a finished
     * registration, so callers can rely on the setting being present.
     */
    private ActMain registeredMain() throws Exception {
        ActMain main = TestSupport.startMain();
        waitFor("the registration", () -> notifications.contains("enableNotification") && upstream().contains("ACTION=NOTIFICATION"));
        return main;
    }

    @Test
    public void firstProductListRegistersOnceAndTurnsNotificationsOn() throws Exception {
        registeredMain();
        assertTrue(upstream().contains("REG_ID=" + token()));
        assertTrue(upstream().contains("DEV_ID=device-42"));
        assertTrue(upstream().contains("ACTION=REGISTER"));
        assertTrue(upstream().contains("ENABLE=true"));
        assertTrue(notifications.getBoolean("enableNotification", false));
        assertTrue(AppFlags.isLoaded);

        // Starting the activity a second time must not register again. Splitting with limit -1
        // keeps trailing empty pieces, so length minus one counts occurrences: one REGISTER line
        // gives two pieces and a count of 1.
        TestSupport.startMain();
        assertEquals(1, upstream().split("ACTION=REGISTER", -1).length - 1);

        // A token refresh delivered to the instance-ID listener service must send a fresh
        // REGISTER, which raises the count to 2.
        Robolectric.buildService(MyInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
        waitFor("a second registration", () -> upstream().split("ACTION=REGISTER", -1).length - 1 == 2);
    }

    @Test
    public void settingsDialogShowsTheSettingAndSendsAndSavesAChange() throws Exception {
        ActMain main = registeredMain();
        chooseDrawerItem(main, R.id.navNotificationSettings);
        AlertDialog dialog = latestDialog();
        assertEquals(main.getString(R.string.dialogTitlePushNotificationSettings), shadowOf(dialog).getTitle().toString());
        // Position 0 is the enabled choice, matching the true value saved by registration;
        // position 1 is disabled.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());

        // Choosing position 1 and confirming must save false and send ENABLE=false. The wait reads
        // with a default of true so that an absent key cannot pass early.
        dialog.getListView().performItemClick(null, 1, 1);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        waitFor("the change", () -> !notifications.getBoolean("enableNotification", true));
        assertTrue(upstream().contains("ENABLE=false"));
    }

    @Test
    public void failedSendShowsAToastAndKeepsTheSetting() throws Exception {
        // With the loaded flag set before start, the test expects no saved setting, so the dialog
        // opens on position 1. After the failed send the key must still be absent, so a failure
        // leaves the setting untouched.
        AppFlags.isLoaded = true;
        final ActMain main = TestSupport.startMain();
        chooseDrawerItem(main, R.id.navNotificationSettings);
        AlertDialog dialog = latestDialog();
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        dialog.getListView().performItemClick(null, 0, 0);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        waitFor("the toast", () -> main.getString(R.string.toastMessageServiceUnavailable).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(notifications.contains("enableNotification"));
    }

    @Test
    public void refusedPhoneStatePermissionGivesAToast() throws Exception {
        ActMain main = TestSupport.startMain();
        // The permission is denied after start, so the request comes only from confirming the
        // settings dialog.
        shadowOf(application).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        chooseDrawerItem(main, R.id.navNotificationSettings);
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        // The result -1 is PackageManager.PERMISSION_DENIED, handed back through the activity's
        // own callback.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        assertEquals(main.getString(R.string.toastMessageSomePermissionIsDenied), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Runs the message handler service once with a RECEIVE intent carrying the extras, then
     * returns the notification posted under id 9999. A second call with the same id replaces the
     * earlier notification, so this returns the latest one.
     */
    private Notification receive(Bundle extras) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(extras);
        Robolectric.buildService(GcmMessageHandler.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(9999);
    }

    @Test
    public void messageRaisesTheBadgeAndItsNotificationOpensTheNews() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("news_id", "1");
        extras.putString("news_title", "Aurora Phone launched");
        // Two receipts are needed: the badge counts every message, so it reads 2 even though only
        // one notification is kept.
        receive(extras);
        Notification notification = receive(extras);
        assertEquals(2, notifications.getInt("notificationBadge", 0));
        assertEquals(application.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
        assertEquals("Aurora Phone launched", shadowOf(notification).getContentText().toString());

        // The pending intent's saved Intent is what a tap would send. Starting the activity with
        // it must show the news detail and reset the badge to 0; the badge is read with a default
        // of -1 so that a removed key fails.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActMain.class.getName(), open.getComponent().getClassName());
        final ActMain main = TestSupport.startMain(open);
        waitFor("the news", () -> content(main) instanceof NewsDetailFragment
                && "Aurora Phone launched".equals(((TextView) main.findViewById(R.id.tvTitle)).getText().toString()));
        assertEquals(0, notifications.getInt("notificationBadge", -1));
    }

    @Test
    public void messageWithoutExtrasOpensTheProductList() throws Exception {
        // With no extras the text is empty and the newsId extra is an empty string rather than
        // absent, which must route the activity to the product list.
        Notification notification = receive(new Bundle());
        assertEquals("", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("", open.getStringExtra("newsId"));
        assertTrue(content(TestSupport.startMain(open)) instanceof ProductListFragment);
    }
}
