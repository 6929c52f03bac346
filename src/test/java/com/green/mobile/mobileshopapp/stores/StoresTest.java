/*
 * Checks the authorized-stores screen: two pager tabs holding a list of shops and a list of
 * warranty centres, rows that hide missing fields, the map and message actions, and the state
 * filter dialog. setUp opens the screen from the drawer and waits until the warranty-centre list
 * exists, so every test starts with both tabs built. Every list lookup goes through list(), which
 * first drains the main looper so that adapter and pager updates posted by the app are applied
 * before anything is read.
 */
package com.green.mobile.mobileshopapp.stores;

import static com.green.mobile.mobileshopapp.TestSupport.chooseDrawerItem;
import static com.green.mobile.mobileshopapp.TestSupport.chooseMenuItem;
import static com.green.mobile.mobileshopapp.TestSupport.click;
import static com.green.mobile.mobileshopapp.TestSupport.content;
import static com.green.mobile.mobileshopapp.TestSupport.latestDialog;
import static com.green.mobile.mobileshopapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.green.mobile.mobileshopapp.AppTest;
import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.TestSupport;
import com.green.mobile.mobileshopapp.main.ActMain;

import org.junit.Before;
import org.junit.Test;

import java.util.Collections;

/** Job 11: authorized stores and warranty centres, their rows and the state filter. */
public class StoresTest extends AppTest {

    private ActMain main;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
        main = TestSupport.startMain();
        chooseDrawerItem(main, R.id.navAuthorizedStores);
        waitFor("the stores", () -> content(main) instanceof StoresFragment && list(R.id.lv_WarrantyCentre) != null);
    }

    /**
     * Returns null rather than failing while the pager is absent, which lets setUp poll it inside
     * waitFor.
     */
    private ListView list(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        return pager == null ? null : (ListView) pager.findViewById(id);
    }

    /**
     * Joins each item's name with a trailing ';' (two rows give "A;B;"), so tests compare order
     * and count in one string.
     */
    private String names(int listId) {
        ListView list = list(listId);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((ProductInfo) list.getAdapter().getItem(i)).getName()).append(';');
        }
        return names.toString();
    }

    /**
     * Builds a fresh row with no recycled view, so the visibility checks see exactly what the
     * adapter sets for that item.
     */
    private View row(int listId, int position) {
        ListView list = list(listId);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void tabsSplitShopsAndWarrantyCentres() {
        assertEquals("Green Mobile KL;Green Mobile Johor;Green Mobile Gurney;", names(R.id.lv_Stores));
        // Green Mobile Johor appears in both tabs, so one entry can be both a shop and a warranty
        // centre.
        assertEquals("Green Repair Penang;Green Mobile Johor;", names(R.id.lv_WarrantyCentre));
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void rowsShowOnlyTheValuesPresent() {
        View repair = row(R.id.lv_WarrantyCentre, 0);
        // A centre with no hand phone or e-mail hides those whole rows rather than showing them
        // empty.
        assertEquals(View.GONE, repair.findViewById(R.id.rlShopHandPhone).getVisibility());
        assertEquals(View.GONE, repair.findViewById(R.id.rlShopEmailAddress).getVisibility());
        assertEquals("042223333", ((TextView) repair.findViewById(R.id.tvShopOfficePhone)).getText().toString());
        assertEquals("8 Lebuh Pantai, George Town, 10300, Penang", ((TextView) repair.findViewById(R.id.tvShopAddress)).getText().toString());

        View johor = row(R.id.lv_Stores, 1);
        assertEquals(View.GONE, johor.findViewById(R.id.rlShopOfficePhone).getVisibility());
        assertEquals(View.GONE, johor.findViewById(R.id.rlShopMap).getVisibility());
    }

    @Test
    public void mapRowOpensTheLocationAndPhoneIconAnSmsChooser() {
        View kl = row(R.id.lv_Stores, 0);
        TestSupport.pauseBetweenTaps();
        kl.findViewById(R.id.tvShopMap).performClick();
        // The geo URI gives the coordinates both as the location and in the q parameter, with the
        // store name in brackets as the pin label.
        assertEquals("geo:3.1579,101.7116?q=3.1579,101.7116(Green Mobile KL)", shadowOf(main).getNextStartedActivity().getDataString());

        TestSupport.pauseBetweenTaps();
        kl.findViewById(R.id.ivShopWhatsapp).performClick();
        // The icon opens a chooser that wraps an smsto: intent to the store's number, read back
        // from EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sms = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("smsto:0123456789", sms.getDataString());
    }

    /**
     * Opens the filter dialog, clicks the entry whose text equals state, and confirms. An unknown
     * state clicks nothing, so whatever was already checked is confirmed.
     */
    private void filter(String state) {
        chooseMenuItem(main, R.id.tbFilter);
        AlertDialog dialog = latestDialog();
        ListAdapter states = dialog.getListView().getAdapter();
        for (int i = 0; i < states.getCount(); i++) {
            if (states.getItem(i).toString().equals(state)) {
                dialog.getListView().performItemClick(null, i, i);
            }
        }
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void filterListsEachStateOnceAndFiltersBothTabsEveryTime() {
        chooseMenuItem(main, R.id.tbFilter);
        ListAdapter states = latestDialog().getListView().getAdapter();
        StringBuilder offered = new StringBuilder();
        for (int i = 0; i < states.getCount(); i++) {
            offered.append(states.getItem(i)).append(';');
        }
        // Each state is offered once, after "All", in this order, even though Johor has entries in
        // both tabs.
        assertEquals("All;Kuala Lumpur;Penang;Johor;", offered.toString());
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);

        filter("Penang");
        // Filtering must update the screen in place: the fragment manager still holds only the
        // content fragment, so no fragment is added per filter.
        assertEquals(Collections.singletonList(content(main)), main.getSupportFragmentManager().getFragments());
        assertEquals("Green Mobile Gurney;", names(R.id.lv_Stores));
        assertEquals("Green Repair Penang;", names(R.id.lv_WarrantyCentre));

        // A second filter in a row must again apply to both tabs, not only the first filter.
        filter("Johor");
        assertEquals("Green Mobile Johor;", names(R.id.lv_Stores));
        assertEquals("Green Mobile Johor;", names(R.id.lv_WarrantyCentre));

        // Choosing All restores the full list in its original order.
        filter("All");
        assertEquals("Green Mobile KL;Green Mobile Johor;Green Mobile Gurney;", names(R.id.lv_Stores));
        assertTrue(latestDialog() != null);
    }
}
