/*
 * Handles each incoming GCM message in two steps. First it raises a stored unread counter and
 * applies it to the launcher badge. Then it posts a notification whose tap opens ActMain with the
 * message's news id. The counter lives in the "spNotification" preferences under
 * "notificationBadge". Every notification is posted with the same fixed id, so a new message
 * replaces the previous one instead of adding another.
 */
package com.green.mobile.mobileshopapp.pushnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.main.ActMain;

import me.leolin.shortcutbadger.ShortcutBadger;

public class GcmMessageHandler extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, final Bundle data) {

        // save notification count in preference and increase it.
        int badgeCount = getApplicationContext().getSharedPreferences("spNotification", MODE_PRIVATE).getInt("notificationBadge", 0);
        // The count only grows here; nothing in this class resets it.
        badgeCount++;
        // The raised value is written back with apply, which saves in the background, and the same
        // value is then passed to ShortcutBadger; for example a stored 2 becomes 3 on disk and on
        // the badge.
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("spNotification", MODE_PRIVATE).edit();
        editor.putInt("notificationBadge", badgeCount);
        editor.apply();

        ShortcutBadger.applyCount(getApplicationContext(), badgeCount);

        showNotification(data);

    }

    // show notification.
    private void showNotification(Bundle data) {
        int icon = R.drawable.ic_launcher;

        // Empty-string defaults keep the extra and the notification text non-null when the message
        // has no data or lacks these keys.
        String newsId = "";
        String newsTitle = "";
        if(data != null) {
            newsId = data.getString("news_id", "");
            newsTitle = data.getString("news_title", "");
        }

        // open the main screen with the news id.
        Intent intent = new Intent(this, ActMain.class);
        intent.putExtra("newsId", newsId);
        // NEW_TASK is needed to start an activity from a service, and CLEAR_TASK clears any
        // existing task so ActMain starts fresh. Because the PendingIntent below always uses
        // request code 0 with FLAG_UPDATE_CURRENT, each message replaces the newsId of the
        // previous pending intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // init latest notification params.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The title is always the app name and the body the news title; auto-cancel removes the
        // notification once it is tapped.
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this).setSmallIcon(icon).setContentTitle(getResources().getString(R.string.app_name)).setAutoCancel(true).setContentText(newsTitle);

        // set prompt mode from the user's phone.
        int ringerMode = ((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode();
        // Vibrate mode gets vibration and lights without sound. Normal mode, and any other value
        // such as silent mode, falls to sound and lights.
        switch(ringerMode) {
            case AudioManager.RINGER_MODE_VIBRATE:
                // vibrate mode.
                nBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                // normal mode.
                nBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
                break;
            default:
                nBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
                break;
        }

        nBuilder.setContentIntent(resultPendingIntent);

        // notify.
        notificationManager.notify(9999, nBuilder.build());
    }

}
