/*
 * Each test launches ActSplashScreen under one condition, runs 4.5 s of its main looper and checks
 * what the version answer leads to. launchAs picks the answer by storing a device id in
 * Settings.Secure.ANDROID_ID before launch, then returns the first dialog that is not a progress
 * dialog. The last two tests instead change every API answer or stop the API. Results are read
 * from dialog buttons and texts, the next started activity and isFinishing.
 */
package com.green.mobile.mobileshopapp.main;

import static com.green.mobile.mobileshopapp.TestSupport.click;
import static com.green.mobile.mobileshopapp.TestSupport.latestDialog;
import static com.green.mobile.mobileshopapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.green.mobile.mobileshopapp.AppTest;
import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Job 1's other answers: outdated (forced or not), refused, malformed, and none at all. */
public class SplashTest extends AppTest {

    /**
     * Kept in a field so each test can inspect the splash after its dialog is handled.
     */
    private ActSplashScreen splash;

    private AlertDialog launchAs(String deviceId) throws Exception {
        // Written before the activity is built, so the id is in place before any check can read
        // it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        splash = Robolectric.buildActivity(ActSplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        // A ProgressDialog is also an AlertDialog, so it is excluded here; otherwise the loading
        // dialog would be returned instead of the answer.
        waitFor("the version answer", () -> latestDialog() != null && !(latestDialog() instanceof ProgressDialog));
        return latestDialog();
    }

    @Test
    public void outdatedVersionOffersUpdateOrLater() throws Exception {
        AlertDialog dialog = launchAs("outdated-device");
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ActMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void forcedUpgradeHasNoLaterAndUpdateOpensTheStore() throws Exception {
        AlertDialog dialog = launchAs("retired-device");
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.green.mobile.mobileshopapp", shadowOf(splash).getNextStartedActivity().getDataString());
        // After Update on a forced upgrade, the splash stays open under the store instead of
        // moving on.
        assertTrue(!splash.isFinishing());
    }

    @Test
    public void refusedCheckShowsTheMessageThenMain() throws Exception {
        AlertDialog dialog = launchAs("blocked-device");
        assertEquals("This device may not use the shop app.", shadowOf(dialog).getMessage().toString());
        assertEquals(splash.getString(R.string.dialogTitleWarning), shadowOf(dialog).getTitle().toString());
        // ActMain is held back until the warning is acknowledged.
        assertNull(shadowOf(splash).getNextStartedActivity());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(ActMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void malformedAnswerGoesToMain() throws Exception {
        // Every API answer becomes this body, holding only an error of null; the splash must still
        // move on to ActMain.
        TestSupport.answerAllWith("{\"error\": null}");
        splash = Robolectric.buildActivity(ActSplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals(ActMain.class.getName(), TestSupport.waitForStartedActivity(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noAnswerGoesStraightToMain() throws Exception {
        // With the API stopped there is no answer at all, yet ActMain must start and show the
        // product list.
        TestSupport.stopApi();
        splash = Robolectric.buildActivity(ActSplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        android.content.Intent next = TestSupport.waitForStartedActivity(splash);
        assertEquals(ActMain.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        ActMain main = Robolectric.buildActivity(ActMain.class, next).setup().get();
        assertTrue(TestSupport.content(main) instanceof ProductListFragment);
    }
}
