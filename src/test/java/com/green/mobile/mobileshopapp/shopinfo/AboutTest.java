package com.green.mobile.mobileshopapp.shopinfo;

import static com.green.mobile.mobileshopapp.TestSupport.chooseDrawerItem;
import static com.green.mobile.mobileshopapp.TestSupport.content;
import static com.green.mobile.mobileshopapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.green.mobile.mobileshopapp.AppTest;
import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.TestSupport;
import com.green.mobile.mobileshopapp.main.ActMain;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 14: company info and warranty info in two tabs. */
public class AboutTest extends AppTest {

    private String loaded(ActMain main, int webViewId, String file) throws Exception {
        File page = new File(main.getFilesDir(), file);
        assertEquals("file://" + page.getAbsolutePath(), shadowOf((WebView) main.findViewById(webViewId)).getLastLoadedUrl());
        return new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void aboutShowsVersionAboutUsAndTheWarrantyTab() throws Exception {
        TestSupport.grantAll();
        final ActMain main = TestSupport.startMain();
        chooseDrawerItem(main, R.id.navAbout);
        // Waits for the warranty tab's web view as well as the fragment, because the later lookups
        // need views from both tabs.
        waitFor("the about screen", () -> content(main) instanceof ShopInfoFragment && main.findViewById(R.id.wvWarrantyInfo) != null);

        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals("SHOP", pager.getAdapter().getPageTitle(0));
        assertEquals("WARRANTY", pager.getAdapter().getPageTitle(1));
        assertEquals("v1.0", ((TextView) main.findViewById(R.id.tvVersion)).getText().toString());
        assertTrue(loaded(main, R.id.wvAbout, "aboutUshtml.html").contains("About Green Mobile"));
        assertTrue(loaded(main, R.id.wvWarrantyInfo, "warrantyInfohtml.html").contains("within 30 days"));
        assertTrue(loaded(main, R.id.wvWarrantyCoverage, "warrantyCoveragehtml.html").contains("manufacturing defects"));

        TestSupport.linkFailsThenLoads((WebView) main.findViewById(R.id.wvAbout));
        TestSupport.linkFailsThenLoads((WebView) main.findViewById(R.id.wvWarrantyInfo));
    }
}
