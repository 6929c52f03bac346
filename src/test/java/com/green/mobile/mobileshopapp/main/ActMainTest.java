/*
 * Each test opens ActMain through TestSupport with every permission granted and the product list
 * loaded, then acts as a user would, with drawer and toolbar taps, Back presses and dialog
 * buttons. AppTest resets per-process state before each test and restores the Node server after
 * it, so a test may replace the server with a fixed answer.
 */
package com.green.mobile.mobileshopapp.main;

import static com.green.mobile.mobileshopapp.TestSupport.chooseDrawerItem;
import static com.green.mobile.mobileshopapp.TestSupport.click;
import static com.green.mobile.mobileshopapp.TestSupport.content;
import static com.green.mobile.mobileshopapp.TestSupport.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.green.mobile.mobileshopapp.AppTest;
import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.TestSupport;
import com.green.mobile.mobileshopapp.stores.StoresFragment;
import com.green.mobile.mobileshopapp.warranty.WarrantyRegistrationFragment;
import com.green.mobile.mobileshopapp.warranty2.WarrantyFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 2: the main screen's toolbar, drawer, Back and Exit. */
public class ActMainTest extends AppTest {

    private ActMain main;
    private DrawerLayout drawer;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
        main = TestSupport.startMain();
        drawer = (DrawerLayout) main.findViewById(R.id.drawerLayout);
    }

    /** Runs the drawer's slide to its end: Robolectric draws no frames, which would drive it. */
    private void settle() {
        // 60 frames of 16 ms, about one second of looper time, each preceded by computeScroll to
        // step the slide.
        for (int frame = 0; frame < 60; frame++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void answerWithoutAnErrorObjectIsShownAndAnErrorTextIsReported() throws Exception {
        // An answer with no error key opens the stores screen.
        TestSupport.answerAllWith("{\"vendors\": []}");
        chooseDrawerItem(main, R.id.navAuthorizedStores);
        TestSupport.waitFor("the stores", () -> content(main) instanceof StoresFragment);

        TestSupport.answerAllWith("{\"error\": \"Service down\"}");
        // Without the pause, the second drawer tap could be taken as a double click and ignored.
        TestSupport.pauseBetweenTaps();
        chooseDrawerItem(main, R.id.navNews);
        TestSupport.waitFor("the toast", () -> main.getString(R.string.toastMessageServiceUnavailable).equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays on the stores: an answer that carries an error shows a toast instead of
        // opening news.
        assertTrue(content(main) instanceof StoresFragment);
    }

    @Test
    public void menuButtonAndHomeItemOpenTheDrawerAndBackClosesIt() {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        View menuButton = null;
        // The last ImageButton among the toolbar's children is taken as the navigation button.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                menuButton = toolbar.getChildAt(i);
            }
        }
        menuButton.performClick();
        settle();

        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // Back first closes an open drawer.
        main.onBackPressed();
        settle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // The home item id goes through the activity's options menu handling, which opens the
        // drawer as the button did.
        shadowOf(main).clickMenuItem(android.R.id.home);
        settle();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void drawerItemOpensItsScreenAndIsChecked() {
        NavigationView navigation = (NavigationView) main.findViewById(R.id.nvViewLeft);

        chooseDrawerItem(main, R.id.navRegisterWarranty);
        // chooseDrawerItem has already idled the looper, so the fragment transaction is committed
        // before these checks.
        assertTrue(content(main) instanceof WarrantyRegistrationFragment);
        assertEquals(R.id.navRegisterWarranty, navigation.getCheckedItem().getItemId());

        chooseDrawerItem(main, R.id.navWarratyExpirationDate);
        assertTrue(content(main) instanceof WarrantyFragment);
        assertEquals(R.id.navWarratyExpirationDate, navigation.getCheckedItem().getItemId());
    }

    @Test
    public void backTwiceAsksToExit() {
        main.onBackPressed();
        // The first Back only warns by toast, and the activity keeps running.
        assertEquals(main.getString(R.string.toastMessageClickBackExit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // A second Back at once, with no looper time passing, shows the exit dialog.
        main.onBackPressed();
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backAfterTwoSecondsOnlyWarnsAgain() {
        main.onBackPressed();
        // 2100 ms passes the two-second window, so this Back counts as a first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        // Either no dialog at all or only a closed one passes.
        assertTrue(latestDialog() == null || !latestDialog().isShowing());
    }

    @Test
    public void exitItemAsksThenFinishes() {
        chooseDrawerItem(main, R.id.navExit);
        AlertDialog dialog = latestDialog();
        // Cancel leaves the activity open, so the item can be chosen again.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());

        chooseDrawerItem(main, R.id.navExit);
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }
}
