/*
 * Shows a slideshow of splash images while a countdown runs, then asks the server whether this app
 * version is current. A background Timer task posts the next image number to a Handler, which
 * loads the image on the UI thread. When the countdown ends, it fetches the version-check path
 * plus the device id, and onResult either goes to the main screen or shows an update dialog.
 * onDestroy stops both timers and drops queued image messages.
 */
package com.green.mobile.mobileshopapp.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.api.ApiClient;
import com.green.mobile.mobileshopapp.image.ImageLoader;
import com.green.mobile.mobileshopapp.utility.AppUtils;
import com.green.mobile.mobileshopapp.utility.DialogUtils;
import com.green.mobile.mobileshopapp.utility.HideSoftKeyboardBaseAct;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActSplashScreen extends HideSoftKeyboardBaseAct implements
        ApiClient.ResponseListener {
    private ImageView splashImage;

    private ApiClient requestManager;

    private Timer rotateTimer = null;
    /**
     * Next image number to show, kept in the range 1..5; only ImageRotateTask reads and advances
     * it.
     */
    private int imageIndex = 1;

    private SplashImageHandler imageHandler = null;
    private SplashDelayTimer delayTimer = null;

    private ImageLoader imageLoader = null;

    /**
     * Milliseconds before the version check is sent. The 1000 ms tick interval has no effect,
     * since onTick is empty.
     */
    private static long splashDelay = 4500;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_splash_screen);

        initViews();
        // The request manager must exist before the delay timer starts, because the timer's
        // onFinish calls fetch on it.
        initRequestManager();
        startSlideshow();
        startDelayTimer();
    }

    private void initViews() {
        splashImage = (ImageView) findViewById(R.id.ivSplashScreen);
    }

    private void initRequestManager() {
        requestManager = new ApiClient(this);
        requestManager.setListener(this);
    }

    private void startSlideshow() {
        imageLoader = new ImageLoader(this);
        imageHandler = new SplashImageHandler();

        rotateTimer = new Timer();
        // The first image shows after 500 ms and then a new one every 200 ms, so the five images
        // loop once a second. The task runs on the Timer's own thread, not the UI thread.
        rotateTimer.schedule(new ImageRotateTask(), 500, 200);
    }

    private void startDelayTimer() {
        delayTimer = new SplashDelayTimer(splashDelay, 1000);
        delayTimer.start();
    }

    @Override
    public void onResult(Activity act, JSONObject response, int id) {
        boolean isLatest = false;
        boolean isForce = false;
        // Only the version-check id is handled; any other id is ignored.
        if (id == RequestType.VERSIONCHECKING.ordinal()) {
            if (response != null) {
                try {
                    // A JSON null error field reads back from getString as the text "null", which
                    // marks a successful check.
                    if (response.getString("error").equals("null")) {
                        JSONObject version = response.getJSONObject("version");
                        if (version.has("isLatest")) {
                            isLatest = version.getBoolean("isLatest");
                        }
                        if (version.has("forceUpgrade")) {
                            isForce = version.getBoolean("forceUpgrade");
                        }
                        // A missing isLatest key leaves it false, so the update dialog is shown;
                        // isForce stays false unless forceUpgrade is present.
                        if (isLatest) {
                            new MainRedirect(this);
                        }else {
                            DialogUtils.showUpdateDialog(act, isForce);
                        }
                    } else {
                        // On failure, error is an object whose message text is passed to the
                        // dialog.
                        JSONObject error = response.getJSONObject("error");
                        DialogUtils.showMessageThenOpenMain(act, act.getResources().getString(R.string.dialogTitleWarning), error.getString("message"));
                    }
                } catch (JSONException e) {
                    // A malformed response goes to main, as no response does.
                    e.printStackTrace();
                    new MainRedirect(this);
                }
            } else {
                new MainRedirect(this);
            }

        }
    }

    /**
     * The constant's ordinal is used as the request id, and its path is the URL prefix for the
     * call.
     */
    private enum RequestType {
        VERSIONCHECKING("versioncheck/android/");

        private String path;

        RequestType(String path) {
            this.path = path;
        }

        String getPath() {
            return this.path;
        }
    }

    private class SplashDelayTimer extends CountDownTimer {

        private SplashDelayTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            // The path is the prefix followed by the device id. For example, id "abc" gives
            // "versioncheck/android/abc".
            requestManager.fetch(RequestType.VERSIONCHECKING.getPath() + AppUtils.getDeviceId(ActSplashScreen.this), RequestType.VERSIONCHECKING.ordinal(), getResources().getString(R.string.loadingMessageVersionChecking), true, true);

        }

    }

    private class SplashImageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The index comes with the message, as the timer thread posted it.
            imageLoader.displayQuick("assets://splash_screen"+msg.what+".jpg", splashImage);
        }
    }

    private class ImageRotateTask extends TimerTask {
        @Override
        public void run() {
            // Sends the current number as msg.what, then advances it. After 5 it becomes 6 and is
            // reset to 1.
            imageHandler.sendEmptyMessage(imageIndex);
            // cycle through splash images 1..5
            imageIndex++;
            if (imageIndex == 6) {
                imageIndex = 1;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling the countdown keeps onFinish from sending a version check after the screen is
        // gone.
        if (delayTimer != null) {
            delayTimer.cancel();
        }
        delayTimer = null;

        if (rotateTimer != null) {
            rotateTimer.cancel();
        }
        rotateTimer = null;

        // Removing queued messages keeps the handler from loading an image into a destroyed view.
        if (imageHandler != null) {
            imageHandler.removeCallbacksAndMessages(null);
        }
        imageHandler = null;
    }
}
