/*
 * Shows a warranty registration form whose product spinner is filled from the cached product
 * configuration, and sends the form to the warranty insert endpoint through ApiClient.
 * onCreateView binds the views and builds the update-status dialog, creates the ApiClient with
 * this fragment as its callback, restores the vendor-tag preferences and then loads products;
 * restorePreferences writes into views that bindViews must already have found, so this order
 * matters. Every click goes through onClick, where a hidden trigger tapped eight times reveals the
 * vendor fields and a dialog that sends status updates. Both requests answer in onResult, told
 * apart by the endpoint's ordinal used as the request code, and the serial-number help screen
 * opens once the storage permissions are granted.
 */
package com.green.mobile.mobileshopapp.warranty;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.api.ApiClient;
import com.green.mobile.mobileshopapp.config.AppConfig;
import com.green.mobile.mobileshopapp.main.ProductListFragment;
import com.green.mobile.mobileshopapp.utility.AppUtils;
import com.green.mobile.mobileshopapp.utility.DialogUtils;
import com.green.mobile.mobileshopapp.utility.NavigationHelper;
import com.green.mobile.mobileshopapp.utility.RequestSigner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarrantyRegistrationFragment extends Fragment implements View.OnClickListener, ApiClient.ResponseCallback {
    /**
     * Pairs each server path with a request code: the constant's ordinal is passed to fetch and
     * compared in onResult, so reordering the constants changes the codes but both sides stay
     * consistent as long as each uses ordinal().
     */
    private enum WarrantyEndpoint{
        INSERTWARRANTY("warranty/insert/"),
        UPDATESTATUS("warranty/updatestatus/");

        private String path;

        WarrantyEndpoint(String targetPath) {
            this.path = targetPath;
        }

        String getPath() {
            return this.path;
        }
    }

    /**
     * These belong to the activity, not the fragment layout, and are found through getActivity();
     * they are used to move the navigation highlight back to products.
     */
    private DrawerLayout drawerLayout = null;
    private NavigationView navigationView = null;
    private Spinner productSpinner;
    private EditText serialNumberField;
    private EditText nameField;
    private EditText emailField;
    private EditText phoneField;
    private EditText vendorNameField;
    private Button submitButton;
    private Button cancelButton;
    /**
     * These views live in the inflated update-status dialog layout, not the fragment layout, and
     * they exist from bindViews onward even while the dialog is hidden.
     */
    private EditText dialogVendorNameField;
    private EditText dialogSerialNoField;
    private EditText dialogCommentField;
    private Spinner dialogStatusSpinner;
    private Button dialogUpdateButton;
    private Button dialogCancelButton;
    private RelativeLayout vendorTagLayout;
    private TextView vendorTagTrigger;
    private TextView serialNoLink;
    /**
     * Link markup built in bindViews by wrapping a string resource in an anchor so the text
     * renders as a link.
     */
    private String serialNoLinkHtml = "";
    private TextView updateStatusLink;
    private String updateStatusLinkHtml = "";
    private Dialog updateStatusDialog = null;
    private View dialogView = null;
    /**
     * The filtered, de-duplicated products; the spinner adapter wraps this same list, and
     * SerialNoFragment receives it together with selectedProductIndex, so positions in both line
     * up.
     */
    private List<Product> productList = null;
    private ProductSpinnerAdapter productAdapter = null;
    /**
     * Spinner position of the current product, updated by ProductSelectionListener; it stays 0
     * until a selection event arrives.
     */
    private int selectedProductIndex = 0;
    private ApiClient apiRequests = null;
    /**
     * Counts taps on the hidden trigger; it is not saved, so it starts at 0 each time the fragment
     * is created until the enabled flag itself has been stored.
     */
    private int vendorTagClickCount = 0;

    /**
     * One preferences file holds both the enableVendorTag flag and the defaultVendorTag string.
     */
    private String prefsName = "evilVendorTag"; //shared preferences name
    /**
     * In-memory copies of the two saved values, loaded in restorePreferences and written back
     * together with the file by their setters.
     */
    private boolean vendorTagEnabled = false;
    private String defaultVendorTag = "";
    /**
     * The request code passed to requestPermissions and matched in onRequestPermissionsResult; as
     * a final field with a constant initializer it is a compile-time constant, which is what lets
     * it serve as a switch case label.
     */
    private final int permissionRequestCode = 8888; //storage

    public WarrantyRegistrationFragment() {
    }

    public static WarrantyRegistrationFragment newInstance() {
        return new WarrantyRegistrationFragment();
    }

    //remove duplicate product
    private List<Product> filterUniqueProducts(List<Product> originalProducts) {
        // Keeps the first product for each code, compared without regard to case; for example
        // codes A1, a1, B2 yield the products with A1 and B2. Each product is checked against
        // every product kept so far, so the work grows with the square of the list size.
        List<Product> returnProducts = new ArrayList<Product>();
        boolean match = false;

        for(Product prod : originalProducts) {
            for(Product addProd : returnProducts) {
                if(prod.getProductCode().equalsIgnoreCase(addProd.getProductCode())) {
                    match = true;
                    break;
                }
            }

            if(!match) {
                returnProducts.add(prod);
            }

            // Resets the flag for the next product; without this, one duplicate would stop every
            // later product from being added.
            match = false;
        }

        return returnProducts;
    }

    /**
     * Finds the views the fragment uses and registers this fragment as click listener on the
     * clickable ones, including the dialog's buttons. It builds the update-status dialog once, so
     * later code only shows and dismisses it. It must run before restorePreferences and
     * loadProductList, which write into these views.
     */
    private void bindViews(View view) {
        //main activity views
        drawerLayout = ((DrawerLayout) getActivity().findViewById(R.id.drawerLayout));
        navigationView = ((NavigationView) getActivity().findViewById(R.id.nvViewLeft));

        //fragment views
        productSpinner = (Spinner) view.findViewById(R.id.spinner_ProductModel);
        serialNumberField = (EditText) view.findViewById(R.id.txtBox_SerialNumber);
        nameField = (EditText) view.findViewById(R.id.txtBox_Name);
        emailField = (EditText) view.findViewById(R.id.txtBox_Email);
        // Combines the text class with the email variation; the variation flag on its own would
        // carry no input class.
        emailField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        phoneField = (EditText) view.findViewById(R.id.txtBox_PhoneNumber);
        vendorNameField = (EditText) view.findViewById(R.id.etVendorName);
        vendorTagLayout = (RelativeLayout) view.findViewById(R.id.rlVendorTag);

        //toggle vendor tag
        vendorTagTrigger = (TextView) view.findViewById(R.id.tvEvilClick);
        // onClick handles this trigger before its double-click guard, so rapid taps all count.
        vendorTagTrigger.setOnClickListener(this);

        submitButton = (Button) view.findViewById(R.id.btn_Submit);
        submitButton.setOnClickListener(this);

        cancelButton = (Button) view.findViewById(R.id.btn_Cancel);
        cancelButton.setOnClickListener(this);

        //clickable:storage permission here
        serialNoLink = (TextView) view.findViewById(R.id.txtSerialNo);
        serialNoLink.setOnClickListener(this);
        serialNoLink.setClickable(true);
        // The empty href only makes Html.fromHtml style the text as a link; the tap itself is
        // handled in onClick, not by the anchor.
        serialNoLinkHtml = "<a href=''>" + getResources().getString(R.string.linkWhereIsTheSerialNumber) + "</a>";
        serialNoLink.setText(Html.fromHtml(serialNoLinkHtml));

        updateStatusLink = (TextView) view.findViewById(R.id.tvUpdateStatus);
        updateStatusLink.setOnClickListener(this);
        updateStatusLink.setClickable(true);
        updateStatusLinkHtml = "<a href=''>" + getResources().getString(R.string.linkUpdateStatus) + "</a>";
        updateStatusLink.setText(Html.fromHtml(updateStatusLinkHtml));

        //dialog views
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_update_status, null);

        /*
        * Get layout inflater() from activity by using getLayoutInflater()
        * */
        dialogUpdateButton = (Button) dialogView.findViewById(R.id.dialogBtnUpdate);
        // The dialog's buttons share onClick with the form buttons and are told apart by their
        // view ids.
        dialogUpdateButton.setOnClickListener(this);

        dialogCancelButton = (Button) dialogView.findViewById(R.id.dialogBtnCancel);
        dialogCancelButton.setOnClickListener(this);

        dialogVendorNameField = (EditText) dialogView.findViewById(R.id.dialogEtVendorName);
        dialogSerialNoField = (EditText) dialogView.findViewById(R.id.dialogEtSerialNo);
        dialogCommentField = (EditText) dialogView.findViewById(R.id.dialogEtVendorComment);

        //dropdown status
        dialogStatusSpinner = (Spinner) dialogView.findViewById(R.id.dialogSpinnerVendorStatus);
        // Fixed status choices; the label of the selected choice is sent as the status parameter
        // in submitStatusUpdate, so renaming a label changes what the server receives.
        String[] dialogDropDownList = {"Collect", "Repair"};
        ArrayAdapter<String> dialogAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, dialogDropDownList);
        dialogAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dialogStatusSpinner.setAdapter(dialogAdapter);

        //dialog for Vendor Update Status link
        updateStatusDialog = new Dialog(getActivity());
        // Window features must be requested before setContentView is called, so this call has to
        // come first.
        updateStatusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateStatusDialog.setContentView(dialogView);
        updateStatusDialog.setCanceledOnTouchOutside(false); //prevent outside touch
    }

    //shared preferences
    private void setVendorTagEnabled(boolean flag) {
        // Updates the field and the saved flag together so that restorePreferences shows the
        // vendor views on later visits; apply writes to disk asynchronously.
        vendorTagEnabled = flag;

        SharedPreferences.Editor editor = getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putBoolean("enableVendorTag", flag);
        editor.apply();
    }

    private boolean isValidEmail(String email) {
        // matches() requires the whole string to fit Android's email pattern, so leading or
        // trailing text or spaces fail.
        return (Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }

    //add denied permission to list
    private boolean collectDeniedPermission(List<String> permissionList, String targetPermissionName) {
        // Adds the permission to the list when it is not granted, and returns false only when it
        // is not granted and no rationale should be shown, which this code treats as fully denied.
        // A granted permission returns true and adds nothing. The platform also returns no
        // rationale for a permission that has never been asked for, so a first request takes the
        // false path too.
        if (ContextCompat.checkSelfPermission(getActivity(), targetPermissionName) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(targetPermissionName);

            if (!shouldShowRequestPermissionRationale(targetPermissionName)) {
                return false; //permission is fully denied
            }
        }

        return true;
    }

    /**
     * Checks both storage permissions on every call and gathers the ungranted ones. If any of them
     * returned false, it shows a confirm dialog naming them before requesting; if all ungranted
     * ones still allow a rationale, it requests directly; when none are missing, it opens the
     * serial-number help at once.
     */
    private void requestStoragePermissions() {
        final List<String> permissionList = new ArrayList<String>();
        final List<String> messageList = new ArrayList<String>();

        if (!collectDeniedPermission(permissionList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            messageList.add("Write Storage");
        }

        if (!collectDeniedPermission(permissionList, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            messageList.add("Read Storage");
        }

        if (!permissionList.isEmpty()) {
            if (!messageList.isEmpty()) {
                // Builds one message: the first name fills the resource's format argument and any
                // later names are appended, so with both missing the text for Write Storage is
                // followed by ", Read Storage".
                String requestMessage = getResources().getString(R.string.dialogMessageGrantAccessPermissions, messageList.get(0));

                for (int index = 1; index < messageList.size(); index += 1) {
                    requestMessage += ", " + messageList.get(index);
                }

                DialogUtils.showConfirmDialog(getActivity(), requestMessage,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request is sent only from the dialog's confirm handler.
                            requestPermissions(permissionList.toArray(new String[permissionList.size()]), permissionRequestCode);
                        }
                    });
            } else {
                requestPermissions(permissionList.toArray(new String[permissionList.size()]), permissionRequestCode);
            }
        } else {
            // Nothing is missing, so SerialNoFragment is added on top of this one and kept on the
            // back stack, letting Back return to the filled-in form.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.flContent, SerialNoFragment.newInstance(productList, selectedProductIndex))
                    .addToBackStack(null).commit();
        }
    }

    //shared preferences
    private void setDefaultVendorTag(String vendorTag) {
        // Stores the last vendor name so restorePreferences can prefill both vendor fields next
        // time; an empty name is stored as well, and on the next visit it leaves the fields as the
        // layouts define them.
        defaultVendorTag = vendorTag;

        SharedPreferences.Editor editor = getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putString("defaultVendorTag", defaultVendorTag);
        editor.apply();
    }

    private void initApiRequests() {
        // Responses to fetch arrive in onResult, so the callback is set here, before any submit
        // can happen.
        apiRequests = new ApiClient(getActivity());
        apiRequests.setCallback(this); //:this = calling fragment
    }

    /**
     * Reads the saved flag and vendor name and applies them to views, so it depends on bindViews
     * having run. The three vendor views are shown or hidden together, just as the trigger path in
     * onClick reveals them together.
     */
    private void restorePreferences() {
        //load saved vendor tag
        SharedPreferences preferences = getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        vendorTagEnabled = preferences.getBoolean("enableVendorTag", false); //false = default value
        defaultVendorTag = preferences.getString("defaultVendorTag", "");

        if (vendorTagEnabled) {
            vendorTagLayout.setVisibility(View.VISIBLE);
            vendorNameField.setVisibility(View.VISIBLE);
            updateStatusLink.setVisibility(View.VISIBLE);
        } else {
            vendorTagLayout.setVisibility(View.GONE);
            vendorNameField.setVisibility(View.GONE);
            updateStatusLink.setVisibility(View.GONE);
        }

        // An empty saved name leaves the text that the layouts already contain.
        if (!defaultVendorTag.isEmpty()) {
            vendorNameField.setText(defaultVendorTag);
            dialogVendorNameField.setText(defaultVendorTag);
        }
    }

    /**
     * Called only after isRegistrationFormInvalid returns false, so every text field is non-empty
     * and at least one product is loaded.
     */
    private void submitRegistration() {
        RequestParams registrationParams = new RequestParams();
        registrationParams.put("serial", serialNumberField.getText().toString());
        // Relies on isRegistrationFormInvalid having confirmed that the adapter is non-empty. A
        // product whose JSON had no id sends "0".
        registrationParams.put("product_id", productAdapter.getItem(selectedProductIndex).getId() + "");
        registrationParams.put("name", nameField.getText().toString());
        registrationParams.put("phone_number", phoneField.getText().toString());
        registrationParams.put("email", emailField.getText().toString());
        registrationParams.put("vendor", vendorNameField.getText().toString());
        registrationParams.put("hash", RequestSigner.createSignature());

        // The ordinal doubles as the request code so that onResult can tell this response from a
        // status update.
        apiRequests.fetch(WarrantyEndpoint.INSERTWARRANTY.getPath(), registrationParams, WarrantyEndpoint.INSERTWARRANTY.ordinal(),
                getResources().getString(R.string.loadingMessageRegistering), true, false);
    }

    /**
     * Sends the dialog's values; the spinner always holds two items, so getSelectedItem has a
     * label to send.
     */
    private void submitStatusUpdate() {
        RequestParams updatingParams = new RequestParams();
        updatingParams.put("vendor", dialogVendorNameField.getText().toString());
        updatingParams.put("serial", dialogSerialNoField.getText().toString());
        updatingParams.put("status", dialogStatusSpinner.getSelectedItem().toString());
        updatingParams.put("comment", dialogCommentField.getText().toString());
        updatingParams.put("hash", RequestSigner.createSignature());

        apiRequests.fetch(WarrantyEndpoint.UPDATESTATUS.getPath(), updatingParams, WarrantyEndpoint.UPDATESTATUS.ordinal(),
                getResources().getString(R.string.loadingMessageUpdating), true, true);
    }

    //true:contains empty field, false:valid or all fields are filled
    private boolean isRegistrationFormInvalid() {
        // Checks the fields in a fixed order and shows a toast only for the first problem; for
        // example an empty serial and an empty email show just the serial message. Emptiness is
        // tested before format, so an empty email gets the empty message, not the invalid one. A
        // field holding only spaces counts as filled.
        boolean error = true;

        if (serialNumberField.getText().toString().equals("") || serialNumberField.getText().toString().equals(null)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.toastMessageSerialNumberEmpty), Toast.LENGTH_LONG).show();
        } else if (nameField.getText().toString().equals("") || nameField.getText().toString().equals(null)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.toastMessageNameEmpty), Toast.LENGTH_LONG).show();
        } else if (emailField.getText().toString().equals("") || emailField.getText().toString().equals(null)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.toastMessageEmailEmpty), Toast.LENGTH_LONG).show();
        } else if (phoneField.getText().toString().equals("") || phoneField.getText().toString().equals(null)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.toastMessagePhoneNumberEmpty), Toast.LENGTH_LONG).show();
        } else if (!isValidEmail(emailField.getText().toString())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.toastMessageInvalidEmail), Toast.LENGTH_LONG).show();
        } else if (productAdapter == null || productAdapter.getCount() == 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.toastMessageDropDownEmpty), Toast.LENGTH_LONG).show();
        } else {
            error = false; //valid
        }

        return error;
    }

    //true:contains empty field, false:valid
    private boolean isStatusFormInvalid() {
        // The same first-failure pattern as the registration check, covering only the two dialog
        // text fields; the comment may be empty, and the status spinner always has a selection.
        boolean error = true;

        if (dialogVendorNameField.getText().toString().equals("") || dialogVendorNameField.getText().toString().equals(null)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.toastMessageVendorTagEmpty), Toast.LENGTH_LONG).show();
        } else if (dialogSerialNoField.getText().toString().equals("") || dialogSerialNoField.getText().toString().equals(null)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.toastMessageSerialNumberEmpty), Toast.LENGTH_LONG).show();
        } else {
            error = false; //valid
        }

        return error;
    }

    //load products that have warranty period more than 0 into spinner, null warranty period is included
    private void loadProductList() {
        // Starts from an empty list so the spinner still gets an adapter, possibly empty, when the
        // config is missing or reports an error; isRegistrationFormInvalid then blocks submission.
        productList = new ArrayList<>();

        //from get products response
        if (AppConfig.config != null) {

            try {
                // On success the error field is JSON null, which getString returns as the text
                // "null"; otherwise it holds an object with a message. A missing error key throws
                // JSONException, which is only logged.
                if (AppConfig.config.getString("error").equals("null")) {
                    JSONArray items = AppConfig.config.getJSONArray("items");

                    //Product list
                    for (int i = 0; i < items.length(); i += 1) {
                        JSONObject itemJsonObject = items.getJSONObject(i);
                        String warrantyPeriod = (itemJsonObject.has("warranty_period")) ? itemJsonObject.getString("warranty_period") : "";

                        // Only an explicit 0 excludes a product; a missing period becomes an empty
                        // string and a JSON null becomes the text "null", and both are kept.
                        if (warrantyPeriod.equals("0")) continue;

                        String imageUrl = "";
                        String serialNoImageUrl = "";
                        Product newItem;

                        String cdnThumbnail = (itemJsonObject.has("image_cdn_thumbnail")) ? itemJsonObject.getString("image_cdn_thumbnail") : "";
                        String cdnFull = (itemJsonObject.has("image_cdn")) ? itemJsonObject.getString("image_cdn") : "";
                        // A JSON null help_image reads as the text "null" and leaves both image
                        // URLs empty; a missing key gives an empty file name instead, so the URLs
                        // become just the bare CDN bases.
                        String imageFileName = (itemJsonObject.has("help_image")) ? itemJsonObject.getString("help_image") : "";

                        //Item
                        newItem = new Product();
                        // Missing id, code or name default to 0 or an empty string; all products
                        // with an empty code compare equal, so de-duplication keeps only the first
                        // of them.
                        newItem.setId(itemJsonObject.has("id") ? itemJsonObject.getInt("id") : 0);
                        newItem.setProductCode(itemJsonObject.has("code") ? itemJsonObject.getString("code") : "");
                        newItem.setName(itemJsonObject.has("name") ? itemJsonObject.getString("name") : "");

                        //image that helps user to see where the serial number is
                        if (imageFileName.equals("null")) {
                            newItem.setSerialNoUrl(serialNoImageUrl);
                            newItem.setImageUrl(imageUrl);
                        } else {
                            // Each URL is a CDN base followed directly by the file name, so
                            // thumbnail base T and file F give T followed by F, with no separator
                            // added.
                            serialNoImageUrl = cdnThumbnail + imageFileName;
                            imageUrl = cdnFull + imageFileName;

                            newItem.setSerialNoUrl(serialNoImageUrl);
                            newItem.setImageUrl(imageUrl);
                        }

                        productList.add(newItem);
                    }

                    // De-duplication runs after the warranty filter, so a product skipped for zero
                    // warranty never hides a later product with the same code.
                    productList = filterUniqueProducts(productList); //remove duplicate product
                } else {
                    // Error path: shows the server's message and leaves the list empty.
                    JSONObject errorJsonObject = AppConfig.config.getJSONObject("error");
                    String errorMessage = errorJsonObject.getString("message");

                    DialogUtils.showMessageDialog(getActivity(), getResources().getString(R.string.dialogTitleWarning), errorMessage);
                }
            } catch (JSONException ex) {
                // If a JSON error stops the loop, the products parsed before it stay in the list
                // without de-duplication.
                ex.printStackTrace();
            }

        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.toastMessageUnableRetrieveData), Toast.LENGTH_LONG).show();
        }

        // ArrayAdapter wraps productList itself, so SerialNoFragment later receives the same list
        // the spinner shows, and the spinner's positions index directly into it.
        productAdapter = new ProductSpinnerAdapter(getActivity(), productList);
        productSpinner.setAdapter(productAdapter);
        productSpinner.setOnItemSelectedListener(new ProductSelectionListener());
    }

    /**
     * Request codes are the endpoint ordinals passed to fetch. The insert branch does not look at
     * the response and goes straight back to the product list; the update branch checks the
     * response's error field.
     */
    @Override
    public void onResult(Activity target, JSONObject response, int requestCode) {
        if (requestCode == WarrantyEndpoint.INSERTWARRANTY.ordinal()) {
            Toast.makeText(getActivity(), getResources().getString(R.string.toastMessageRegistrationCompleted), Toast.LENGTH_LONG).show();

            NavigationHelper.checkItemAndCloseDrawer(navigationView, drawerLayout, R.id.navProducts);
            NavigationHelper.replaceContent(getActivity(), ProductListFragment.newInstance());
        }

        else if (requestCode == WarrantyEndpoint.UPDATESTATUS.ordinal() && response != null) {
            try {
                // Success means the error field holds the text "null"; the dialog closes only
                // then, so after a failure its values remain for another try.
                if (response.getString("error").equals("null")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.toastMessageUpdateCompleted), Toast.LENGTH_LONG).show();

                    if (updateStatusDialog.isShowing()) {
                        updateStatusDialog.dismiss();
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.toastMessageUpdateFailed), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Every listener set in bindViews points here. The hidden trigger is tested first, outside
        // the double-click guard, so each tap counts; other clicks pass through
        // AppUtils.isDoubleClick first.
        final int rid = view.getId();

        if (rid == R.id.tvEvilClick) //not affect by double click
        {
            if (!vendorTagEnabled) {
                vendorTagClickCount += 1;

                // On the eighth tap the vendor views appear and the flag is saved; once the flag
                // is set, further taps do nothing, and the count is not reset within this
                // fragment.
                if (vendorTagClickCount >= 8) {
                    vendorTagLayout.setVisibility(View.VISIBLE);
                    vendorNameField.setVisibility(View.VISIBLE);
                    updateStatusLink.setVisibility(View.VISIBLE);

                    setVendorTagEnabled(true);
                }
            }
        }

        //prevent any button from double click
        else if (!AppUtils.isDoubleClick()) {
            switch (rid) {
                case R.id.btn_Submit:
                    // The vendor name is saved before validation, so even a rejected submit
                    // remembers it, including an empty name.
                    setDefaultVendorTag(vendorNameField.getText().toString());

                    // Hides the keyboard from whichever view has focus; the check is needed
                    // because getCurrentFocus returns null when nothing is focused.
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }

                    if (!isRegistrationFormInvalid()) {
                        submitRegistration();
                    }

                    break;
                case R.id.btn_Cancel:
                    // Cancel swaps in the product list and moves the drawer selection to match.
                    NavigationHelper.replaceContent(getActivity(), ProductListFragment.newInstance());
                    NavigationHelper.checkItemAndCloseDrawer(navigationView, drawerLayout, R.id.navProducts);
                    break;
                case R.id.txtSerialNo:
                    requestStoragePermissions();
                    break;
                case R.id.tvUpdateStatus:
                    // The dialog reuses the same views each time, so reopening shows the values
                    // left from the last use.
                    if (updateStatusDialog.isShowing()) {
                        updateStatusDialog.dismiss();
                    }

                    updateStatusDialog.show();
                    break;
                case R.id.dialogBtnUpdate:
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }

                    if (!isStatusFormInvalid()) {
                        // Unlike the main submit, the dialog saves the vendor name only after
                        // validation passes.
                        setDefaultVendorTag(dialogVendorNameField.getText().toString());
                        submitStatusUpdate();
                    }

                    break;
                case R.id.dialogBtnCancel:
                    if (updateStatusDialog.isShowing()) {
                        updateStatusDialog.dismiss();
                    }

                    break;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items contributed earlier so that only the default menu shows while this fragment
        // is active.
        menu.clear();
        inflater.inflate(R.menu.menu_item_default, menu);

        //home button returns to the product list
        menu.findItem(R.id.tbHome).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                NavigationHelper.replaceContent(getActivity(), ProductListFragment.newInstance());
                NavigationHelper.checkItemAndCloseDrawer(navigationView, drawerLayout, R.id.navProducts);

                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_warranty_registration, container, false);
        // Without this, the framework would not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);

        // Order matters: views first, then the client, then the preferences that write into those
        // views, then the products that need the spinner.
        bindViews(view);
        initApiRequests();
        restorePreferences();

        loadProductList();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The dialog built in bindViews is dismissed so it does not stay on screen after the
        // fragment is destroyed, and then the reference is dropped.
        if (updateStatusDialog.isShowing()) {
            updateStatusDialog.dismiss();
        }

        updateStatusDialog = null;
    }

    //result of the storage permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissionList, int[] resultList) {
        switch (requestCode) {
            case permissionRequestCode:
                // Seeded as granted. A permission that was not part
                // of this request was already granted, so it counts as granted here.
                Map<String, Integer> permissionMap = new HashMap<String, Integer>();
                permissionMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                //Android 4.1 or higher require read storage permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    permissionMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                }

                // Actual results overwrite the seeds; for example, if only READ was requested and
                // denied, WRITE stays granted from its seed and READ becomes denied, so the denial
                // toast shows.
                for (int index = 0; index < permissionList.length; index += 1) {
                    permissionMap.put(permissionList[index], resultList[index]);
                }

                //check permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Both keys were seeded above on this SDK branch, so get returns a value for
                    // each.
                    if (permissionMap.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            permissionMap.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // show the serial number help
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .add(R.id.flContent, SerialNoFragment.newInstance(productList, selectedProductIndex))
                                .addToBackStack(null).commit();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.toastMessageSomePermissionIsDenied), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Below Jelly Bean only the write permission decides.
                    if (permissionMap.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // show the serial number help
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .add(R.id.flContent, SerialNoFragment.newInstance(productList, selectedProductIndex))
                                .addToBackStack(null).commit();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.toastMessageSomePermissionIsDenied), Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            default:
                // Other request codes belong to the superclass.
                super.onRequestPermissionsResult(requestCode, permissionList, resultList);
                break;
        }
    }

    private class ProductSelectionListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Records the position for submitRegistration and SerialNoFragment; onNothingSelected
            // does nothing, so the last index is kept.
            selectedProductIndex = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
