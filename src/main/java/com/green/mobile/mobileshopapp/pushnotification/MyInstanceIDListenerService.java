/*
 * On a token refresh, repeats the whole GcmRegistrar registration so the server receives the new
 * token.
 */
package com.green.mobile.mobileshopapp.pushnotification;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        GcmRegistrar gcmRegistrar = new GcmRegistrar(this);
        gcmRegistrar.register();
    }
}
