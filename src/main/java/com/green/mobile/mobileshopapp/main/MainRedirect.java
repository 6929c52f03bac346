/*
 * Constructing the object starts ActMain from the given activity, then finishes that activity so
 * it leaves the back stack.
 */
package com.green.mobile.mobileshopapp.main;

import android.app.Activity;
import android.content.Intent;

public class MainRedirect {

    // redirect.
    public MainRedirect(Activity activity) {
        Intent intent = new Intent(activity, ActMain.class);
        activity.startActivity(intent);
        activity.finish();
    }

}
