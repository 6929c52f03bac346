/*
 * Exercises the warranty registration form opened from the drawer. It covers the product spinner
 * built from the loaded catalogue, the field checks that stop a submit, the submit itself, the
 * serial-number help screen with its full-size image, and the vendor status update unlocked by
 * repeated taps. setUp clears the "evilVendorTag" preferences before opening the form; the vendor
 * test needs that fresh start, because its unlock and vendor name survive reopening the form.
 * tap() clicks and then drains the main looper, so toasts and fragment changes posted by a click
 * are in place before the next assertion. Tests that replace AppConfig.config reopen the form so
 * the new value is read.
 */
package com.green.mobile.mobileshopapp.warranty;

import static com.green.mobile.mobileshopapp.TestSupport.chooseDrawerItem;
import static com.green.mobile.mobileshopapp.TestSupport.chooseMenuItem;
import static com.green.mobile.mobileshopapp.TestSupport.content;
import static com.green.mobile.mobileshopapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.green.mobile.mobileshopapp.AppTest;
import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.TestSupport;
import com.green.mobile.mobileshopapp.config.AppConfig;
import com.green.mobile.mobileshopapp.enlargepicture.ActTouchImageView;
import com.green.mobile.mobileshopapp.main.ActMain;
import com.green.mobile.mobileshopapp.main.ProductListFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7, 8 and 9: warranty registration, the serial-number help and the vendor status update. */
public class WarrantyRegistrationTest extends AppTest {

