/*
 * Checks the warranty look-up screen, whose spinner picks one of three search methods. Position 0
 * searches by phone number, 1 by e-mail and 2 by serial number, each with its own input field.
 * search() selects the method, lets the main looper apply the change, types the value and presses
 * Check. Results appear in a list that stays hidden until a search succeeds, and refusals and bad
 * input leave it hidden.
 */
package com.green.mobile.mobileshopapp.warranty2;

import static com.green.mobile.mobileshopapp.TestSupport.chooseDrawerItem;
import static com.green.mobile.mobileshopapp.TestSupport.content;
import static com.green.mobile.mobileshopapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.green.mobile.mobileshopapp.AppTest;
import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.TestSupport;
import com.green.mobile.mobileshopapp.main.ActMain;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 10: warranty look-up by phone, e-mail or serial number. */
public class WarrantyLookupTest extends AppTest {

    private ActMain main;
    private View screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
        main = TestSupport.startMain();
        chooseDrawerItem(main, R.id.navWarratyExpirationDate);
        screen = content(main).getView();
    }

    /**
     * The spinner delivers its selection callback through the looper, so idling applies the chosen
     * method before the value is typed and Check is pressed.
     */
    private void search(int method, int field, String value) {
        ((Spinner) screen.findViewById(R.id.spinnerCheckingMethod)).setSelection(method);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(field)).setText(value);
        TestSupport.pauseBetweenTaps();
        screen.findViewById(R.id.btn_Check).performClick();
    }

    /**
     * Inflates a fresh row for the position and reads one of its text views.
     */
    private String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void phoneNumberListsItsWarrantiesWithSerialsExpiryAndDaysLeft() throws Exception {
        search(0, R.id.etPhoneNumber, "0121112222");
        final View results = screen.findViewById(R.id.llWarrantyList);
        waitFor("the warranties", () -> results.getVisibility() == View.VISIBLE);
        ListView list = (ListView) screen.findViewById(R.id.lvWarrantyList);
        // Two warranties come back for this number, and the second row lists its two serials
        // joined by ", ".
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("AUR123456", rowText(list, 0, R.id.tvSerials));
        assertEquals("Aurora Phone", rowText(list, 0, R.id.tvProductName));
        assertEquals("2027-06-01", rowText(list, 0, R.id.tvExpirationDate));
        // An unexpired warranty shows a non-negative day count, while an expired one shows the
        // warrantyExpired text instead of a number.
        assertTrue(Integer.parseInt(rowText(list, 0, R.id.tvDaysLeft)) >= 0);
        assertEquals("BRZ000111, BRZ000112", rowText(list, 1, R.id.tvSerials));
        assertEquals(main.getString(R.string.warrantyExpired), rowText(list, 1, R.id.tvDaysLeft));
        // The progress bar must be hidden again once results arrive.
        assertEquals(View.GONE, screen.findViewById(R.id.fl_ProgressBar).getVisibility());
    }

    @Test
    public void serialIsSearchedInCapitals() throws Exception {
        // A lower-case serial must still find the Breeze Tablet warranty listed under BRZ000112.
        search(2, R.id.etSerialNumber, "brz000112");
        waitFor("the warranty", () -> screen.findViewById(R.id.llWarrantyList).getVisibility() == View.VISIBLE);
        ListView list = (ListView) screen.findViewById(R.id.lvWarrantyList);
        assertEquals("Breeze Tablet", rowText(list, 0, R.id.tvProductName));
    }

    @Test
    public void apiRefusalIsShownAsAWarning() throws Exception {
        search(1, R.id.etEmail, "nobody@mail.example");
        // Waits until the latest dialog is no longer the progress dialog, then expects the API's
        // message shown as a warning while the list stays hidden.
        waitFor("the warning", () -> !(TestSupport.latestDialog() instanceof ProgressDialog));
        assertEquals("No warranty found.", shadowOf(TestSupport.latestDialog()).getMessage().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.llWarrantyList).getVisibility());
    }

    @Test
    public void emptyOrBadInputGivesAToastAndSendsNothing() {
        // Each method checks its own field: empty phone, empty e-mail, malformed e-mail and empty
        // serial each give their own toast, and the progress bar is still hidden afterwards.
        search(0, R.id.etPhoneNumber, "");
        assertEquals(main.getString(R.string.toastMessagePhoneNumberEmpty), ShadowToast.getTextOfLatestToast());
        search(1, R.id.etEmail, "");
        assertEquals(main.getString(R.string.toastMessageEmailEmpty), ShadowToast.getTextOfLatestToast());
        search(1, R.id.etEmail, "ali@");
        assertEquals(main.getString(R.string.toastMessageInvalidEmail), ShadowToast.getTextOfLatestToast());
        search(2, R.id.etSerialNumber, "");
        assertEquals(main.getString(R.string.toastMessageSerialNumberEmpty), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.fl_ProgressBar).getVisibility());
    }
}
