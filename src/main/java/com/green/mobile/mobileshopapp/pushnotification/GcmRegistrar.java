/*
 * Registers the device for push messages through a chain of two background tasks. register starts
 * FetchTokenTask, which asks InstanceID for a token tied to the sender id from resources. Its
 * onPostExecute stops on an empty token; otherwise it builds a REGISTER bundle with the token and
 * a device key. SendRegistrationTask sends that bundle upstream to the sender's GCM address. Only
 * when no notification preference is stored yet does it save true and report that through
 * NotificationToggle. Each upstream message gets its id from the shared messageIds counter.
 */
package com.green.mobile.mobileshopapp.pushnotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.utility.AppUtils;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

// Object to register the application to receive GCM push message.
public class GcmRegistrar {

    // Upstream message ids must differ, so one counter numbers every message this process sends.
    static final AtomicInteger messageIds = new AtomicInteger();

    private Context context = null;

    public GcmRegistrar(Context context) {
        this.context = context;
    }

    public void register() {
        // A new task is created on each call, because an AsyncTask can be executed only once.
        FetchTokenTask fetchTokenTask = new FetchTokenTask(context);
        fetchTokenTask.execute();
    }

    // Async task to get a registration token for application using GCM.
    private class FetchTokenTask extends AsyncTask<String, Void, String> {

        private Context context;

        private FetchTokenTask(Context context) {
            this.context = context;
        }

        // Method to get token. Should not be called from UI thread.
        protected String fetchToken(String... params) {
            // Starts empty, so a failed getToken returns "", which onTokenFetched treats as having
            // no token.
            String token = "";
            InstanceID instanceID = InstanceID.getInstance(context);
            String senderID = context.getResources().getString(R.string.gcmSenderID);
            try {
                token = instanceID.getToken(senderID, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            } catch (IOException e) {
                Log.v("ERROR", e.getMessage());
            }
            return token;
        }

        // Method body to send token to the server.
        protected void onTokenFetched(String token) {

            // An empty token ends the chain here, so nothing is sent and no preference is written.
            if(token.length() == 0) {
                return;
            }

            // incrementAndGet returns the new value, so the first message in a process gets id
            // "1", the next "2", and NotificationToggle draws from the same sequence.
            final String requestId = Integer.toString(messageIds.incrementAndGet());
            final Bundle data = new Bundle();
            data.putString("ACTION", "REGISTER");
            data.putString("REG_ID", token);
            // The server gets the token paired with AppUtils.buildDeviceKey, the same key
            // NotificationToggle sends with preference updates.
            data.putString("DEV_ID", AppUtils.buildDeviceKey(context));

            SendRegistrationTask sendRegistrationTask = new SendRegistrationTask(context, requestId, data);
            sendRegistrationTask.execute();

        }

        @Override
        protected String doInBackground(String... params) {
            return fetchToken(params);
        }

        @Override
        protected void onPostExecute(String token) {
            onTokenFetched(token);
        }
    }

    // Async task to send the registration message upstream through GCM.
    private class SendRegistrationTask extends AsyncTask<Void, Void, Void> {

        private String requestId = "";
        private Bundle data = null;
        private Context context;

        private SendRegistrationTask(Context context, String requestId, Bundle data) {
            this.requestId = requestId;
            this.data = data;
            this.context = context;
        }

        protected Void sendRegistration(Void... params) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            try {
                // The target is the sender id followed by "@gcm.googleapis.com"; if send throws
                // IOException, the preference step below is skipped.
                gcm.send(context.getResources().getString(R.string.gcmSenderID) + "@gcm.googleapis.com", requestId, data);

                // check preferences.
                SharedPreferences appPreferences = context.getSharedPreferences("spNotification", Context.MODE_PRIVATE);
                // Runs only when the key has never been written, so an earlier choice of true or
                // false is left alone and not sent again.
                if(!appPreferences.contains("enableNotification")) {
                    // set default preference flag in local.
                    SharedPreferences.Editor editor = appPreferences.edit();
                    editor.putBoolean("enableNotification", true);
                    editor.apply();

                    // set default preference flag in server.
                    NotificationToggle notificationToggle = new NotificationToggle(context, true);
                    // This sends a second upstream NOTIFICATION message with ENABLE "true", and
                    // after a successful send NotificationToggle writes the same true value
                    // locally again.
                    notificationToggle.sendPreference();
                }

            } catch(IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return sendRegistration(params);
        }
    }

}
