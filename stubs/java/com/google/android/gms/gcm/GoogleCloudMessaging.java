/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm is not served).
 * send() fails with an IOException while this install has no token from InstanceID; otherwise the
 * upstream message is logged, since the shop's push server cannot be had.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public void send(String to, String msgId, Bundle data) throws IOException {
        if (!InstanceID.hasToken(context)) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        Log.i("GCM", "upstream " + msgId + " to " + to + ": " + data);
    }
}
