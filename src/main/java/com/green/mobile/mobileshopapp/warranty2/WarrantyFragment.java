/*
 * Lets the user look up warranties by phone number, email or serial number and shows the matches
 * in a list. Choosing an entry in the spinner sets selectedType and shows only the matching input
 * row. The Check button validates that input, hides the keyboard, shows the progress overlay and
 * sends a request through one of three ApiClients. The request path is built from a WarrantyQuery
 * prefix and the typed value, and the query's ordinal is passed as the request type. onResult then
 * parses the response into Warranty objects for a new WarrantyAdapter, or shows the server's error
 * message in a dialog. onCreateView must bind views before the spinner and requests are set up,
 * because both use the bound fields.
 */
package com.green.mobile.mobileshopapp.warranty2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.api.ApiClient;
import com.green.mobile.mobileshopapp.main.ProductListFragment;
import com.green.mobile.mobileshopapp.utility.AppUtils;
import com.green.mobile.mobileshopapp.utility.DialogUtils;
import com.green.mobile.mobileshopapp.utility.NavigationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application's warranty fragment.
 */
public class WarrantyFragment extends Fragment 
    implements View.OnClickListener, AdapterView.OnItemSelectedListener, ApiClient.ResponseListener {

  /**
   * The ordinal of each constant is the value stored in selectedType: PHONE is 0, EMAIL is 1 and
   * SERIALNO is 2.
   */
  private enum SearchType {
    PHONE, EMAIL, SERIALNO
  }
  
  /**
   * Each ordinal (0, 1, 2) is the type code passed to fetch, and onResult checks its type argument
   * against the same ordinals, so reordering these constants changes the codes on both sides.
   */
  private enum WarrantyQuery {
    WARRANTYPHONE("warranty/findByNumber/"), WARRANTYEMAIL("warranty/findByEmail/"), WARRANTYSERIAL("warranty/findBySerial/");
    private String queryPath;

    private WarrantyQuery(String queryPath) {
      this.queryPath = queryPath;
    }

    String getPath() {
      return this.queryPath;
    }
  }
  
  private DrawerLayout drawerLayout;
  private NavigationView navigationView;
  
  private FrameLayout progressLayout;
  private Spinner checkingMethodSpinner;
  private EditText phoneNumberField;
  private EditText emailField;
  private EditText serialNumberField;
  private RelativeLayout emailLayout;
  private RelativeLayout phoneLayout;
  private RelativeLayout serialLayout;
  private Button checkButton;
  private Button cancelButton;
  private List<Warranty> warranties;
  
  private WarrantyAdapter adapter;
  private ListView warrantyList;
  private LinearLayout warrantyListLayout;

  /**
   * Starts at 0, which is PHONE's ordinal, until SpinnerListener records a different choice.
   */
  private int selectedType = 0; 
  private ArrayAdapter<String> spinnerAdapter = null; 
  private ArrayList<String> spinnerItems = new ArrayList<>(); 
  
  /**
   * All three clients report to this fragment's single onResult, which tells the requests apart
   * only by the type code.
   */
  private ApiClient phoneRequest;
  private ApiClient emailRequest;
  private ApiClient serialRequest = null;
  
  /**
   * Creates new instance of the warranty fragment.
   * 
   * @return The fragment object.
   */
  public static WarrantyFragment newInstance() {
    return new WarrantyFragment();
  }
  
  /**
   * Binds all the view objects to its references in the layout.
   */
  private void bindViews (View view) {
    // The drawer and navigation view are looked up in the hosting activity's layout, not in this
    // fragment's view, so that activity must contain them.
    drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawerLayout);
    navigationView = (NavigationView) getActivity().findViewById(R.id.nvViewLeft);
    progressLayout = (FrameLayout) view.findViewById(R.id.fl_ProgressBar);
    checkingMethodSpinner = (Spinner) view.findViewById(R.id.spinnerCheckingMethod);
    phoneNumberField = (EditText) view.findViewById(R.id.etPhoneNumber);
    emailField = (EditText) view.findViewById(R.id.etEmail);
    serialNumberField = (EditText) view.findViewById(R.id.etSerialNumber);
    emailLayout = (RelativeLayout) view.findViewById(R.id.rlEmail);
    phoneLayout = (RelativeLayout) view.findViewById(R.id.rlPhoneNumber);
    serialLayout = (RelativeLayout) view.findViewById(R.id.rlSerial);
    warrantyList = (ListView) view.findViewById(R.id.lvWarrantyList);
    warrantyListLayout = (LinearLayout) view.findViewById(R.id.llWarrantyList);
    checkButton = (Button) view.findViewById(R.id.btn_Check);
    checkButton.setOnClickListener(this);
    cancelButton = (Button) view.findViewById(R.id.btn_Cancel);
    cancelButton.setOnClickListener(this);
  }
  
  /**
   * Checker if the string passed is a valid email.
   *  
   * @param target A string to be checked.
   * 
   * @return {@code true} if the string is a valid email. {@code false} otherwise.
   */
  private boolean isValidEmail(String target) {
    // Succeeds only when the whole string matches the platform email pattern, not just a part of
    // it.
    return Patterns.EMAIL_ADDRESS.matcher(target).matches();
  }
  
  /**
   * Sets up the spinner items object.
   */
  private void setupSpinner() {
    // SpinnerListener compares the selected item against these same string resources, so it finds
    // the search type by its text rather than by its position.
    spinnerItems.add(getResources().getString(R.string.selectionPhoneNumber));
    spinnerItems.add(getResources().getString(R.string.selectionEmail));
    spinnerItems.add(getResources().getString(R.string.selectionSerialNumber));
    spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spinnerItems);
    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    checkingMethodSpinner.setAdapter(spinnerAdapter);
    // A Spinner also reports its initial selection to its listener, and that is what first shows
    // the phone row.
    checkingMethodSpinner.setOnItemSelectedListener(new SpinnerListener());
  }
  
  /**
   * Sets up the API call reference objects.
   */
  private void setupRequests() {
    phoneRequest = new ApiClient(getActivity());
    phoneRequest.setListener(this);
    emailRequest = new ApiClient(getActivity());
    emailRequest.setListener(this);
    serialRequest = new ApiClient(getActivity());
    serialRequest.setListener(this);
  }
  
  @Override
  public void onResult(Activity act, JSONObject jsonObj, int type) {
    // The progress overlay is hidden on every result, including a null response, an unrecognized
    // type or a failed parse.
    progressLayout.setVisibility(View.GONE);
    if(jsonObj != null) {
      // Each response replaces the previous list instead of adding to it.
      warranties = new ArrayList<>();
      if (type == WarrantyQuery.WARRANTYPHONE.ordinal() || type == WarrantyQuery.WARRANTYEMAIL.ordinal() || type == WarrantyQuery.WARRANTYSERIAL.ordinal()) {
        try {
          // org.json returns JSON null as the string "null", so an "error" value of null marks
          // success. If the key is missing, a JSONException is thrown and caught below, and
          // nothing is shown.
          if (jsonObj.getString("error").equals("null")) {
            JSONArray jsonArray = jsonObj.getJSONArray("warranty");
            for (int i = 0; i < jsonArray.length(); i++) {
              JSONObject warrantyJson = jsonArray.getJSONObject(i);
              Warranty warranty = new Warranty();
              
              // Each optional text field falls back to an empty string when its key is absent.
              warranty.setId(warrantyJson.has("id") ? warrantyJson.getString("id") : "");
              warranty.setName(warrantyJson.has("name") ? warrantyJson.getString("name") : "");
              warranty.setPhoneNumber(warrantyJson.has("phone_number") ? warrantyJson.getString("phone_number") : "");
              warranty.setEmail(warrantyJson.has("email") ? warrantyJson.getString("email") : "");
              warranty.setStatus(warrantyJson.has("status") ? warrantyJson.getString("status") : "");
              warranty.setStartDate(warrantyJson.has("start_date") ? warrantyJson.getString("start_date") : "");
              warranty.setProductName(warrantyJson.has("product_name") ? warrantyJson.getString("product_name") : "");
              warranty.setWarrantyPeriod(warrantyJson.has("warranty_period") ? warrantyJson.getString("warranty_period") : "");
              /**
               * Set Expiry
               */
              JSONObject expiry = warrantyJson.getJSONObject("expiry");
              // The "expiry" object and the "serials" array are required. If either is missing,
              // getJSONObject or getJSONArray throws, and parsing of the whole response stops.
              // When "in" is absent, days left becomes 0, which the adapter shows as a number
              // rather than as expired.
              warranty.setDaysLeft(expiry.has("in") ? expiry.getInt("in") : 0);
              warranty.setExpiryDate(expiry.has("on") ? expiry.getString("on") : "");
              
              /**
               * Set Serials
               */
              JSONArray jsonSerialArray = warrantyJson.getJSONArray("serials");
              // The serials keep the response order, and the adapter joins them with ", ".
              ArrayList<String> serials = new ArrayList<>();
              for (int j = 0; j < jsonSerialArray.length(); j++) {
                serials.add(jsonSerialArray.getString(j));
              }
              warranty.setSerials(serials);
              
              warranties.add(warranty);
            }
            
            // A new adapter is built for each successful response rather than updating the old
            // one, and the list is made visible only here.
            adapter = new WarrantyAdapter(getActivity(), warranties);
            warrantyList.setAdapter(adapter);
            warrantyListLayout.setVisibility(View.VISIBLE);
          } else {
            // Any non-null error must be an object with a "message" string. Otherwise the
            // JSONException is caught below and no dialog appears.
            JSONObject error = jsonObj.getJSONObject("error");
            DialogUtils.showMessageDialog(getActivity(), getResources().getString(R.string.dialogTitleWarning), error.getString("message"));
            warrantyListLayout.setVisibility(View.GONE);
          }
        } catch (JSONException e) {
          // A parse failure is only logged. The results list was hidden when the request was sent,
          // so it stays hidden.
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public void onClick(View v) {
    // Clicks for which AppUtils.isDoubleClick returns true are ignored entirely.
    if(!AppUtils.isDoubleClick()){
      switch (v.getId()) {
        case R.id.btn_Check:
          // getCurrentFocus can be null, so the keyboard is hidden only when some view holds
          // focus.
          if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) 
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
          }
          if (selectedType == SearchType.PHONE.ordinal()) {
            // Empty input shows a toast and sends nothing. The text is not trimmed, so a value
            // made only of spaces is still sent.
            if (!phoneNumberField.getText().toString().equals("") && !phoneNumberField.getText().toString().equals(null)) {
              warrantyListLayout.setVisibility(View.GONE);
              progressLayout.setVisibility(View.VISIBLE);
              // The path is the prefix plus the raw input, so "0123" becomes
              // "warranty/findByNumber/0123", sent with type code 0.
              phoneRequest.fetch(WarrantyQuery.WARRANTYPHONE.getPath() + phoneNumberField.getText().toString(), WarrantyQuery.WARRANTYPHONE.ordinal(), "", false, true);
            } else {
              Toast.makeText(getActivity(), getResources().getString(R.string.toastMessagePhoneNumberEmpty), Toast.LENGTH_LONG).show();
            } // end if else.
          } else if (selectedType == SearchType.EMAIL.ordinal()) {
            if (!emailField.getText().toString().equals("") && !emailField.getText().toString().equals(null)) {
              // The email must first be non-empty and then match the email pattern, and each
              // failure has its own toast.
              if (isValidEmail(emailField.getText().toString())) {
                warrantyListLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                emailRequest.fetch(WarrantyQuery.WARRANTYEMAIL.getPath() + emailField.getText().toString(), WarrantyQuery.WARRANTYEMAIL.ordinal(), "", false, true);
              } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.toastMessageInvalidEmail), Toast.LENGTH_LONG).show();
              } // end if else.
            } else {
              Toast.makeText(getActivity(), getResources().getString(R.string.toastMessageEmailEmpty), Toast.LENGTH_LONG).show();
            } // end if else.
          } else if (selectedType == SearchType.SERIALNO.ordinal()) {
            if (!serialNumberField.getText().toString().equals("") && !serialNumberField.getText().toString().equals(null)) {
              warrantyListLayout.setVisibility(View.GONE);
              progressLayout.setVisibility(View.VISIBLE);
              // The serial is upper-cased before sending, so "ab12c" becomes
              // "warranty/findBySerial/AB12C". Fixing Locale.US keeps the case mapping the same
              // whatever the device locale is, because some locales, such as Turkish, map "i"
              // differently.
              serialRequest.fetch(WarrantyQuery.WARRANTYSERIAL.getPath() + serialNumberField.getText().toString().toUpperCase(Locale.US), WarrantyQuery.WARRANTYSERIAL.ordinal(), "", false, true);
            } else {
              Toast.makeText(getActivity(), getResources().getString(R.string.toastMessageSerialNumberEmpty), Toast.LENGTH_LONG).show();
            } // end if else.
          } // end if else.
          break;
        case R.id.btn_Cancel:
          // Cancel does the same as the toolbar home item: it marks the products entry in the
          // drawer and replaces this fragment with the product list.
          NavigationHelper.checkItemAndCloseDrawer(navigationView, drawerLayout, R.id.navProducts);
          NavigationHelper.replaceContent(getActivity(), ProductListFragment.newInstance());
          break;
        default:
          break;
      }
    }
  }
  
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The menu is cleared before inflating, so only the default items appear, whatever was added
    // to this menu before this call.
    menu.clear();
    inflater.inflate(R.menu.menu_item_default, menu);
    
    menu.findItem(R.id.tbHome).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        NavigationHelper.checkItemAndCloseDrawer(navigationView, drawerLayout, R.id.navProducts);
        NavigationHelper.replaceContent(getActivity(), ProductListFragment.newInstance());
        return true;
      }
    });
    
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.frag_view_warranty, container, false);
    
    // Without this call the system does not invoke onCreateOptionsMenu for this fragment.
    setHasOptionsMenu(true);
    
    // bindViews must run first, because setupSpinner uses the spinner field that bindViews
    // assigns.
    bindViews(view);
    setupRequests();
    setupSpinner();
    
    return view;
  }

  /**
   * Not used for the search spinner, which gets its own SpinnerListener in setupSpinner.
   */
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
  }
  
  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }
  
  // An internal class that switches the visible input field when the search method is selected.
  private class SpinnerListener implements AdapterView.OnItemSelectedListener {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // Each branch shows only its own input row and hides the results list, so results from the
      // previous search mode are not left on screen.
      if (spinnerAdapter.getItem(position).equals(getResources().getString(R.string.selectionPhoneNumber))) {
        selectedType = SearchType.PHONE.ordinal();
        phoneLayout.setVisibility(View.VISIBLE);
        emailLayout.setVisibility(View.GONE);
        serialLayout.setVisibility(View.GONE);
        warrantyListLayout.setVisibility(View.GONE);
      } else if (spinnerAdapter.getItem(position).equals(getResources().getString(R.string.selectionEmail))) {
        selectedType = SearchType.EMAIL.ordinal();
        phoneLayout.setVisibility(View.GONE);
        emailLayout.setVisibility(View.VISIBLE);
        serialLayout.setVisibility(View.GONE);
        warrantyListLayout.setVisibility(View.GONE);
      } else if (spinnerAdapter.getItem(position).equals(getResources().getString(R.string.selectionSerialNumber))) {
        selectedType = SearchType.SERIALNO.ordinal();
        phoneLayout.setVisibility(View.GONE);
        emailLayout.setVisibility(View.GONE);
        serialLayout.setVisibility(View.VISIBLE);
        warrantyListLayout.setVisibility(View.GONE);
      } // end if else.
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
  }
}
