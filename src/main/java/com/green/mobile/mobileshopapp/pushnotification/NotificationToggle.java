/*
 * Sends the user's notification on/off choice to the server and mirrors it locally. sendPreference
 * builds a NOTIFICATION bundle with the flag as text and the device key, numbers it from
 * GcmRegistrar's shared counter, and hands it to a background task. That task sends it upstream
 * and stores the flag under "enableNotification" in "spNotification" only after send returns
 * without error. On IOException the stored flag keeps its old value and a toast is posted on the
 * main thread.
 */
package com.green.mobile.mobileshopapp.pushnotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.utility.AppUtils;

import java.io.IOException;

// Object to send update notification preference.
public class NotificationToggle {

    /**
     * Set once in the constructor, so every sendPreference call on this object sends this same
     * value.
     */
    private boolean enabled = false;
    private Context context = null;

    public NotificationToggle(Context context, boolean enabled) {
        this.context = context;
        this.enabled = enabled;
    }

    public void sendPreference() {

        // Drawing from GcmRegistrar's counter keeps ids distinct across both kinds of upstream
        // message within one process.
        final String requestId = Integer.toString(GcmRegistrar.messageIds.incrementAndGet());
        final Bundle data = new Bundle();
        data.putString("ACTION", "NOTIFICATION");
        // The boolean is sent as the text "true" or "false" through string concatenation.
        data.putString("ENABLE", "" + enabled);
        data.putString("DEV_ID", AppUtils.buildDeviceKey(context));

        UpdatePreferenceTask updatePreferenceTask = new UpdatePreferenceTask(context, requestId, data);
        updatePreferenceTask.execute();

    }

    // Async task to send the notification preference upstream through GCM and save it locally.
    private class UpdatePreferenceTask extends AsyncTask<Void, Void, Void> {

        private String requestId = "";
        private Bundle data = null;
        private Context context;

        private UpdatePreferenceTask(Context context, String requestId, Bundle data) {
            this.requestId = requestId;
            this.data = data;
            this.context = context;
        }

        protected Void updatePreference(Void... params) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            try {
                // The enabled value written below is read from the outer NotificationToggle
                // instance that this inner task belongs to.
                gcm.send(context.getResources().getString(R.string.gcmSenderID) + "@gcm.googleapis.com", requestId, data);

                // save local options.
                SharedPreferences appPreferences = context.getSharedPreferences("spNotification", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = appPreferences.edit();
                editor.putBoolean("enableNotification", enabled);
                editor.apply();
            } catch(IOException e) {
                e.printStackTrace();
                // toasts have to be shown on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The task's own context is used for the message, and the toast is shown
                        // only after send has failed.
                        Toast.makeText(context, context.getResources().getString(R.string.toastMessageServiceUnavailable), Toast.LENGTH_LONG).show();
                    }
                });
            }

            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return updatePreference(params);
        }
    }

}
