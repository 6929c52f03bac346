/*
 * Hosts the app's navigation drawer and swaps the main content fragment for each drawer choice.
 * Some choices build a fragment straight away. Others send a GET through ApiClient with the
 * endpoint enum's ordinal as request code, and the content changes only when onResult parses the
 * reply for that code. The About choice is a two-step chain: the company-info reply fills the
 * shared companyInfo field and starts the warranty-info request, whose reply completes the same
 * object and shows it. The activity also opens a news detail when launched with a newsId extra,
 * asks for phone-state permission before the notification settings dialog, and needs two back
 * presses before the exit dialog.
 */
package com.green.mobile.mobileshopapp.main;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.api.ApiClient;
import com.green.mobile.mobileshopapp.news.NewsDetailFragment;
import com.green.mobile.mobileshopapp.news.NewsItem;
import com.green.mobile.mobileshopapp.news.NewsListFragment;
import com.green.mobile.mobileshopapp.shopinfo.CompanyInfo;
import com.green.mobile.mobileshopapp.shopinfo.ShopInfoFragment;
import com.green.mobile.mobileshopapp.stores.ProductInfo;
import com.green.mobile.mobileshopapp.stores.StoresFragment;
import com.green.mobile.mobileshopapp.utility.DialogUtils;
import com.green.mobile.mobileshopapp.utility.HideSoftKeyboardBaseAct;
import com.green.mobile.mobileshopapp.utility.NavigationHelper;
import com.green.mobile.mobileshopapp.warranty.WarrantyRegistrationFragment;
import com.green.mobile.mobileshopapp.warranty2.WarrantyFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActMain extends HideSoftKeyboardBaseAct implements ApiClient.ResponseListener {
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;

    /**
     * Request code that links requestPermissions to the matching case in
     * onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_REQUEST_NOTIFICATION_SETTINGS = 8888;
    /**
     * True for 2 seconds after a first back press at the root; a second press inside that window
     * shows the exit dialog.
     */
    private boolean backPressedOnce = false;
    /**
     * Empty unless the launching intent carried a newsId; a non-empty value makes setupNavigation
     * open that news item instead of the product list.
     */
    private String newsId = "";
    private ApiClient apiClient;
    /**
     * Created by the COMPANYINFO reply and completed by the WARRANTYINFO reply, so the second step
     * writes into the object the first one made.
     */
    private CompanyInfo companyInfo = null;

    /**
     * Each constant's ordinal doubles as the ApiClient request code (LISTVENDORS 0, COMPANYINFO 1,
     * WARRANTYINFO 2, NEWSLIST 3). fetch and onResult both use ordinal(), so reordering the
     * constants changes the codes on both sides together.
     */
    private enum ApiEndpoint {
        LISTVENDORS("vendor/list/formatted"),
        COMPANYINFO("config/companyinfo"),
        WARRANTYINFO("config/warrantyinfo"),
        NEWSLIST("news/list");

        private String path;

        ApiEndpoint(String url) {
            this.path = url;
        }

        String getPath() {
            return path;
        }
    }

    /**
     * Returning false tells the framework not to open the menu.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        super.onMenuOpened(featureId, menu);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);

        // Extras are read first because setupNavigation checks newsId to choose the first screen.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            newsId = extras.getString("newsId", "");
        }

        // bindViews has to run before setupNavigation, which uses the toolbar, drawer and
        // navigation view fields, and initApiClient before any drawer choice can start a request.
        bindViews();
        initApiClient();
        setupNavigation();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu stays empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance at the item; if it does not consume it, the home button
        // opens the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        } else {
            switch (item.getItemId()) {
                case android.R.id.home:
                    drawerLayout.openDrawer(Gravity.START);
                    return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Aligns the toggle with the drawer's restored open or closed state once creation has
        // finished.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Fragment entries replace the content and check their item at once. API entries only start a
     * request, and their content and checked item change later in onResult. Because fetch is
     * called with forwardAlways false, a failed request leaves the drawer and content as they were
     * and ApiClient shows the error itself.
     */
    private void handleMenuItem(MenuItem menuItem) {
        Fragment targetFragment = null;
        switch (menuItem.getItemId()) {
            case R.id.navRegisterWarranty:
                targetFragment = WarrantyRegistrationFragment.newInstance();
                break;
            case R.id.navWarratyExpirationDate:
                targetFragment = WarrantyFragment.newInstance();
                break;
            case R.id.navProducts:
                targetFragment = ProductListFragment.newInstance();
                break;
            case R.id.navAuthorizedStores:
                apiClient.fetch(ApiEndpoint.LISTVENDORS.getPath(), ApiEndpoint.LISTVENDORS.ordinal(), getResources().getString(R.string.loadingMessageLoading), true, false);
                break;
            case R.id.navNews:
                apiClient.fetch(ApiEndpoint.NEWSLIST.getPath(), ApiEndpoint.NEWSLIST.ordinal(), getResources().getString(R.string.loadingMessageLoading), true, false);
                break;
            case R.id.navAbout:
                apiClient.fetch(ApiEndpoint.COMPANYINFO.getPath(), ApiEndpoint.COMPANYINFO.ordinal(), getResources().getString(R.string.loadingMessageLoading), true, false);
                break;
            case R.id.navNotificationSettings:
                // Update UI
                menuItem.setCheckable(false);
                menuItem.setChecked(false);

                // The two preceding calls keep this dialog-only entry from staying highlighted as
                // the current screen.
                requestPushPermissions();
                break;
            case R.id.navExit:
                // Update UI
                menuItem.setCheckable(false);
                menuItem.setChecked(false);

                DialogUtils.showExitDialog(this);
                break;
        }

        // Stays null for the request-based and dialog entries, which handle their own navigation
        // or none at all.
        if (targetFragment != null) {
            NavigationHelper.replaceContent(ActMain.this, targetFragment);
            NavigationHelper.checkItemAndCloseDrawer(navigationView, drawerLayout, menuItem.getItemId());
        }
    }

    private void initApiClient() {
        // Registers this activity as the GET listener; every fetch here uses the GET overload, so
        // no POST callback is set.
        apiClient = new ApiClient(ActMain.this);
        apiClient.setListener(ActMain.this);
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        navigationView = (NavigationView) findViewById(R.id.nvViewLeft);
    }

    private ActionBarDrawerToggle createDrawerToggle() {
        return new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawerOpen, R.string.drawerClose);
    }

    private void setupNavigation() {
        setSupportActionBar(toolbar);
        // The title is cleared and hidden, and the home button shows the custom list icon. The
        // toggle's own drawer indicator is disabled below, and clicks on the icon go to the
        // listener that opens or closes the drawer.
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_list);
        drawerToggle = createDrawerToggle();
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });
        // Registering the toggle as drawer listener keeps its state in step with drawer slides.
        drawerLayout.addDrawerListener(drawerToggle);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                handleMenuItem(menuItem);
                // Returning true marks the selection as handled.
                return true;
            }
        });

        // A launch with a newsId goes straight to that news item and highlights the News entry;
        // otherwise the product list is the start screen.
        if (newsId.length() > 0) {
            NavigationHelper.replaceContent(ActMain.this, NewsDetailFragment.newInstance(newsId));
            NavigationHelper.checkItemAndCloseDrawer(navigationView, drawerLayout, R.id.navNews);
        } else {
            NavigationHelper.replaceContent(ActMain.this, ProductListFragment.newInstance());
            NavigationHelper.checkItemAndCloseDrawer(navigationView, drawerLayout, R.id.navProducts);
        }
    }

    /**
     * Adds key to permissions when it is not yet granted, then returns false only when it is
     * missing and no rationale should be shown. That is the case on the very first request and
     * after the user chose not to be asked again. It returns true otherwise, including when the
     * permission is already granted, and callers treat false as denied.
     */
    private boolean requestPermission(List<String> permissions, String key) {
        if (ContextCompat.checkSelfPermission(this, key) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(key);
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, key)) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Only READ_PHONE_STATE is checked. If it is missing and requestPermission returned false, a
     * confirm dialog explains the need and its button asks for it. If it is missing with a
     * rationale case, it is asked for straight away. If it is already granted, the notification
     * settings dialog opens directly.
     */
    private void requestPushPermissions() {
        List<String> permissions;
        String targetPermission = "android.permission.READ_PHONE_STATE";
        List<String> deniedList = new ArrayList<String>();
        permissions = new ArrayList<String>();
        if (!requestPermission(permissions, targetPermission)) {
            deniedList.add("Phone");
        }

        if (permissions.size() > 0) {
            if (deniedList.size() > 0) {
                // The first denied label fills the string's format argument and any further labels
                // are appended with commas, so ["Phone", "Storage"] gives the formatted text
                // followed by ", Storage". With the single label added above, the loop adds
                // nothing.
                String message = getResources().getString(R.string.dialogMessageGrantAccessPermissions, deniedList.get(0));
                for (int i = 1; i < deniedList.size(); i++) {
                    message += (", " + deniedList.get(i));
                }

                // A final copy so the anonymous click listener can capture the list.
                final List<String> requestList = permissions;
                DialogUtils.showConfirmDialog(ActMain.this, message, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(ActMain.this,
                                    requestList.toArray(new String[requestList.size()]),
                                    MY_PERMISSIONS_REQUEST_NOTIFICATION_SETTINGS);
                        }
                    });
            } else {
                ActivityCompat.requestPermissions(ActMain.this,
                        permissions.toArray(new String[permissions.size()]),
                        MY_PERMISSIONS_REQUEST_NOTIFICATION_SETTINGS);
            }
        } else {
            DialogUtils.showNotificationSettingsDialog(ActMain.this, getResources().getString(R.string.dialogTitlePushNotificationSettings));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case MY_PERMISSIONS_REQUEST_NOTIFICATION_SETTINGS: {
                // The map starts with the permission marked granted and is overwritten by each
                // returned result. Only an explicit denial in grantResults leads to the toast, and
                // an empty result array leaves the preset granted value, which opens the settings
                // dialog.
                Map<String, Integer> perms = new HashMap<String, Integer>();

                // Initialize the map with the requested permission
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);

                // Fill with actual results from user
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                // Check for READ_PHONE_STATE
                if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    DialogUtils.showNotificationSettingsDialog(ActMain.this, getResources().getString(R.string.dialogTitlePushNotificationSettings));
                } else {
                    Toast.makeText(this, getResources().getString(R.string.toastMessageSomePermissionIsDenied), Toast.LENGTH_SHORT).show();
                }
            }
            // Ends the case block; any other request code goes to the superclass.
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResult(Activity activity, JSONObject response, int requestCode) {
        // The request code is the enum ordinal passed to fetch, so each branch handles the reply
        // from exactly one endpoint.
        if (requestCode == ApiEndpoint.LISTVENDORS.ordinal()) {
            List<ProductInfo> storeList = new ArrayList<ProductInfo>();

            try {
                JSONObject productInfoObj;
                // A missing vendors array, or a vendor without an address or location object,
                // throws and ends the branch, so no store list is shown. Other missing fields
                // default to an empty string.
                JSONArray vendorAry = response.getJSONArray("vendors");
                for (int i = 0; i < vendorAry.length(); i++) {
                    productInfoObj = vendorAry.getJSONObject(i);
                    ProductInfo productInfo = new ProductInfo();
                    productInfo.setName(productInfoObj.has("name") ? productInfoObj.getString("name") : "");
                    productInfo.setPhoneNumber(productInfoObj.has("phone_number") ? productInfoObj.getString("phone_number") : "");
                    productInfo.setOfficeNumber(productInfoObj.has("office_number") ? productInfoObj.getString("office_number") : "");
                    productInfo.setEmail(productInfoObj.has("email") ? productInfoObj.getString("email") : "");

                    JSONObject addressObj = productInfoObj.getJSONObject("address");
                    productInfo.setAddressLine1(addressObj.has("line1") ? addressObj.getString("line1") : "");
                    productInfo.setAddressLine2(addressObj.has("line2") ? addressObj.getString("line2") : "");
                    productInfo.setCity(addressObj.has("city") ? addressObj.getString("city") : "");
                    productInfo.setState(addressObj.has("state") ? addressObj.getString("state") : "");
                    productInfo.setPostal(addressObj.has("postal") ? addressObj.getString("postal") : "");

                    JSONObject locationObj = productInfoObj.getJSONObject("location");
                    productInfo.setLatitude(locationObj.has("latitude") ? locationObj.getString("latitude") : "");
                    productInfo.setLongitude(locationObj.has("longitude") ? locationObj.getString("longitude") : "");

                    productInfo.setType(productInfoObj.has("type") ? productInfoObj.getString("type") : "");

                    // Full path of the image: image_cdn_thumbnail + logo
                    String imagePath = productInfoObj.has("image_cdn_thumbnail") ? productInfoObj.getString("image_cdn_thumbnail") : "";
                    String tempPath = productInfoObj.has("logo") ? productInfoObj.getString("logo") : "";
                    // A logo of "null" in any letter case clears the whole path. Otherwise the
                    // logo is appended to the thumbnail prefix, so "thumbs/" + "a.png" gives
                    // "thumbs/a.png", and an absent logo leaves only the prefix.
                    if (!tempPath.equalsIgnoreCase("null")) {
                        imagePath += tempPath;
                    } else {
                        imagePath = "";
                    }

                    productInfo.setImagePath(imagePath);
                    storeList.add(productInfo);
                }

                // Show store list
                NavigationHelper.replaceContent(ActMain.this, StoresFragment.newInstance(storeList));
                // The Stores entry is checked only now, after the whole list parsed, so a parse
                // failure leaves the previous selection.
                NavigationHelper.checkItemAndCloseDrawer(navigationView, drawerLayout, R.id.navAuthorizedStores);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == ApiEndpoint.COMPANYINFO.ordinal()) {
            try {
                // Creates the object first so the WARRANTYINFO branch can fill in the rest. If
                // company_info is missing, the exception stops the chain before the warranty
                // request is sent.
                companyInfo = new CompanyInfo();

                JSONObject companyInfoObj = response.getJSONObject("company_info");
                companyInfo.setAboutUs(companyInfoObj.has("about_us") ? companyInfoObj.getString("about_us") : "");
                companyInfo.setTermsAndConditions(companyInfoObj.has("tnc") ? companyInfoObj.getString("tnc") : "");

                // Get warranty info
                apiClient.fetch(ApiEndpoint.WARRANTYINFO.getPath(), ApiEndpoint.WARRANTYINFO.ordinal(), getResources().getString(R.string.loadingMessageLoading), true, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == ApiEndpoint.WARRANTYINFO.ordinal()) {
            try {
                // Writes into the companyInfo created by the COMPANYINFO branch, which is why this
                // request is only started from that branch.
                JSONObject warrantyInfoObj = response.getJSONObject("warranty_info");
                companyInfo.setWarrantyInfo(warrantyInfoObj.has("information") ? warrantyInfoObj.getString("information") : "");
                companyInfo.setWarrantyCoverage(warrantyInfoObj.has("coverage") ? warrantyInfoObj.getString("coverage") : "");

                NavigationHelper.replaceContent(ActMain.this, ShopInfoFragment.newInstance(companyInfo));
                NavigationHelper.checkItemAndCloseDrawer(navigationView, drawerLayout, R.id.navAbout);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == ApiEndpoint.NEWSLIST.ordinal()) {
            List<NewsItem> newsItemList = new ArrayList<NewsItem>();

            try {
                JSONObject newsItemObj;
                // Missing id, title, post_date or cover_photo become empty strings, and post_date
                // is handed to NewsItem as text without parsing.
                JSONArray newsItemArr = response.getJSONArray("newsArr");
                for (int i = 0; i < newsItemArr.length(); i++) {
                    newsItemObj = newsItemArr.getJSONObject(i);
                    String id = newsItemObj.has("id") ? newsItemObj.getString("id") : "";
                    String title = newsItemObj.has("title") ? newsItemObj.getString("title") : "";
                    String date_time = newsItemObj.has("post_date") ? newsItemObj.getString("post_date") : "";

                    String imagePath = newsItemObj.has("cover_photo") ? newsItemObj.getString("cover_photo") : "";
                    newsItemList.add(new NewsItem(id, date_time, title, imagePath));
                }

                NavigationHelper.replaceContent(ActMain.this, NewsListFragment.newInstance(newsItemList));
                NavigationHelper.checkItemAndCloseDrawer(navigationView, drawerLayout, R.id.navNews);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. At the root of the back stack the double-press rule
        // applies, and the default back action runs only when fragments are on the back stack.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (backPressedOnce) {
                DialogUtils.showExitDialog(ActMain.this);
            } else {
                backPressedOnce = true;
                Toast.makeText(this, getResources().getString(R.string.toastMessageClickBackExit), Toast.LENGTH_SHORT).show();
                // Clears the flag after 2000 ms, so two presses more than 2 seconds apart each
                // show only the toast.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        } else {
            super.onBackPressed();
        }
    }
}
