/*
 * Each test builds ActMain under one setup and checks where its start-up ends: at the permission
 * dialog and request, at the Play services check, or with a loaded list. Permission results are
 * fed back by calling onRequestPermissionsResult with the request's own code and permissions.
 * Outcomes are read from the list adapter, toasts, dialogs, isFinishing and the static
 * AppFlags.isLoaded flag. The last test drives a reload and the Register menu on a loaded screen.
 */
package com.green.mobile.mobileshopapp.main;

import static com.green.mobile.mobileshopapp.TestSupport.chooseMenuItem;
import static com.green.mobile.mobileshopapp.TestSupport.click;
import static com.green.mobile.mobileshopapp.TestSupport.content;
import static com.green.mobile.mobileshopapp.TestSupport.latestDialog;
import static com.green.mobile.mobileshopapp.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.green.mobile.mobileshopapp.AppTest;
import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.ShadowGoogleApiAvailability;
import com.green.mobile.mobileshopapp.TestSupport;
import com.green.mobile.mobileshopapp.config.AppConfig;
import com.green.mobile.mobileshopapp.warranty.WarrantyRegistrationFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 3: the product list's permissions, Play services check, loading, refresh and Register menu. */
public class ProductListTest extends AppTest {

    @Test
    public void refusedPermissionsAreNamedAskedForAndARefusalStopsTheList() {
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        AlertDialog dialog = latestDialog();
        // Only the first missing permission is formatted into the resource string. The rest follow
        // as ", "-joined names, in the same order as the request checked below.
        assertEquals(main.getString(R.string.dialogMessageGrantAccessPermissions, "Write Storage") + ", Read Storage, Phone, Contacts",
                shadowOf(dialog).getMessage().toString());

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS}, request.requestedPermissions);

        // Results match the requested array by index, so DENIED at index 2 refuses
        // READ_PHONE_STATE. One refusal is enough to show the toast, leave the list without an
        // adapter and keep isLoaded false.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(main.getString(R.string.toastMessageSomePermissionIsDenied), ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) main.findViewById(R.id.lvProducts)).getAdapter());
        assertFalse(AppFlags.isLoaded);
    }

    @Test
    public void grantedPermissionsLoadTheList() throws Exception {
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The grants are set before the result is delivered, so any later permission check agrees
        // with the all-granted result; 0 is PERMISSION_GRANTED.
        TestSupport.grantAll();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0, 0, 0});
        final ListView products = (ListView) main.findViewById(R.id.lvProducts);
        waitFor("the product list", () -> products.getAdapter() != null);
        assertEquals(4, products.getAdapter().getCount());
        assertTrue(AppFlags.isLoaded);
    }

    @Test
    public void missingPlayServicesShowTheErrorDialogAndEndTheActivity() {
        TestSupport.grantAll();
        // Set before the activity is built, because the check runs during setup. SERVICE_MISSING
        // is an error the user can resolve, so an error dialog is expected along with finishing.
        ShadowGoogleApiAvailability.availability = ConnectionResult.SERVICE_MISSING;
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        assertTrue(latestDialog().isShowing());
        assertTrue(main.isFinishing());
        assertFalse(AppFlags.isLoaded);
    }

    @Test
    public void unsupportedDeviceGetsAToastAndTheActivityEnds() {
        TestSupport.grantAll();
        // INTERNAL_ERROR is not one the user can resolve, so the expected result is the
        // not-supported toast, and the activity still ends.
        ShadowGoogleApiAvailability.availability = ConnectionResult.INTERNAL_ERROR;
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        assertEquals(main.getString(R.string.toastMessageDeviceNotSupported), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void pullToRefreshReloadsAndRegisterMenuOpensRegistration() throws Exception {
        TestSupport.grantAll();
        ActMain main = TestSupport.startMain();
        final JSONObject first = AppConfig.config;
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout);
        // The listener is taken from the layout's private mListener field and called directly,
        // since no swipe gesture is simulated. A different field name in the support library
        // breaks this.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(refresh, "mListener");
        listener.onRefresh();
        // A reload is detected by reference: AppConfig.config must be a new object, even if its
        // content equals the first.
        waitFor("the reloaded list", () -> AppConfig.config != first);
        assertNotSame(first, AppConfig.config);
        // The refresh spinner must be off again once the reload has finished.
        assertFalse(refresh.isRefreshing());

        chooseMenuItem(main, R.id.tbRegister);
        assertTrue(content(main) instanceof WarrantyRegistrationFragment);
    }
}
