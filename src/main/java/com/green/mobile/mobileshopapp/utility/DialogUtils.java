/*
 * Static helpers that build and show AlertDialogs on the given activity. The exit dialog reuses
 * the confirm dialog, the notification dialog reads the push preference and may send a change, and
 * the update and message dialogs can hand control on to the main screen by creating a
 * MainRedirect. Each call shows its dialog at once and returns without waiting for the user.
 */
package com.green.mobile.mobileshopapp.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.main.MainRedirect;
import com.green.mobile.mobileshopapp.pushnotification.NotificationToggle;

public class DialogUtils {

    /**
     * OK has no listener, so it only dismisses the dialog.
     */
    public static void showMessageDialog(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.btnOK, null)
                .show();
    }

    /**
     * OK runs the listener, Cancel only closes the dialog.
     */
    public static void showConfirmDialog(Activity activity, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.btnOK, okListener)
                .setNegativeButton(R.string.btnCancel, null)
                .show();
    }

    public static void showExitDialog(final Activity activity) {
        // Cancel leaves the activity running; only OK finishes it.
        showConfirmDialog(activity, activity.getResources().getString(R.string.dialogMessageExit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
    }

    /**
     * Shows whether push notifications are on and lets the user change it. A change is sent
     * through NotificationToggle, which saves it once the send succeeds.
     */
    public static void showNotificationSettingsDialog(final Activity activity, String title) {
        SharedPreferences preferences = activity.getSharedPreferences("spNotification", Context.MODE_PRIVATE);
        // With no stored value, notifications count as off.
        final boolean enabled = preferences.getBoolean("enableNotification", false);
        // A one-element array lets the anonymous listeners change the selection; index 0 is On and
        // 1 is Off, matching the order of items below.
        final int[] choice = {enabled ? 0 : 1};
        CharSequence[] items = {activity.getResources().getString(R.string.notificationOn), activity.getResources().getString(R.string.notificationOff)};

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(items, choice[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choice[0] = which;
                    }
                })
                .setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean enable = choice[0] == 0;
                        // Only a real change is sent: if the stored value is on and Off is picked,
                        // enable is false and differs, so the toggle runs; picking the stored
                        // state, or pressing Cancel, sends nothing.
                        if (enable != enabled) {
                            new NotificationToggle(activity, enable).sendPreference();
                        }
                    }
                })
                .setNegativeButton(R.string.btnCancel, null)
                .show();
    }

    /**
     * Update opens the app's store page. Unless the update is forced, Later goes on to the main
     * screen.
     */
    public static void showUpdateDialog(final Activity activity, boolean force) {
        // Not cancelable, so Back and outside touches cannot dismiss it; when force is set, Update
        // is the only button.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.dialogTitleUpdate)
                .setMessage(R.string.dialogMessageUpdate)
                .setCancelable(false)
                .setPositiveButton(R.string.btnUpdate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page through the market scheme, using the
                        // package name.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                });
        if (!force) {
            builder.setNegativeButton(R.string.btnLater, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The MainRedirect is made only for its constructor's effect; no reference to
                    // it is kept.
                    new MainRedirect(activity);
                }
            });
        }
        builder.show();
    }

    public static void showMessageThenOpenMain(final Activity activity, String title, String message) {
        // Not cancelable, so OK and its redirect are the only way on from this dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new MainRedirect(activity);
                    }
                })
                .show();
    }
}
