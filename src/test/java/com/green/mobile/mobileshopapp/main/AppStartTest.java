/*
 * Drives the launch from the splash screen to the main screen in one test. The splash must stay
 * quiet for its first 4 s, then start ActMain and finish, and that start intent is replayed into a
 * newly built ActMain. Once the product list's adapter is set, the test renders each cover-flow
 * name and each list row into a text picture of the screen. It prints that picture and checks the
 * counts and three rows against it.
 */
package com.green.mobile.mobileshopapp.main;

import static com.green.mobile.mobileshopapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.green.mobile.mobileshopapp.AppTest;
import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.TestSupport;
import com.green.mobile.mobileshopapp.coverflow.ui.FeatureCoverFlow;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The app's start, as the README runs it: the launcher activity, the version check after the
 * splash, then the main screen with its product list from the API stand-in, printed.
 */
public class AppStartTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        // Granted up front so ActMain is not held at the permission request that ProductListTest
        // covers.
        TestSupport.grantAll();
    }

    @Test
    public void splashChecksVersionThenMainShowsProducts() throws Exception {
        ActSplashScreen splash = Robolectric.buildActivity(ActSplashScreen.class).setup().get();
        // Moves the main looper clock 4000 ms, half a second short of the 4.5 s named in the
        // message below, so nothing timed at 4.5 s has fired yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertNull("no version check before 4.5 s", shadowOf(splash).peekNextStartedActivity());

        Intent next = TestSupport.waitForStartedActivity(splash);
        assertEquals(ActMain.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The intent the splash sent is passed in, so ActMain starts with whatever extras the
        // splash put on it.
        ActMain main = Robolectric.buildActivity(ActMain.class, next).setup().get();
        final ListView products = (ListView) main.findViewById(R.id.lvProducts);
        final FeatureCoverFlow coverFlow = (FeatureCoverFlow) main.findViewById(R.id.CoverFlow);
        // The test treats a non-null adapter as the end of loading.
        waitFor("the product list", () -> products.getAdapter() != null);

        NavigationView navigation = (NavigationView) main.findViewById(R.id.nvViewLeft);
        StringBuilder screen = new StringBuilder("Screen: ").append(main.getClass().getSimpleName())
                .append(", drawer item checked: ").append(navigation.getCheckedItem().getTitle()).append('\n');
        screen.append("Latest (cover flow):");
        for (int i = 0; i < coverFlow.getAdapter().getCount(); i++) {
            screen.append(' ').append(((Product) coverFlow.getAdapter().getItem(i)).getName()).append(';');
        }
        screen.append("\nProducts:\n");
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            // A null convert view makes the adapter inflate a fresh row for each position, so rows
            // are read without being laid out on screen.
            View row = products.getAdapter().getView(i, null, products);
            // A row shows either the no-warranty label or the warranty period, and the visible one
            // is printed; for Cable Kit the line reads "Cable Kit | No warranty".
            TextView warranty = (TextView) row.findViewById(row.findViewById(R.id.tvNoWarranty).getVisibility() == View.VISIBLE
                    ? R.id.tvNoWarranty : R.id.tv_WarrantyPeriod);
            screen.append("  ").append(((TextView) row.findViewById(R.id.tv_Name)).getText())
                    .append(" | ").append(warranty.getText()).append('\n');
        }
        System.out.print(screen);

        assertEquals(2, coverFlow.getAdapter().getCount());
        assertEquals(4, products.getAdapter().getCount());
        assertTrue(screen.toString().contains("Breeze Tablet | 1 month warranty"));
        assertTrue(screen.toString().contains("Cable Kit | No warranty"));
        assertTrue(screen.toString().contains("Delta Watch | Lifetime warranty"));
    }
}