    private ActMain main;
    private View form;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
        main = TestSupport.startMain();
        // commit() writes synchronously, so the cleared state is in place before the form is
        // opened on the next line.
        main.getSharedPreferences("evilVendorTag", Context.MODE_PRIVATE).edit().clear().commit();
        chooseDrawerItem(main, R.id.navRegisterWarranty);
        form = content(main).getView();
    }

    private void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    private void tap(View parent, int id) {
        TestSupport.pauseBetweenTaps();
        parent.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills every text field but leaves the product spinner on its default choice. Serial and
     * e-mail are parameters so that each validation can be reached.
     */
    private void fillForm(String serial, String email) {
        type(form, R.id.txtBox_SerialNumber, serial);
        type(form, R.id.txtBox_Name, "Siti");
        type(form, R.id.txtBox_Email, email);
        type(form, R.id.txtBox_PhoneNumber, "0134445555");
    }

    @Test
    public void spinnerListsProductsWithWarrantyOnceEach() {
        Spinner products = (Spinner) form.findViewById(R.id.spinner_ProductModel);
        // Four products, each listed once, in this order.
        assertEquals(4, products.getAdapter().getCount());
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            names.append(((Product) products.getAdapter().getItem(i)).getName()).append(';');
        }
        assertEquals("Aurora Phone;Breeze Tablet;Delta Watch;Echo Buds;", names.toString());
    }

    @Test
    public void submitRegistersTheWarrantyThenShowsProducts() throws Exception {
        // System.nanoTime makes the serial differ on each run, so every run submits a new serial.
        String serial = "REG" + System.nanoTime();
        fillForm(serial, "siti@mail.example");
        tap(form, R.id.btn_Submit);
        waitFor("the registration", () -> content(main) instanceof ProductListFragment);
        assertEquals(main.getString(R.string.toastMessageRegistrationCompleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationAnsweredWithoutAnErrorFieldStillCompletes() throws Exception {
        fillForm("REG" + System.nanoTime(), "siti@mail.example");
        // The response here has a warranty object and no error field. The app must still treat it
        // as success and show the product list.
        TestSupport.answerAllWith("{\"warranty\": {\"id\": 9}}");
        tap(form, R.id.btn_Submit);
        waitFor("the registration", () -> content(main) instanceof ProductListFragment);
        assertEquals(main.getString(R.string.toastMessageRegistrationCompleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyOrBadFieldsGiveTheirToastAndSendNothing() {
        // Checks run in a fixed order: empty serial first, then empty name, then e-mail format.
        // Each failed check stops the submit, so the form stays shown.
        tap(form, R.id.btn_Submit);
        assertEquals(main.getString(R.string.toastMessageSerialNumberEmpty), ShadowToast.getTextOfLatestToast());

        type(form, R.id.txtBox_SerialNumber, "X1");
        tap(form, R.id.btn_Submit);
        assertEquals(main.getString(R.string.toastMessageNameEmpty), ShadowToast.getTextOfLatestToast());

        fillForm("X1", "not-an-email");
        tap(form, R.id.btn_Submit);
        assertEquals(main.getString(R.string.toastMessageInvalidEmail), ShadowToast.getTextOfLatestToast());
        assertTrue(content(main) instanceof WarrantyRegistrationFragment);
    }

    @Test
    public void withoutALoadedProductListTheSpinnerIsEmptyAndSubmitSaysSo() {
        // With no cached catalogue, reopening the form warns that data could not be retrieved. A
        // submit with every text field filled is then stopped by the empty drop-down instead.
        AppConfig.config = null;
        chooseDrawerItem(main, R.id.navRegisterWarranty);
        form = content(main).getView();
        assertEquals(main.getString(R.string.toastMessageUnableRetrieveData), ShadowToast.getTextOfLatestToast());
        fillForm("X1", "siti@mail.example");
        tap(form, R.id.btn_Submit);
        assertEquals(main.getString(R.string.toastMessageDropDownEmpty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void apiErrorInTheCachedListIsShownAsAWarning() throws Exception {
        // A cached catalogue holding only an error object makes the form show that error's message
        // in a dialog.
        AppConfig.config = new JSONObject("{\"error\": {\"message\": \"Catalogue offline.\"}}");
        chooseDrawerItem(main, R.id.navRegisterWarranty);
        assertEquals("Catalogue offline.", shadowOf(TestSupport.latestDialog()).getMessage().toString());
    }

    @Test
    public void touchOutsideTheFocusedFieldHidesTheKeyboard() {
        EditText name = (EditText) form.findViewById(R.id.txtBox_Name);
        name.requestFocus();
        shadowOf(main).setCurrentFocus(name); // Robolectric's activity reports only the focus it is told
        InputMethodManager keyboard = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard so the two touches can reveal whether it is kept or hidden.
        keyboard.showSoftInput(name, 0);
        int[] at = new int[2];
        name.getLocationOnScreen(at);

        // A touch 5 px inside the focused field keeps the keyboard. The next touch, 200 px below
        // the field's bottom edge, falls outside it and must hide the keyboard.
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + name.getHeight() + 200, 0));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void cancelGoesBackToProducts() {
        tap(form, R.id.btn_Cancel);
        assertTrue(content(main) instanceof ProductListFragment);
    }

    @Test
    public void serialNumberHelpShowsTheProductsSerialImageAndOpensItFull() throws Exception {
        // The serial-number link opens the help screen in place of the form.
        tap(form, R.id.txtSerialNo);
        assertTrue(content(main) instanceof SerialNoFragment);
        View help = content(main).getView();
        Spinner products = (Spinner) help.findViewById(R.id.spinner_ProductModel);
        // Position 2 is the product whose image URL the later check expects. The wait lasts until
        // its drawable is set and the progress bar is gone.
        products.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        final ImageView serialImage = (ImageView) help.findViewById(R.id.ivSerialNo);
        waitFor("the serial-number image", () -> serialImage.getDrawable() != null && help.findViewById(R.id.pbLoading).getVisibility() == View.GONE);

        // Tapping the image starts the full-screen viewer, with the full-size URL passed as the
        // imageURL extra.
        tap(help, R.id.ivSerialNo);
        Intent full = shadowOf(main).getNextStartedActivity();
        assertEquals(ActTouchImageView.class.getName(), full.getComponent().getClassName());
        assertEquals("http://shop-api.example:3000/images/full/delta-serial.png", full.getStringExtra("imageURL"));

        // Back from the help screen returns to the form, while Home from a reopened help screen
        // goes to the product list.
        chooseMenuItem(main, R.id.tbBack);
        assertTrue(content(main) instanceof WarrantyRegistrationFragment);
        tap(form, R.id.txtSerialNo);
        chooseMenuItem(main, R.id.tbHome);
        assertTrue(content(main) instanceof ProductListFragment);
    }

    @Test
    public void refusedStoragePermissionGivesAToast() {
        // Storage is denied before the help is opened, so confirming the dialog requests it.
        // Answering -1 (denied) must give the toast and leave the form shown rather than the help
        // screen.
        shadowOf(main.getApplication()).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(form, R.id.txtSerialNo);
        TestSupport.click(TestSupport.latestDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        assertEquals(main.getString(R.string.toastMessageSomePermissionIsDenied), ShadowToast.getTextOfLatestToast());
        assertTrue(content(main) instanceof WarrantyRegistrationFragment);
    }

    @Test
    public void eightTapsUnlockTheVendorStatusUpdate() throws Exception {
        // Seven taps leave the status update hidden; the eighth shows both the update link and the
        // vendor tag row.
        for (int i = 0; i < 7; i++) {
            form.findViewById(R.id.tvEvilClick).performClick();
        }
        assertEquals(View.GONE, form.findViewById(R.id.tvUpdateStatus).getVisibility());
        form.findViewById(R.id.tvEvilClick).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.tvUpdateStatus).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.rlVendorTag).getVisibility());

        // Reopening the form from the drawer must keep the update unlocked.
        chooseDrawerItem(main, R.id.navRegisterWarranty);
        form = content(main).getView();
        assertEquals("unlock is kept", View.VISIBLE, form.findViewById(R.id.tvUpdateStatus).getVisibility());

        tap(form, R.id.tvUpdateStatus);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog checks the vendor name before the serial number. Each empty field gives its
        // own toast and keeps the dialog open.
        tap(dialog.getWindow().getDecorView(), R.id.dialogBtnUpdate);
        assertEquals(main.getString(R.string.toastMessageVendorTagEmpty), ShadowToast.getTextOfLatestToast());

        type(dialog.getWindow().getDecorView(), R.id.dialogEtVendorName, "Green Mobile KL");
        tap(dialog.getWindow().getDecorView(), R.id.dialogBtnUpdate);
        assertEquals(main.getString(R.string.toastMessageSerialNumberEmpty), ShadowToast.getTextOfLatestToast());

        // An unknown serial ends in the update-failed toast, and the dialog must stay open so the
        // user can retry.
        type(dialog.getWindow().getDecorView(), R.id.dialogEtSerialNo, "NOSUCHSERIAL");
        tap(dialog.getWindow().getDecorView(), R.id.dialogBtnUpdate);
        waitFor("the refusal", () -> main.getString(R.string.toastMessageUpdateFailed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue("kept open to retry", dialog.isShowing());

        // A serial typed in lower case is accepted. Success closes the dialog and shows the
        // completed toast, and the reopened form then shows the vendor name.
        type(dialog.getWindow().getDecorView(), R.id.dialogEtSerialNo, "aur123456");
        tap(dialog.getWindow().getDecorView(), R.id.dialogBtnUpdate);
        waitFor("the update", () -> !dialog.isShowing());
        assertEquals(main.getString(R.string.toastMessageUpdateCompleted), ShadowToast.getTextOfLatestToast());
        chooseDrawerItem(main, R.id.navRegisterWarranty);
        assertEquals("vendor name kept", "Green Mobile KL",
                ((EditText) content(main).getView().findViewById(R.id.etVendorName)).getText().toString());
    }
}
