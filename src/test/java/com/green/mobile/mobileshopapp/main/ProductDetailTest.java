/*
 * Covers the product detail screen, with ActMain started and all permissions granted by setUp
 * before each test. openListRow clicks a row built by the list adapter and returns the root view
 * of the ProductDetailFragment that becomes the content. The tests then read its fields, follow
 * its links and menu items, and check the intents ActMain starts. shareFirstProductTo registers a
 * single text/plain receiver so the share picker has exactly one choice. The image test opens the
 * full-screen viewer from the started intent and feeds it two-finger gestures built by pinch and
 * touch.
 */
package com.green.mobile.mobileshopapp.main;

import static com.green.mobile.mobileshopapp.TestSupport.chooseMenuItem;
import static com.green.mobile.mobileshopapp.TestSupport.content;
import static com.green.mobile.mobileshopapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.green.mobile.mobileshopapp.AppTest;
import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.TestSupport;
import com.green.mobile.mobileshopapp.coverflow.ui.FeatureCoverFlow;
import com.green.mobile.mobileshopapp.enlargepicture.ActTouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Jobs 4, 5 and 6: product detail, sharing it, and its image full screen with pinch zoom. */
public class ProductDetailTest extends AppTest {

    private ActMain main;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
        main = TestSupport.startMain();
    }

    /** Taps the list row of that position and returns the detail screen's view. */
    private View openListRow(int position) {
        ListView products = (ListView) main.findViewById(R.id.lvProducts);
        // The click goes to the row view itself, not through ListView.performItemClick, so the
        // detail opens only if the row carries its own click handling.
        products.getAdapter().getView(position, null, products).performClick();
        // Runs the fragment transaction the click posted, so the content check below sees the new
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(main) instanceof ProductDetailFragment);
        return content(main).getView();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listRowOpensDetailWithPriceWarrantyImagesAndDescription() {
        View detail = openListRow(0);
        assertEquals("Breeze Tablet", text(detail, R.id.tvProductName));
        assertEquals("899", text(detail, R.id.tvProductDetailUsualPrice));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rlProductPriceInfo).getVisibility());
        assertEquals("1", text(detail, R.id.tvProductDetailWarrantyPeriod));
        assertEquals(main.getString(R.string.productDetailWarrantyMonth), text(detail, R.id.tvProductDetailWarrantyMonthsTitle));
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.viewPagerCard)).getAdapter().getCount());

        // The description is expected to be written to a file in the app's files directory and
        // loaded by file URL, and the file must exist afterwards.
        String loaded = shadowOf((WebView) detail.findViewById(R.id.wvProductDescription)).getLastLoadedUrl();
        File description = new File(main.getFilesDir(), "2SP-200html.html");
        assertEquals("file://" + description.getAbsolutePath(), loaded);
        assertTrue(description.exists());

        TestSupport.pauseBetweenTaps();
        detail.findViewById(R.id.rlVisitStore).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getString(R.string.whereToBuyURL), browser.getDataString());

        chooseMenuItem(main, R.id.tbHome);
        assertTrue(content(main) instanceof ProductListFragment);
    }

    @Test
    public void descriptionLinkThatFailsStillEndsItsLoadingDialog() {
        View detail = openListRow(0);
        // The same check is used in NewsTest, so the product description and the news article
        // WebViews follow one rule for their loading dialog.
        TestSupport.linkFailsThenLoads((WebView) detail.findViewById(R.id.wvProductDescription));
    }

    @Test
    public void productWithoutPriceHidesThePriceRow() {
        View detail = openListRow(1);
        assertEquals("Cable Kit", text(detail, R.id.tvProductName));
        // Row 1 has no price, so the whole price block is GONE rather than empty, and the warranty
        // field holds the no-warranty string in place of a number.
        assertEquals(View.GONE, detail.findViewById(R.id.rlProductPriceInfo).getVisibility());
        assertEquals(main.getString(R.string.productDetailNoWarranty), text(detail, R.id.tvProductDetailWarrantyPeriod));
    }

    @Test
    public void coverFlowItemOpensItsDetail() {
        FeatureCoverFlow coverFlow = (FeatureCoverFlow) main.findViewById(R.id.CoverFlow);
        // Position 1 in the cover flow, the second of its two items, is clicked with id 1. The
        // detail must be Echo Buds, while list row 1 is Cable Kit, so the cover flow's own order
        // decides.
        coverFlow.performItemClick(coverFlow.getAdapter().getView(1, null, coverFlow), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Echo Buds", text(content(main).getView(), R.id.tvProductName));
    }

    /** With the one app that takes text/plain installed, shares the first listed product to it. */
    private Intent shareFirstProductTo(String packageName) {
        // An ACTION_SEND filter with the DEFAULT category and text/plain type makes this component
        // the one match for a text share, which the picker-size check below requires.
        ComponentName component = new ComponentName(packageName, packageName + ".Share");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // The MIME exception is checked, but a literal type cannot be malformed, so it is
            // rethrown as an AssertionError instead of being declared.
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(component, filter);

        openListRow(0);
        chooseMenuItem(main, R.id.tbShare);
        ListView targets = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvShareList);
        assertEquals(1, targets.getAdapter().getCount());
        // The click carries a null view with position and id 0, so the picker must act on the
        // position alone.
        targets.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void shareSendsTheProductTextToThePickedApp() {
        Intent shared = shareFirstProductTo("com.example.mail");
        assertEquals("com.example.mail", shared.getPackage());
        // For Breeze Tablet the text is the name, " - ", shareDescriptionWithPrice filled with 899
        // and the warrantyMonth string for 1, a space, then shareLink.
        assertEquals("Breeze Tablet - " + main.getString(R.string.shareDescriptionWithPrice, "899", main.getString(R.string.warrantyMonth, "1"))
                + " " + main.getString(R.string.shareLink), shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareToFacebookOpensTheFacebookShareDialog() {
        Intent facebook = shareFirstProductTo("com.facebook.katana");
        // For the Facebook package, the app is expected to open the Facebook SDK's activity rather
        // than send the text intent to that package.
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
    }

    @Test
    public void detailImageOpensFullScreenWithProgressThenTheImage() throws Exception {
        View detail = openListRow(0);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPagerCard);
        TestSupport.pauseBetweenTaps();
        pager.getChildAt(0).performClick();
        Intent full = shadowOf(main).getNextStartedActivity();
        assertEquals(ActTouchImageView.class.getName(), full.getComponent().getClassName());
        assertEquals("http://shop-api.example:3000/images/full/breeze-1.png", full.getStringExtra("imageURL"));

        ActTouchImageView viewer = Robolectric.buildActivity(ActTouchImageView.class, full).setup().get();
        final ProgressBar progress = (ProgressBar) viewer.findViewById(R.id.pbLoading);
        final View image = viewer.findViewById(R.id.ivEnlargeImage);
        waitFor("the image", () -> progress.getVisibility() == View.GONE && image.getVisibility() == View.VISIBLE);
        assertNotNull(((android.widget.ImageView) image).getDrawable());

        // Spreading the fingers from 100 to 300 px is a threefold spread, so the zoom is expected
        // to lie between 1.5 and the 4x limit.
        pinch(image, 100, 300);
        // Read by reflection under the field name "zoom", so renaming that field in the image view
        // breaks this test.
        float zoom = ReflectionHelpers.getField(image, "zoom");
        assertTrue("zoomed in, below the maximum: " + zoom, zoom > 1.5f && zoom < 4f);
        // A tenfold spread would pass 4x, so the zoom must be clamped to 4 within 0.01.
        pinch(image, 100, 1000);
        assertEquals("zoom stops at 4x", 4f, (float) ReflectionHelpers.getField(image, "zoom"), 0.01f);
    }

    /** Two fingers on a line through the centre, moved apart from one span to another. */
    private void pinch(View view, float fromSpan, float toSpan) {
        // The fingers sit at y 400, at x 400 ± span/2. For 100 to 300 they start at 350 and 450,
        // are at 300 and 500 by step 5 (span 200), and end at 250 and 550. Moves are 10 ms apart,
        // the second finger lifts at +200 ms and the first at +210 ms.
        long time = android.os.SystemClock.uptimeMillis();
        float centre = 400;
        // With one pointer, the second x passed as 0 is never read.
        view.dispatchTouchEvent(touch(time, MotionEvent.ACTION_DOWN, centre - fromSpan / 2, 0, 1));
        // ORing index 1, shifted by ACTION_POINTER_INDEX_SHIFT, into the action marks pointer 1 as
        // the one going down. POINTER_UP below uses the same encoding, so that pointer leaves
        // first.
        view.dispatchTouchEvent(touch(time, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                centre - fromSpan / 2, centre + fromSpan / 2, 2));
        for (int step = 1; step <= 10; step++) {
            float span = fromSpan + (toSpan - fromSpan) * step / 10;
            view.dispatchTouchEvent(touch(time + step * 10, MotionEvent.ACTION_MOVE, centre - span / 2, centre + span / 2, 2));
        }
        view.dispatchTouchEvent(touch(time + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                centre - toSpan / 2, centre + toSpan / 2, 2));
        view.dispatchTouchEvent(touch(time + 210, MotionEvent.ACTION_UP, centre - toSpan / 2, 0, 1));
    }

    /**
     * Pointers get ids 0, 1, … in index order, all fingers at y 400 with pressure and size 1.
     * Pointer 0 takes x0 and any other pointer takes x1. The down time equals the event time, and
     * meta state, buttons, device, edge flags, source and flags are 0.
     */
    private MotionEvent touch(long time, int action, float x0, float x1, int pointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = 400;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(time, time, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
