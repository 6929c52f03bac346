/*
 * Loads the product catalogue after the app's runtime permissions and Google Play services are in
 * place. onCreateView binds views, builds the request manager and starts the permission step. If
 * anything is denied, permissions are requested, sometimes after a confirm dialog, and
 * onRequestPermissionsResult decides whether to continue. Once all are granted,
 * onPermissionsGranted registers for push at most once while AppFlags.isLoaded stays true, wires
 * the refresh and scroll listeners, and fetches the list. onResult splits the items by their
 * is_latest flag into a list adapter and a cover-flow adapter. A tap on either view opens a detail
 * fragment over this one.
 */
package com.green.mobile.mobileshopapp.main;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.api.ApiClient;
import com.green.mobile.mobileshopapp.config.AppConfig;
import com.green.mobile.mobileshopapp.coverflow.adapter.CoverFlowAdapter;
import com.green.mobile.mobileshopapp.coverflow.ui.FeatureCoverFlow;
import com.green.mobile.mobileshopapp.pushnotification.GcmRegistrar;
import com.green.mobile.mobileshopapp.utility.DialogUtils;
import com.green.mobile.mobileshopapp.utility.NavigationHelper;
import com.green.mobile.mobileshopapp.warranty.WarrantyRegistrationFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListFragment extends Fragment implements ApiClient.ResponseListener {
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    private ListView productListView;
    private FeatureCoverFlow coverFlow;

    private SwipeRefreshLayout refreshLayout;

    private ApiClient requestManager;

    /**
     * Request code sent with requestPermissions and matched in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_PERMISSIONS = 8888;

    public static ProductListFragment newInstance() {
        ProductListFragment fragment = new ProductListFragment();
        return fragment;
    }

    public ProductListFragment() {

    }

    /**
     * Clearing the menu first leaves only the register item. Tapping it swaps the content to the
     * warranty form and checks the matching drawer entry.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_item_register, menu);
        MenuItem item = menu.findItem(R.id.tbRegister);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                NavigationHelper.replaceContent(getActivity(), WarrantyRegistrationFragment.newInstance());
                NavigationHelper.checkItemAndCloseDrawer(navigationView, drawerLayout, R.id.navRegisterWarranty);

                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_main, container, false);

        // Without this call, the fragment's onCreateOptionsMenu is not invoked.
        setHasOptionsMenu(true);

        bindViews(v);
        initRequestManager();
        // This runs last because the all-granted path goes straight to setupListeners, which needs
        // the bound views and the request manager.
        requestAppPermissions();

        return v;
    }
    private void bindViews(View v) {
        // The drawer and navigation view belong to the host activity's layout, so they are found
        // through the activity, not the fragment's view.
        drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawerLayout);
        navigationView = (NavigationView) getActivity().findViewById(R.id.nvViewLeft);

        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        productListView = (ListView) v.findViewById(R.id.lvProducts);
        coverFlow = (FeatureCoverFlow) v.findViewById(R.id.CoverFlow);
    }

    private void initRequestManager() {
        requestManager = new ApiClient(getActivity());
        requestManager.setListener(this);
    }
    /**
     * Adds the permission to the list whenever it is not granted. Returns false only when it is
     * not granted and shouldShowRequestPermissionRationale is false; both granted and
     * denied-with-rationale return true. For example, a denied storage permission with no
     * rationale is added and returns false, so the caller records a reason for it.
     */
    private boolean collectDeniedPermission(final List<String> permissions, String permission) {
        if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission);
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    private void requestAppPermissions() {
        final List<String> deniedPermissions = new ArrayList<>();
        final List<String> reasons = new ArrayList<>();
        // Each permission that returns false adds one readable label, used to build the confirm
        // message.
        if (!collectDeniedPermission(deniedPermissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            reasons.add("Write Storage");
        }
        if (!collectDeniedPermission(deniedPermissions, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            reasons.add("Read Storage");
        }
        if (!collectDeniedPermission(deniedPermissions, Manifest.permission.READ_PHONE_STATE)) {
            reasons.add("Phone");
        }
        if (!collectDeniedPermission(deniedPermissions, Manifest.permission.GET_ACCOUNTS)) {
            reasons.add("Contacts");
        }

        // If some denied permission returned false, the labels are shown in a confirm dialog, and
        // the request is made from its click listener. If every denied permission returned true,
        // the request is made at once with no dialog.
        if (deniedPermissions.size() > 0) {
            if (reasons.size() > 0) {
                // The first label fills the string resource's placeholder and the rest are
                // appended with ", ". For example, labels "Write Storage" and "Phone" give the
                // formatted text for "Write Storage" followed by ", Phone".
                String msg = getResources().getString(R.string.dialogMessageGrantAccessPermissions, reasons.get(0));
                for (int i = 1; i < reasons.size(); i++) {
                    msg += ", " + reasons.get(i);
                }

                DialogUtils.showConfirmDialog(getActivity(), msg,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), REQUEST_CODE_PERMISSIONS);
                            }
                        });
            } else {
                requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), REQUEST_CODE_PERMISSIONS);
            }
        } else {
            // Nothing is denied, so the flow continues without any prompt.
            onPermissionsGranted();
        }
    }

    private void onPermissionsGranted() {
        if (checkPlayServices()) {
            // AppFlags.isLoaded is read through the class, so once it is set, later instances of
            // this fragment skip the GCM registration.
            if (!AppFlags.isLoaded) {
                new GcmRegistrar(getActivity()).register();
                AppFlags.isLoaded = true;
            }

            setupListeners();
        } else {
            // Without Play services the host activity is closed; an error dialog or toast may
            // already have been shown by checkPlayServices.
            getActivity().finish();
        }
    }

    private boolean checkPlayServices() {
        // Request code passed to Play services' error dialog; no result handler for it appears
        // here.
        final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
        boolean value = false;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getActivity());
        // Returns true only for SUCCESS. Any other result shows a resolution dialog if the user
        // can fix it, or a toast if not, and returns false.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(getActivity(), result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toastMessageDeviceNotSupported), Toast.LENGTH_SHORT).show();
            }
        } else {
            value = true;
        }

        return value;
    }

    private void setupListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadProducts();
            }
        });

        productListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                boolean enable = false;
                // Pull-to-refresh is enabled only when the list sits at its very top: position 0
                // is first and its top edge is at 0. An empty list, with no children, leaves
                // refresh disabled. Without this, scrolling up inside the list could start a
                // refresh.
                if (productListView != null && productListView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = productListView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = productListView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                refreshLayout.setEnabled(enable);
            }
        });

        // The first product load runs once the listeners are set. Its id is the enum ordinal,
        // which onResult checks.
        requestManager.fetch(ProductRequestType.LISTPRODUCTS.getPath(), ProductRequestType.LISTPRODUCTS.ordinal(), getResources().getString(R.string.loadingMessageLoading), true, false);
    }

    private void reloadProducts() {
        requestManager.fetch(ProductRequestType.LISTPRODUCTS.getPath(), ProductRequestType.LISTPRODUCTS.ordinal(), getResources().getString(R.string.loadingMessageLoading), true, false);
        // The refresh spinner is cleared as soon as fetch returns, not when onResult runs.
        stopRefreshing();
    }

    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * As with the splash screen's request type, the ordinal serves as the request id and the path
     * is the URL.
     */
    private enum ProductRequestType {
        LISTPRODUCTS("product/list");

        private String path;

        ProductRequestType(String path) {
            this.path = path;
        }

        String getPath() {
            return this.path;
        }
    }

    @Override
    public void onResult(Activity act, JSONObject response, int id) {
        if (id == ProductRequestType.LISTPRODUCTS.ordinal()) {
            // The whole response is stored in AppConfig.config before parsing, so it is kept even
            // if parsing later throws.
            AppConfig.config = response;
            try {
                String value, latest;
                final List<Product> products = new ArrayList<>();
                final List<Product> coverFlowProducts = new ArrayList<>();
                String thumbnailCDN = "", imageCDN = "";
                boolean isLatest = false;

                // A missing items array throws JSONException, which skips all of the adapter setup
                // below.
                JSONArray items = response.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject jo = items.getJSONObject(i);
                    if (jo.has("is_latest")) {
                        latest = jo.getString("is_latest");
                    } else {
                        latest = "";
                    }

                    // Only the text "true" marks an item as latest. A JSON boolean true also reads
                    // as "true" through getString, and any other value counts as not latest.
                    if (latest.equals("true")) {
                        isLatest = true;
                    } else {
                        isLatest = false;
                    }

                    Product product = new Product();

                    // The CDN prefixes are read per item. A missing key gives "", so the URLs
                    // become the bare image names.
                    if (jo.has("image_cdn_thumbnail")) {
                        thumbnailCDN = jo.getString("image_cdn_thumbnail");
                    } else {
                        thumbnailCDN = "";
                    }
                    if (jo.has("image_cdn")) {
                        imageCDN = jo.getString("image_cdn");
                    } else {
                        imageCDN = "";
                    }

                    // Each text field follows the same rule: a missing key stores "", and a JSON
                    // null stores the text "null".
                    if (jo.has("id")) {
                        value = jo.getString("id");
                    } else {
                        value = "";
                    }

                    product.setProductId(value);

                    if (jo.has("code")) {
                        value = jo.getString("code");
                    } else {
                        value = "";
                    }

                    product.setCode(value);

                    if (jo.has("name")) {
                        value = jo.getString("name");
                    } else {
                        value = "";
                    }

                    product.setName(value);

                    if (jo.has("description")) {
                        value = jo.getString("description");
                    } else {
                        value = "";
                    }
                    product.setDescription(value);

                    if (jo.has("price")) {
                        value = jo.getString("price");
                    } else {
                        value = "";
                    }

                    product.setPrice(value);

                    if (jo.has("warranty_period")) {
                        value = jo.getString("warranty_period");
                    } else {
                        value = "";
                    }

                    product.setWarranty(value);

                    if (jo.has("cover_image")) {
                        value = jo.getString("cover_image");
                    } else {
                        value = "";
                    }
                    // A JSON null cover reads as "null". The first image then becomes the
                    // thumbnail. For example, thumbnail prefix "t/" and images ["a.jpg"] give the
                    // URL "t/a.jpg", and large images get the image_cdn prefix plus "a.jpg".
                    if (value.equals("null")) {
                        // getJSONArray throws if images is absent here, and that stops parsing of
                        // all the items, not just this one.
                        JSONArray arrPhotoUrl = jo.getJSONArray("images");
                        ArrayList<String> imageUrls = new ArrayList<>();
                        ArrayList<String> largeImageUrls = new ArrayList<>();
                        for (int j = 0; j < arrPhotoUrl.length(); j++) {
                            imageUrls.add(thumbnailCDN + arrPhotoUrl.getString(j));
                            largeImageUrls.add(imageCDN + arrPhotoUrl.getString(j));
                        }
                        product.setImages(imageUrls);
                        product.setLargeImages(largeImageUrls);
                        // An empty images array leaves the thumbnail URL empty, while the image
                        // lists are set but hold no entries.
                        if (arrPhotoUrl.length() > 0) {
                            product.setImageUrl(thumbnailCDN + arrPhotoUrl.getString(0));
                        } else {
                            product.setImageUrl("");
                        }
                    } else if (value.equals("")) {
                        // With no cover_image key, images and large images are never set and only an
                        // empty URL is stored.
                        product.setImageUrl("");
                    } else {
                        JSONArray arrPhotoUrl = jo.getJSONArray("images");
                        ArrayList<String> imageUrls = new ArrayList<>();
                        ArrayList<String> largeImageUrls = new ArrayList<>();
                        for (int j = 0; j < arrPhotoUrl.length(); j++) {
                            imageUrls.add(thumbnailCDN + arrPhotoUrl.getString(j));
                            largeImageUrls.add(imageCDN + arrPhotoUrl.getString(j));
                        }
                        product.setImages(imageUrls);
                        product.setLargeImages(largeImageUrls);
                        // A named cover becomes the thumbnail with the thumbnail prefix. For
                        // example, prefix "t/" and cover "c.jpg" give "t/c.jpg", while the images
                        // array still fills both lists.
                        product.setImageUrl(thumbnailCDN + value);
                    }

                    // Latest items go only to the cover flow and all the others only to the list,
                    // so each product appears in just one view.
                    if (isLatest == false) {
                        products.add(product);
                    } else {
                        coverFlowProducts.add(product);
                    }
                }

                ProductAdapter adapter = new ProductAdapter(getActivity(), products);

                adapter.setOnItemClickListener(new ProductAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // position indexes the same products list the adapter was built from.
                        // Every field, including both image lists, is copied into a ProductDetail
                        // for the detail fragment.
                        ProductDetail positionProduct = new ProductDetail();
                        positionProduct.setProductId(products.get(position).getProductId());
                        positionProduct.setCode(products.get(position).getCode());
                        positionProduct.setName(products.get(position).getName());
                        positionProduct.setDescription(products.get(position).getDescription());
                        positionProduct.setPrice(products.get(position).getPrice());
                        positionProduct.setWarranty(products.get(position).getWarranty());
                        positionProduct.setPhotoUrls(products.get(position).getImages());
                        positionProduct.setLargePhotoUrls(products.get(position).getLargeImages());

                        // add, not replace, keeps this fragment under the detail view. Because the
                        // transaction is on the back stack, Back removes the detail view and shows
                        // the list again.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .add(R.id.flContent, ProductDetailFragment.newInstance(positionProduct))
                                .addToBackStack(null)
                                .commit();
                    }
                });
                productListView.setAdapter(adapter);
                // Scrolling-cache is turned off for this list.
                productListView.setScrollingCacheEnabled(false);


                CoverFlowAdapter coverFlowAdapter = new CoverFlowAdapter(getActivity(), coverFlowProducts);

                coverFlow.setAdapter(coverFlowAdapter);
                coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Same copy as the list click, but indexing coverFlowProducts, the list
                        // the cover-flow adapter holds.
                        ProductDetail positionProduct = new ProductDetail();
                        positionProduct.setProductId(coverFlowProducts.get(position).getProductId());
                        positionProduct.setCode(coverFlowProducts.get(position).getCode());
                        positionProduct.setName(coverFlowProducts.get(position).getName());
                        positionProduct.setDescription(coverFlowProducts.get(position).getDescription());
                        positionProduct.setPrice(coverFlowProducts.get(position).getPrice());
                        positionProduct.setWarranty(coverFlowProducts.get(position).getWarranty());
                        positionProduct.setPhotoUrls(coverFlowProducts.get(position).getImages());
                        positionProduct.setLargePhotoUrls(coverFlowProducts.get(position).getLargeImages());

                        getActivity().getSupportFragmentManager().beginTransaction()
                                .add(R.id.flContent, ProductDetailFragment.newInstance(positionProduct))
                                .addToBackStack(null)
                                .commit();
                    }
                });

                // The cover flow is scrolled to its first item only when there is at least one
                // latest product.
                if (coverFlowProducts.size() > 0) {
                    coverFlow.scrollToPosition(0);
                }


            } catch (JSONException e) {
                // A parse failure is only printed, so adapters from an earlier load stay in place.
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS: {
                // Every permission starts as granted, so a permission not included in this
                // request, which was already granted when it was collected, passes the checks
                // below. The real results then overwrite the entries that were requested. For
                // example, if only the phone permission was requested and denied, only that entry
                // becomes DENIED.
                Map<String, Integer> perms = new HashMap<>();

                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // READ_EXTERNAL_STORAGE is entered and checked only on API 16 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                }

                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.GET_ACCOUNTS, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                // All four must be granted on API 16 and above; below that, read storage is not
                // checked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                        onPermissionsGranted();
                    } else {
                        // Only a toast is shown here; setupListeners never runs, so no products
                        // are fetched and refresh is never wired.
                        Toast.makeText(getActivity(), getResources().getString(R.string.toastMessageSomePermissionIsDenied), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                        onPermissionsGranted();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.toastMessageSomePermissionIsDenied), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }

            default: {
                // Request codes not sent by this fragment go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
