/*
 * Tests the news list and news detail screens inside ActMain, with permissions granted in setUp.
 * openNewsList reaches the list through the navigation drawer. The detail is reached either by
 * tapping a list row or by starting ActMain with a newsId extra. waitFor covers content that
 * arrives asynchronously, and text and waitForDetail read fields from whatever fragment is the
 * current content. Going back is checked both with the back key and with the toolbar back item.
 */
package com.green.mobile.mobileshopapp.news;

import static com.green.mobile.mobileshopapp.TestSupport.chooseDrawerItem;
import static com.green.mobile.mobileshopapp.TestSupport.chooseMenuItem;
import static com.green.mobile.mobileshopapp.TestSupport.content;
import static com.green.mobile.mobileshopapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.green.mobile.mobileshopapp.AppTest;
import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.TestSupport;
import com.green.mobile.mobileshopapp.main.ActMain;
import com.green.mobile.mobileshopapp.main.ProductListFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** Jobs 12 and 13: the news list and a news item's detail. */
public class NewsTest extends AppTest {

    /**
     * Set by openNewsList or by tests that start ActMain themselves; text and waitForDetail read
     * its current content fragment.
     */
    private ActMain main;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
    }

    private void openNewsList() throws Exception {
        main = TestSupport.startMain();
        chooseDrawerItem(main, R.id.navNews);
        waitFor("the news list", () -> content(main) instanceof NewsListFragment);
    }

    private String text(int id) {
        return ((TextView) content(main).getView().findViewById(id)).getText().toString();
    }

    private void waitForDetail(final String title) throws Exception {
        // Matching the title waits until the fetched item is bound, not only until the fragment is
        // shown.
        waitFor("the news detail", () -> content(main) instanceof NewsDetailFragment && title.equals(text(R.id.tvTitle)));
    }

    @Test
    public void newsListShowsTitlesDatesAndCoversAndResetsTheBadge() throws Exception {
        TestSupport.grantAll();
        // Mode 0 is MODE_PRIVATE. The badge is set to 5 and read back with a default of -1, so a
        // result of 0 shows the key was set to zero, not removed.
        android.content.SharedPreferences badge = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("spNotification", 0);
        badge.edit().putInt("notificationBadge", 5).commit();
        openNewsList();
        assertEquals(0, badge.getInt("notificationBadge", -1));

        ListView list = (ListView) content(main).getView().findViewById(R.id.lvNews);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Aurora Phone launched", ((TextView) first.findViewById(R.id.tvNewsTitle)).getText().toString());
        assertEquals("01 Dec 2026", ((TextView) first.findViewById(R.id.tvDate)).getText().toString());
        final ImageView cover = (ImageView) first.findViewById(R.id.ivCoverImage);
        // The first item's cover arrives asynchronously, so the test waits for a drawable instead
        // of checking at once.
        waitFor("the cover image", () -> cover.getDrawable() != null);
        View second = list.getAdapter().getView(1, null, list);
        // The second item has no cover image, so its row must show the image_not_available
        // resource.
        assertEquals(R.drawable.image_not_available, shadowOf(((ImageView) second.findViewById(R.id.ivCoverImage)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void newsRowOpensItsDetailAndBackReturnsToTheList() throws Exception {
        openNewsList();
        ListView list = (ListView) content(main).getView().findViewById(R.id.lvNews);
        TestSupport.pauseBetweenTaps();
        list.getAdapter().getView(0, null, list).performClick();
        waitForDetail("Aurora Phone launched");
        assertEquals("01 Dec 2026", text(R.id.tvDate));
        File page = new File(main.getFilesDir(), "1html.html");
        // As with the product description, the article is written to a file in the app's files
        // directory and loaded by file URL.
        assertEquals("file://" + page.getAbsolutePath(), shadowOf((WebView) content(main).getView().findViewById(R.id.wvNews)).getLastLoadedUrl());

        TestSupport.pauseBetweenTaps();
        // The back key is dispatched as ACTION_UP on the fragment's root view, so the fragment
        // must react on key-up. The looper is idled next so the switch back to the list is
        // applied.
        content(main).getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue(content(main) instanceof NewsListFragment);

        TestSupport.pauseBetweenTaps();
        list.getAdapter().getView(1, null, list).performClick();
        waitForDetail("Year-end sale");
        chooseMenuItem(main, R.id.tbBack);
        assertTrue(content(main) instanceof NewsListFragment);
    }

    @Test
    public void articleLinkThatFailsStillEndsItsLoadingDialog() throws Exception {
        // A newsId extra opens that item's detail directly at start, without passing through the
        // list.
        main = TestSupport.startMain(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActMain.class).putExtra("newsId", "2"));
        waitForDetail("Year-end sale");
        TestSupport.linkFailsThenLoads((WebView) content(main).getView().findViewById(R.id.wvNews));
    }

    @Test
    public void detailOpenedAloneFetchesTheListOnBack() throws Exception {
        main = TestSupport.startMain(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActMain.class).putExtra("newsId", "2"));
        waitForDetail("Year-end sale");
        // Opened alone, the detail has no list beneath it, so back must fetch the list; hence the
        // wait instead of an immediate check.
        chooseMenuItem(main, R.id.tbBack);
        waitFor("the news list", () -> content(main) instanceof NewsListFragment);

        chooseMenuItem(main, R.id.tbHome);
        assertTrue(content(main) instanceof ProductListFragment);
    }

    @Test
    public void unknownNewsIsRefusedWithAWarning() throws Exception {
        main = TestSupport.startMain(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActMain.class).putExtra("newsId", "99"));
        // The warning is the first dialog that is not a progress dialog. After refusing newsId 99,
        // the activity must still hold a content fragment.
        waitFor("the warning", () -> !(TestSupport.latestDialog() instanceof ProgressDialog) && TestSupport.latestDialog() != null);
        assertEquals("News not found.", shadowOf(TestSupport.latestDialog()).getMessage().toString());
        assertNotNull(content(main));
    }
}
