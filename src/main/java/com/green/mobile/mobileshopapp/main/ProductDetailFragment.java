/*
 * Shows one product's details, passed in as a serialized argument: its name, price, warranty, an
 * image pager and an HTML description loaded into a web view, plus a share menu and a link out to
 * a store page. onCreateView builds the views and, when a product is present, checks storage
 * permissions. Binding the content (refreshContent) or opening a full-size image runs only once
 * those permissions are granted, either at once or later in onRequestPermissionsResult. The
 * openImageOnPermission flag and pendingImageUrl, both set by an image tap, decide which of the
 * two runs after a grant. Sharing goes either through the Facebook share dialog or through an
 * explicit ACTION_SEND intent to the app the user picks.
 */
package com.green.mobile.mobileshopapp.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.enlargepicture.ActTouchImageView;
import com.green.mobile.mobileshopapp.image.ImageLoader;
import com.green.mobile.mobileshopapp.utility.AppUtils;
import com.green.mobile.mobileshopapp.utility.DialogUtils;
import com.green.mobile.mobileshopapp.utility.NavigationHelper;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is itself the click listener for the store link, which setListeners registers.
 */
public class ProductDetailFragment extends Fragment implements
		View.OnClickListener {
	private DrawerLayout drawerLayout;
	private NavigationView navigationView;
	private TextView productNameText,
					 warrantyPeriodText,
					 warrantyMonthsTitle, 
					 warrantyText,
					 usualPriceText,
					 currencyText,
					 usualPriceTitle;
	private RelativeLayout priceInfoLayout, 
						   visitStoreLayout; 
	private ViewPager cardPager;
	private ProductDetail productDetail = null;
	private WebView webView;
	private ImageLoader imageLoader;
	private ImagePagerAdapter imagePagerAdapter;
	private CirclePageIndicator pageIndicator;
	private View shareDialogView;
	private ListView shareList;
	private ProgressDialog progressDialog = null;
	private Dialog shareDialog = null;
	private ShareAppAdapter shareAdapter = null;
	private CallbackManager callbackManager = null;
	private ShareDialog facebookShareDialog = null;
	/**
	 * Only an image tap sets this, and nothing resets it, so after the first tap every later grant
	 * opens pendingImageUrl instead of rebinding the content.
	 */
	private boolean openImageOnPermission = false;
    private String pendingImageUrl = "";
	/**
	 * onRequestPermissionsResult handles results under this code; results under any other code go
	 * to the superclass.
	 */
	private final int REQUEST_CODE_PERMISSIONS = 8888;
	
	/**
	 * The key "productDetail" must match the one read in onCreateView. If the product is null, no
	 * permissions are asked for and nothing is bound.
	 */
	public static ProductDetailFragment newInstance(ProductDetail productDetail) {
		ProductDetailFragment productDetailFragment = new ProductDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("productDetail", productDetail);
		productDetailFragment.setArguments(bundle);
		return productDetailFragment;
	}
	
	private void refreshContent() {
		bindProductInfo();
		setupShareMenu();
	}
	
	/**
	 * Sets a wider left margin for a one-character price so a short number sits like a longer one.
	 * For example, price "5" has length 1 and gets _27sdp, while "120" has length 3 and gets
	 * _13sdp. Only the left margin changes; the other three margins are set to 0.
	 */
	private void applyPriceMargin(int lengthOfPrice) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) usualPriceText.getLayoutParams();
		switch (lengthOfPrice) {
			case 1: layoutParams.setMargins((int)getResources().getDimension(R.dimen._27sdp), 0, 0, 0);
				break;
			default: layoutParams.setMargins((int)getResources().getDimension(R.dimen._13sdp), 0, 0, 0);
		}
		usualPriceText.setLayoutParams(layoutParams);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initViews(View view) {
		// The drawer and the navigation view come from the host activity's layout, not from the
		// fragment's own view, so the activity must contain them.
		drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawerLayout);
    	navigationView = (NavigationView) getActivity().findViewById(R.id.nvViewLeft);
    	Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "DroidSerif_Regular.ttf");
    	Typeface fontBold = Typeface.createFromAsset(getActivity().getAssets(), "DroidSerif_Bold.ttf");
		productNameText = (TextView) view.findViewById(R.id.tvProductName);
		warrantyPeriodText = (TextView) view.findViewById(R.id.tvProductDetailWarrantyPeriod);
		warrantyPeriodText.setTypeface(font);
		warrantyMonthsTitle = (TextView) view.findViewById(R.id.tvProductDetailWarrantyMonthsTitle);
		warrantyMonthsTitle.setTypeface(font);
		warrantyText = (TextView) view.findViewById(R.id.tvProductDetailWarranty);
		warrantyText.setTypeface(font);
		usualPriceText = (TextView) view.findViewById(R.id.tvProductDetailUsualPrice);
		usualPriceText.setTypeface(fontBold);
		currencyText = (TextView) view.findViewById(R.id.tvProductDetailCurrency);
		currencyText.setTypeface(font);
		usualPriceTitle = (TextView) view.findViewById(R.id.tvProductDetailTitleUsualPrice);
		usualPriceTitle.setTypeface(font);
		priceInfoLayout = (RelativeLayout) view.findViewById(R.id.rlProductPriceInfo);
		visitStoreLayout = (RelativeLayout) view.findViewById(R.id.rlVisitStore);
		cardPager = (ViewPager) view.findViewById(R.id.viewPagerCard);
		pageIndicator = (CirclePageIndicator) view.findViewById(R.id.viewPagerIndicator);
		progressDialog = new ProgressDialog(getActivity());
		
		webView = (WebView) view.findViewById(R.id.wvProductDescription);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new ProductWebViewClient());
		// Passing true also clears disk-cached files, so the description page is read fresh from
		// the file written by loadHtmlDescription.
		webView.clearCache(true);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);
		
		// The share dialog and its list are built only once here; setupShareMenu fills the list
		// each time the content is refreshed.
		shareDialogView = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_share_list, null);
    	shareList = (ListView) shareDialogView.findViewById(R.id.lvShareList);
    	shareDialog = new Dialog(getActivity());
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareDialog.setContentView(shareDialogView);
	}
	
	private void openFullImage(String imageUrl){
    	Bundle bundle = new Bundle();
		Intent intent = new Intent(getActivity(), ActTouchImageView.class);
		bundle.putString("imageURL", imageUrl);
		intent.putExtras(bundle);
		startActivity(intent);
    }
	
	// Adds a missing permission to the list; returns false when no rationale should be shown for it
	private boolean collectPermission(List<String> permissionNeeded, String permission) {
        // A permission that is already granted is not added, and the method returns true for it. A
        // missing permission is added, and the method returns false only when the system says no
        // rationale should be shown for it.
        if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            permissionNeeded.add(permission);
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Collects the write and read storage permissions that are still missing. If some of them have
     * no rationale to show, a confirm dialog explaining them comes before the system request; if
     * none is missing, the pending action runs at once.
     */
    private void requestStoragePermissions() {
        final List<String> permissionToRequest = new ArrayList<>();
        final List<String> permissionUngranted = new ArrayList<>();

        if (!collectPermission(permissionToRequest, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionUngranted.add("Write Storage");
        }
        if (!collectPermission(permissionToRequest, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionUngranted.add("Read Storage");
        }

        if (permissionToRequest.size() > 0) {
            if (permissionUngranted.size() > 0) {
                // The string resource is formatted with the first name, and each further name is
                // appended after a comma. For example, with both missing the text ends with "Write
                // Storage, Read Storage".
                String message = getResources().getString(R.string.dialogMessageGrantAccessPermissions, permissionUngranted.get(0));
                for (int i = 1; i < permissionUngranted.size(); i++) {
                    message += ", " + permissionUngranted.get(i);
                }
                DialogUtils.showConfirmDialog(getActivity(), message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(permissionToRequest.toArray(new String[permissionToRequest.size()]), REQUEST_CODE_PERMISSIONS);
                    }
                });
            } else {
                requestPermissions(permissionToRequest.toArray(new String[permissionToRequest.size()]), REQUEST_CODE_PERMISSIONS);
            }
        } else {
            // Nothing is missing, so the action that was waiting on the permissions runs now. That
            // is the full image after a tap, or else binding the product.
            if(openImageOnPermission){
                openFullImage(pendingImageUrl);
            } else {
                refreshContent();
            }
        }
    }
    
	private void setListeners() {
		visitStoreLayout.setOnClickListener(this);
	}
	
	private void setupShareMenu() {
		// The SDK is initialised before the callback manager and the share dialog are created. The
		// callback manager is stored so that onActivityResult can pass results back to
		// ShareCallback.
		FacebookSdk.sdkInitialize(getActivity());
		callbackManager = CallbackManager.Factory.create();
        facebookShareDialog = new ShareDialog(this);
        facebookShareDialog.registerCallback(callbackManager, new ShareCallback());
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Lists every activity that can receive a plain-text ACTION_SEND, and shows them as the
		// choices in the share dialog.
		shareAdapter = new ShareAppAdapter(getActivity(), getActivity().getPackageManager().queryIntentActivities(intent, 0).toArray());
		shareList.setAdapter(shareAdapter);
		shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ResolveInfo launchable= (ResolveInfo) shareAdapter.getItem(position);
				
				// Only the app whose package matches this fixed string goes through the SDK's
				// link-share dialog. If that dialog reports it cannot show link content, tapping
				// the app does nothing.
				if(launchable.activityInfo.packageName.equals("com.facebook.katana")) {
					if (ShareDialog.canShow(ShareLinkContent.class)) {
				        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
				        builder.setContentTitle(getResources().getString(R.string.shareLinkTitleFacebook));
				        builder.setContentUrl(Uri.parse(getResources().getString(R.string.shareLink)));
				        // Shares the large photo shown on the pager's current page. Spaces are
				        // replaced so that the URI parses; for example, "a b.jpg" becomes
				        // "a%20b.jpg".
				        builder.setImageUrl(Uri.parse(productDetail.getLargePhotoUrls().get(cardPager.getCurrentItem()).replaceAll(" ", "%20")));
				        // The description depends on two things: whether there is a price, and on
				        // the warranty code ("0" none, "1" singular month, "-1" lifetime, else
				        // plural months). For example, an empty price with warranty "12" gives the
				        // name, " - ", and shareDescriptionNoPriceFacebook filled with
				        // warrantyMonths("12").
				        if(productDetail.getPrice().length() == 0) {
				        	if(productDetail.getWarranty().equals("0")) {
				        		builder.setContentDescription(getResources().getString(R.string.shareDescriptionNoPriceNoWarrantyFacebook, productDetail.getName()));
				        	} else if(productDetail.getWarranty().equals("1")) {
				        		builder.setContentDescription(productDetail.getName() + " - " + getResources().getString(R.string.shareDescriptionNoPriceFacebook, 
				        						  getResources().getString(R.string.warrantyMonth, productDetail.getWarranty())));
				        	} else if(productDetail.getWarranty().equals("-1")) {
				        		builder.setContentDescription(productDetail.getName() + " - " + getResources().getString(R.string.shareDescriptionNoPriceFacebook,
				        				  getResources().getString(R.string.warrantyLifeTime)));
				        	} else {
				        		builder.setContentDescription(productDetail.getName() + " - " + getResources().getString(R.string.shareDescriptionNoPriceFacebook, 
  								  				  getResources().getString(R.string.warrantyMonths, productDetail.getWarranty())));
				        	}
				        } else {
				        	if(productDetail.getWarranty().equals("0")) {
				        		builder.setContentDescription(productDetail.getName() + " - " + getResources().getString(R.string.shareDescriptionWithPriceNoWarrantyFacebook, productDetail.getPrice()));
				        	} else if(productDetail.getWarranty().equals("1")) {
				        		builder.setContentDescription(productDetail.getName() + " - " + getResources().getString(R.string.shareDescriptionWithPriceFacebook, productDetail.getPrice(),getResources().getString(R.string.warrantyMonth, productDetail.getWarranty())));
				        	} else if(productDetail.getWarranty().equals("-1")) {
				        		builder.setContentDescription(productDetail.getName() + " - " + getResources().getString(R.string.shareDescriptionWithPriceFacebook, productDetail.getPrice(), getResources().getString(R.string.warrantyLifeTime)));
				        	} else {
				        		builder.setContentDescription(productDetail.getName() + " - " + getResources().getString(R.string.shareDescriptionWithPriceFacebook, productDetail.getPrice(),getResources().getString(R.string.warrantyMonths, productDetail.getWarranty())));
				        	}
				        }
				        facebookShareDialog.show(builder.build());
				    }
				} else {
					// Other apps get the same four-way text as the Facebook branch, built from the
					// plain-text string resources, with the share link appended after a space.
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					if(productDetail.getPrice().length() == 0) {
						if(productDetail.getWarranty().equals("0")) {
							intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.shareDescriptionNoPriceNoWarranty, productDetail.getName()) + " " + getResources().getString(R.string.shareLink));
						} else if(productDetail.getWarranty().equals("1")) {
							intent.putExtra(Intent.EXTRA_TEXT, productDetail.getName() + " - " + getResources().getString(R.string.shareDescriptionNoPrice, 
			        						  getResources().getString(R.string.warrantyMonth, productDetail.getWarranty())) + " " + getResources().getString(R.string.shareLink));
						} else if(productDetail.getWarranty().equals("-1")) {
							intent.putExtra(Intent.EXTRA_TEXT, productDetail.getName() + " - " +getResources().getString(R.string.shareDescriptionNoPrice, getResources().getString(R.string.warrantyLifeTime)) + " " + getResources().getString(R.string.shareLink));
						} else {
							intent.putExtra(Intent.EXTRA_TEXT, productDetail.getName() + " - " +getResources().getString(R.string.shareDescriptionNoPrice, 
	  								  				  getResources().getString(R.string.warrantyMonths, productDetail.getWarranty())) + " " + getResources().getString(R.string.shareLink));
						}
			        } else {
			        	if(productDetail.getWarranty().equals("0")) {
			        		intent.putExtra(Intent.EXTRA_TEXT, productDetail.getName() + " - " +getResources().getString(R.string.shareDescriptionWithPriceNoWarranty, productDetail.getPrice()) + " " + getResources().getString(R.string.shareLink));
			        	} else if(productDetail.getWarranty().equals("1")) {
			        		intent.putExtra(Intent.EXTRA_TEXT, productDetail.getName() + " - " +getResources().getString(R.string.shareDescriptionWithPrice, productDetail.getPrice(),getResources().getString(R.string.warrantyMonth, productDetail.getWarranty())) + " " + getResources().getString(R.string.shareLink));
			        	} else if(productDetail.getWarranty().equals("-1")) {
			        		intent.putExtra(Intent.EXTRA_TEXT, productDetail.getName() + " - " +getResources().getString(R.string.shareDescriptionWithPrice, productDetail.getPrice(), getResources().getString(R.string.warrantyLifeTime)) + " " + getResources().getString(R.string.shareLink));
			        	} else {
			        		intent.putExtra(Intent.EXTRA_TEXT, productDetail.getName() + " - " +getResources().getString(R.string.shareDescriptionWithPrice, productDetail.getPrice(),getResources().getString(R.string.warrantyMonths, productDetail.getWarranty())) + " " + getResources().getString(R.string.shareLink));
			        	}
			        }
					// Naming the exact package and activity sends the intent straight to the
					// picked app, with no system chooser.
					intent.setComponent(new ComponentName(launchable.activityInfo.packageName, launchable.activityInfo.name));
					intent.setPackage(launchable.activityInfo.packageName);
					startActivity(intent);
				}
			}
		});
	}
	
	// Writes the HTML description to a local file and loads it in the web view
	private void loadHtmlDescription() {
		File file = descriptionFile();
		if (file != null) {
			try {
				// If the write fails, the exception message is shown as a toast. The load below
				// still runs, and it uses any older file with the same name if one exists.
				FileOutputStream fos = new FileOutputStream(file);
				OutputStreamWriter osw = new OutputStreamWriter(fos);
				osw.append(productDetail.getDescription());
				osw.close();
				fos.close();
			} catch(Exception e) {
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
		
		// A null file means the name resolved outside the files directory or could not be
		// resolved; in that case only the toast is shown.
		if (file != null && file.exists()) {
			Uri uri = Uri.fromFile(file);
			webView.loadUrl(uri.toString());
		} else {
		    Toast.makeText(getActivity(), getResources().getString(R.string.toastMessageUnableReadHTML), Toast.LENGTH_SHORT).show();
		}
	}
	
	// Returns the description file inside the files dir, or null if the name resolves elsewhere
	private File descriptionFile() {
		// Joins the product id, the code, "html" and the extension; for example, id "42" and code
		// "AB" give "42ABhtml.html".
		String fileName = productDetail.getProductId() + productDetail.getCode() + "html" + ".html";
		try {
			File baseDir = getActivity().getFilesDir().getCanonicalFile();
			File file = new File(baseDir, fileName).getCanonicalFile();
			// Both paths are canonical, so a name containing ".." that ends up outside the files
			// directory fails this prefix test. The trailing separator stops a sibling such as
			// "files2" from matching "files".
			if (file.getPath().startsWith(baseDir.getPath() + File.separator)) {
				return file;
			}
		} catch (IOException e) {
			return null;
		}
		return null;
	}
	
	/**
	 * Fills the name, then the price (the whole price block is hidden when the price is empty),
	 * then the warranty, the image pager and finally the description. Warranty "0" shows the
	 * no-warranty text, "-1" the lifetime text, and any other value shows the number with a month
	 * or months label.
	 */
	private void bindProductInfo() {
		productNameText.setText(productDetail.getName());
		if(productDetail.getPrice().length() > 0){
			usualPriceText.setText(productDetail.getPrice());
			applyPriceMargin(productDetail.getPrice().length());
			priceInfoLayout.setVisibility(View.VISIBLE);
		} else {
			priceInfoLayout.setVisibility(View.GONE);
		}
		
		if(productDetail.getWarranty().equals("0")) {
			warrantyPeriodText.setText(getResources().getString(R.string.productDetailNoWarranty));
			warrantyMonthsTitle.setVisibility(View.GONE);
		} else if(productDetail.getWarranty().equals("1")) {
			warrantyPeriodText.setText(productDetail.getWarranty());
			warrantyMonthsTitle.setVisibility(View.VISIBLE);
			warrantyMonthsTitle.setText(getResources().getString(R.string.productDetailWarrantyMonth));
		} else if(productDetail.getWarranty().equals("-1")) {
			warrantyPeriodText.setText(getResources().getString(R.string.warrantyLifeTime));
			// getDimension returns pixels, so the size is applied in COMPLEX_UNIT_PX.
			warrantyPeriodText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._18sdp));
			warrantyMonthsTitle.setVisibility(View.GONE);
		}else {
			warrantyPeriodText.setText(productDetail.getWarranty());
			warrantyMonthsTitle.setVisibility(View.VISIBLE);
			warrantyMonthsTitle.setText(getResources().getString(R.string.productDetailWarrantyMonths));
		}
		
		// Each bind builds a new adapter from the thumbnail and large photo lists, and the
		// indicator starts again at page 0.
		imagePagerAdapter = new ImagePagerAdapter(productDetail.getPhotoUrls(), productDetail.getLargePhotoUrls());
		cardPager.setAdapter(imagePagerAdapter);
		pageIndicator.setViewPager(cardPager, 0);
		pageIndicator.setPageColor(Color.WHITE);
		pageIndicator.setFillColor(Color.BLACK);
		pageIndicator.setSnap(true);

		loadHtmlDescription();
	}
	
	private void initImageLoader() {
		imageLoader = new ImageLoader(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_product_detail, container, false);
		setHasOptionsMenu(true);
		initViews(view);
		setListeners();
		initImageLoader();
		// The product is read after the views exist, because the permission path may bind it
		// straight away.
		productDetail = (ProductDetail) getArguments().getSerializable("productDetail");
		if(productDetail != null) {
			requestStoragePermissions();
		}
	    return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // This assumes setupShareMenu has already run, because that is where callbackManager is
	    // created. Forwarding the result is what lets share outcomes reach ShareCallback.
	    callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are ignored while AppUtils.isDoubleClick() reports true.
		if(!AppUtils.isDoubleClick()){
			switch(v.getId()){
				case R.id.rlVisitStore:
					Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getActivity().getResources().getString(R.string.whereToBuyURL)));
					getActivity().startActivity(browserIntent);
					break;
			}
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first means only this fragment's share and home items are shown, not items
		// added by the activity.
		menu.clear();
	    inflater.inflate(R.menu.menu_item_share, menu);
	    MenuItem item = menu.findItem(R.id.tbShare);
	    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	        @Override
	        public boolean onMenuItemClick(MenuItem item) {
	        	// Dismissing a dialog that is already showing and then showing it again brings it
	        	// up fresh.
	        	if(shareDialog != null && shareDialog.isShowing())
					shareDialog.dismiss();
	        	if(shareDialog != null)
	        		shareDialog.show();
	            return true;
	        }
	    });
	    
	    item = menu.findItem(R.id.tbHome);
	    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	        @Override
	        public boolean onMenuItemClick(MenuItem item) {
	        	// Home swaps the content for the product list and marks the matching drawer item,
	        	// which also closes the drawer.
	        	NavigationHelper.replaceContent(getActivity(), ProductListFragment.newInstance());
	        	NavigationHelper.checkItemAndCloseDrawer(navigationView, drawerLayout, R.id.navProducts);
	            return true;
	        }
	    });
	    super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both dialogs are dismissed here so they do not outlive the fragment and the activity
		// window they belong to.
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		if(shareDialog != null && shareDialog.isShowing())
			shareDialog.dismiss();
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS:
                // Each needed permission starts out as granted and is then overwritten by the
                // actual results. A permission that was not part of this request, because it was
                // already granted, therefore counts as granted.
                Map<String, Integer> permissionMap = new HashMap<>();
                permissionMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    permissionMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                }

                for (int i = 0; i < permissions.length; i++)
                    permissionMap.put(permissions[i], grantResults[i]);

                // From API 16 onward both write and read storage must be granted; on older
                // versions only write is checked. If either check fails, only a toast appears and
                // the content stays unbound.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    if (permissionMap.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            permissionMap.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        if(openImageOnPermission){
                            openFullImage(pendingImageUrl);
                        } else {
                            refreshContent();
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.toastMessageSomePermissionIsDenied), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (permissionMap.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        if(openImageOnPermission){
                            openFullImage(pendingImageUrl);
                        } else {
                            refreshContent();
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.toastMessageSomePermissionIsDenied), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    /**
     * Keeps the description's link navigation inside the web view behind a progress dialog, except
     * for links that match the host checked below. It dismisses that dialog on errors and when a
     * page finishes.
     */
    private class ProductWebViewClient extends WebViewClient{
		/**
		 * Set when a page fails and cleared before each navigation inside the web view, so
		 * onPageFinished does not dismiss a dialog that the error path has already dismissed.
		 */
		boolean hasError = false;
		
		@TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Pictures and scripts that fail leave the page itself loading, so only the page's own error counts.
            if(request.isForMainFrame())
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }
          
        /**
         * Older-style error callback, and also the target of the main-frame forward above. It
         * shows a toast, records the error and closes the progress dialog.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	Toast.makeText(getActivity(), getResources().getString(R.string.toastMessageCannotLoadPage), Toast.LENGTH_LONG).show();
			hasError = true;
			if(progressDialog.isShowing())
				progressDialog.dismiss();
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
			// Links to the shop's own site open in an external browser
			if(url.contains("www.retailer.example")){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
            } else {
            	// Every other link loads here, behind a dialog that cannot be cancelled;
            	// onPageFinished or an error callback is what closes it.
            	hasError = false;
            	progressDialog.setMessage(getResources().getString(R.string.loadingMessageLoading));
            	progressDialog.setCancelable(false);
            	progressDialog.setCanceledOnTouchOutside(false);
            	progressDialog.show();
            	view.loadUrl(url);
            }
			// Returns true in both branches because the client has already handled the URL itself,
			// either through an external intent or its own loadUrl call.
			return true;
        }
		
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
           // The superclass decides how the certificate error is handled; this override only makes
           // sure the progress dialog is closed.
           super.onReceivedSslError(view, handler, error);
           
           if(progressDialog.isShowing())
        		progressDialog.dismiss();
        }

        @Override
        public void onPageFinished (WebView view, String url){  
        	if(!hasError && progressDialog.isShowing())
        		progressDialog.dismiss();
        }
    }

    /**
     * Pages are thumbnail images from imageUrls. imageTargets holds the large-image URL at the
     * same position, so it needs at least as many entries as imageUrls.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private ArrayList<String> imageUrls;
		private ArrayList<String> imageTargets;

        public ImagePagerAdapter(ArrayList<String> imageUrls, ArrayList<String> imageTargets) {
            this.imageUrls = imageUrls;
			this.imageTargets = imageTargets;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A placeholder is shown until the image loader fills in the thumbnail.
            imageView.setImageResource(R.drawable.ic_loading_refresh);
            imageView.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				if(!AppUtils.isDoubleClick()){
						openImageOnPermission = true;
						// Tapping a page records its large URL and goes through the permission
						// check, which opens the full image once storage access is granted.
						pendingImageUrl = imageTargets.get(position);
						requestStoragePermissions();
					}
    			}
    		});
            
            imageLoader.display(imageUrls.get(position), imageView);
            view.addView(imageView, 0);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        @Override
        public Parcelable saveState() {
            // Returns null, so the pager saves no adapter state; the pages are rebuilt from the
            // URL lists each time.
            return null;
        }
    }
    
    /**
     * Reports share outcomes as toasts. On success it also closes the app-list dialog, since the
     * share is then finished.
     */
    private class ShareCallback implements FacebookCallback<Sharer.Result> {
    	@Override
        public void onSuccess(Sharer.Result result) {
    		if(shareDialog != null && shareDialog.isShowing()){
				shareDialog.dismiss();
			}
        	Toast.makeText(getActivity(), getResources().getString(R.string.toastMessageFacebookShareSuccess), Toast.LENGTH_SHORT).show();
        }
    	
        @Override
        public void onCancel() {
        	Toast.makeText(getActivity(), getResources().getString(R.string.toastMessageFacebookShareCancelled), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(FacebookException error) {
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            error.printStackTrace();
        }
    }
}
