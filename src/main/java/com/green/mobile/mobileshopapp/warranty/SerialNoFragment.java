/*
 * Shows the serial-number picture for a product chosen from a spinner and opens the full-screen
 * image viewer when the picture is tapped. newInstance packs the product list and the starting
 * index into the arguments, and onCreateView unpacks them before wiring the spinner. The selection
 * listener updates the shared selectedPosition and loads that product's serial-number URL. A tap
 * runs the storage-permission check, and either that check or onRequestPermissionsResult opens
 * ActTouchImageView once the permissions are held.
 */
package com.green.mobile.mobileshopapp.warranty;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.enlargepicture.ActTouchImageView;
import com.green.mobile.mobileshopapp.image.ImageLoader;
import com.green.mobile.mobileshopapp.main.ProductListFragment;
import com.green.mobile.mobileshopapp.utility.AppUtils;
import com.green.mobile.mobileshopapp.utility.DialogUtils;
import com.green.mobile.mobileshopapp.utility.NavigationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class SerialNoFragment extends Fragment
{
	private DrawerLayout drawerLayout;
	private NavigationView navigationView;
	private Spinner productSpinner;
	private ImageView serialNoImage;
	private ProgressBar progressBar;
	private ImageLoader imageLoader;

	/**
	 * Stays null when the arguments hold no list holder; setupSpinner then never runs, so nothing
	 * that indexes into this list is attached.
	 */
	private List<Product> products = null;
	private ProductSpinnerAdapter adapter = null;
	/**
	 * Shared by the selection listener and startImageViewer; seeded from the "productPosition"
	 * argument, default 0.
	 */
	private int selectedPosition = 0;
	/**
	 * A final field with a constant initializer, so it can serve as the switch case label in
	 * onRequestPermissionsResult.
	 */
	private final int permissionRequestCode = 8888;


	/**
	 * The keys "productList" and "productPosition" must match the ones read back in onCreateView.
	 */
	public static SerialNoFragment newInstance(List<Product> products, int selectedPosition)
	{
		SerialNoFragment fragment = new SerialNoFragment();

		Bundle arguments = new Bundle();
		ProductListHolder productList = new ProductListHolder(products);
		arguments.putSerializable("productList", productList);
		arguments.putInt("productPosition", selectedPosition);
		fragment.setArguments(arguments);

		return fragment;
	}

	/**
	 * Sends the selected product's image URL, not its serial-number URL, under the "imageURL" key
	 * that ActTouchImageView reads.
	 */
	private void startImageViewer()
	{
		Bundle bundle = new Bundle();
		Intent intent = new Intent(getActivity(), ActTouchImageView.class);
		bundle.putString("imageURL", products.get(selectedPosition).getImageUrl());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void bindViews(View view)
	{
		// These two are looked up in the host activity's layout, not in this fragment's view.
		drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawerLayout);
		navigationView = (NavigationView) getActivity().findViewById(R.id.nvViewLeft);
		productSpinner = (Spinner) view.findViewById(R.id.spinner_ProductModel);
		serialNoImage = (ImageView) view.findViewById(R.id.ivSerialNo);
		progressBar = (ProgressBar) view.findViewById(R.id.pbLoading);
	}

	/**
	 * Returns true when the permission is already granted. Otherwise it adds the permission to the
	 * list and returns the rationale result, and callers turn a false into a name shown in the
	 * confirm dialog.
	 */
	private boolean collectUngrantedPermission(List<String> ungrantedPermissions, String permission)
	{
		if (ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED)
		{
			return true;
		}
		else
		{
			ungrantedPermissions.add(permission);

			// Report false when no rationale should be shown for this permission.
			if (!shouldShowRequestPermissionRationale(permission))
			{
				return false;
			}

			return true;
		}
	}

	private void requestStoragePermissions()
	{
		// Holds display names only for permissions whose check returned false; a non-empty list
		// makes the dialog appear.
		List<String> ungrantedPermissionsName = new ArrayList<>();
		// Final because the dialog listener reads it after this method has returned.
		final List<String> ungrantedPermissions = new ArrayList<>();

		// Collect permission issues.
		if (!collectUngrantedPermission(ungrantedPermissions, WRITE_EXTERNAL_STORAGE))
		{
			ungrantedPermissionsName.add("Write Storage");
		}

		if (!collectUngrantedPermission(ungrantedPermissions, READ_EXTERNAL_STORAGE))
		{
			ungrantedPermissionsName.add("Read Storage");
		}

		// If permissions are missing, request them, asking the user first when needed.
		if (ungrantedPermissions.size() > 0)
		{
			// Show explanation to the user *asynchronously*
			if (ungrantedPermissionsName.size() > 0)
			{
				String permissionQuestion = "";

				// The format string takes the first name and later names are appended. With both
				// names, the message for "Write Storage" is followed by ", Read Storage".
				permissionQuestion = getResources().getString(R.string.dialogMessageGrantAccessPermissions, ungrantedPermissionsName.get(0));

				for (int count = 1; count < ungrantedPermissionsName.size(); count++)
				{
					permissionQuestion += ", " + ungrantedPermissionsName.get(count);
				}

				DialogUtils.showConfirmDialog(getActivity(), permissionQuestion, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The request goes out only from this listener, not when the dialog is
						// shown.
						requestPermissions(ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]), permissionRequestCode);
					}
				});
			}
			else
			{
				// Every missing permission returned true from the rationale check, so the request
				// is sent without a dialog.
				requestPermissions(ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]), permissionRequestCode);
			}
		}
		else
		{
			// Both permissions are already granted, so the viewer opens at once.
			startImageViewer();
		}
	}

	private void initImageLoader()
	{
		imageLoader = new ImageLoader(getActivity());
	}
	

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		// Read Write External Storage
		switch (requestCode)
		{
			case permissionRequestCode:
				// If request is cancelled, the result arrays are empty.
				HashMap<String, Integer> grantPermissionResults = new HashMap<>();

				// Defaults to granted so that a permission left out of the request keeps a granted
				// entry. For example, if only READ was requested, WRITE was already held and stays
				// granted. With empty result arrays these defaults decide the outcome.
				grantPermissionResults.put(WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					grantPermissionResults.put(READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
				}

				// Real results overwrite the defaults; grantResults[i] belongs to permissions[i].
				for (int i = 0; i < permissions.length; i++)
				{
					grantPermissionResults.put(permissions[i], grantResults[i]);
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					// Both keys were put above, so get returns non-null values before unboxing.
					// From Jelly Bean on, both must be granted; below it only WRITE is checked.
					if (grantPermissionResults.get(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
							grantPermissionResults.get(READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
					{
						// Permission is granted.
						startImageViewer();
					}
					else
					{
						Toast.makeText(getActivity(), getResources().getString(R.string.toastMessageSomePermissionIsDenied),
								Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					if (grantPermissionResults.get(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
					{
						// Permission is granted.
						startImageViewer();
					}
					else
					{
						Toast.makeText(getActivity(), getResources().getString(R.string.toastMessageSomePermissionIsDenied),
								Toast.LENGTH_SHORT).show();
					}
				}

				break;
			default:
				// Ignore all other requests.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}


	private void setupSpinner()
	{
		// Both ProductSpinnerAdapter and the listener index into the same products list.
		adapter = new ProductSpinnerAdapter(getActivity(), products);

		productSpinner.setAdapter(adapter);
		productSpinner.setOnItemSelectedListener(new ProductSelectionListener());
		// No other code loads the serial image, so the first picture comes from the listener
		// reacting to this selection.
		productSpinner.setSelection(selectedPosition);

		serialNoImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only taps for which AppUtils.isDoubleClick returns false start the permission
				// check.
				if (!AppUtils.isDoubleClick())
				{
					requestStoragePermissions();
				}
			}
		});
	}

	private class ProductSelectionListener implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// Stored first because startImageViewer later reads it to pick the product.
			selectedPosition = position;

			imageLoader.displayWithProgress(products.get(selectedPosition).getSerialNoUrl(), serialNoImage, progressBar);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
			// Do nothing
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Removes any items already in the menu before this fragment's own back and home items are
		// added.
		menu.clear();

		inflater.inflate(R.menu.menu_item_back, menu);

		menu.findItem(R.id.tbBack).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				// Back pops the fragment back stack and returns to the previous content.
				getActivity().getSupportFragmentManager().popBackStack();

				return true;
			}
		});

		menu.findItem(R.id.tbHome).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				// Home checks the products entry, closes the drawer and replaces the content with
				// a new product list.
				NavigationHelper.checkItemAndCloseDrawer(navigationView, drawerLayout, R.id.navProducts);
				NavigationHelper.replaceContent(getActivity(), ProductListFragment.newInstance());
				return true;
			}
		});

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.frag_serial_no, container, false);

		// Without this call, onCreateOptionsMenu would not run for this fragment.
		setHasOptionsMenu(true);

		// Must run before setupSpinner, which uses productSpinner and serialNoImage.
		bindViews(view);

		ProductListHolder productListHolder = (ProductListHolder) getArguments().getSerializable("productList");

		if (productListHolder != null)
		{
			products = productListHolder.getProducts();

			// A holder with a null list becomes an empty list so the adapter and listener get a
			// non-null list.
			if (products == null)
			{
				products = new ArrayList<>();
			}

			// Must be set before setupSpinner, which passes it to setSelection.
			selectedPosition = getArguments().getInt("productPosition", 0);

			initImageLoader();
			setupSpinner();
		}

		return view;
	}
}
