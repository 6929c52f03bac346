/*
 * Hosts the shop-info screen as two tabs, about and warranty, in a ViewPager with an icon tab
 * indicator. newInstance stores a CompanyInfo in the arguments, and onCreateView reads it back and
 * builds the pager only when it is present. The toolbar menu is replaced with a default one whose
 * home item marks the products entry in the activity's navigation drawer and swaps the content to
 * the product list.
 */
package com.green.mobile.mobileshopapp.shopinfo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.main.ProductListFragment;
import com.green.mobile.mobileshopapp.stores.TabInfo;
import com.green.mobile.mobileshopapp.utility.NavigationHelper;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ShopInfoFragment extends Fragment {
    /**
     * The drawer and the navigation view belong to the host activity's layout, so bindViews looks
     * them up through getActivity rather than in this fragment's view.
     */
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;

    private FragmentPagerAdapter pagerAdapter;

    /**
     * Created in bindViews; onDestroy closes it if it is still showing.
     */
    private ProgressDialog progressDialog = null;

    private CompanyInfo companyInfo = null;


    public ShopInfoFragment() {

    }

    public static ShopInfoFragment newInstance(CompanyInfo companyInfo) {
        ShopInfoFragment fragment = new ShopInfoFragment();

        Bundle args = new Bundle();
        args.putSerializable("companyInfo", companyInfo);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The tab order here must match ShopPagerAdapter.getItem: position 0 is the about page and
     * position 1 is the warranty page.
     */
    private List<TabInfo> createTabs() {
        List<TabInfo> tabs = new ArrayList<>();
        tabs.add(new TabInfo(getResources().getString(R.string.tabBarTitleShop), R.drawable.perm_group_about));
        tabs.add(new TabInfo(getResources().getString(R.string.tabBarTitleWarranty), R.drawable.perm_group_warranty_information));

        return tabs;
    }

    private void bindViews(View view) {
        drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawerLayout);
        navigationView = (NavigationView) getActivity().findViewById(R.id.nvViewLeft);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        tabIndicator = (TabPageIndicator) view.findViewById(R.id.indicator);

        progressDialog = new ProgressDialog(getActivity());
    }

    private void setupPager() {
        // The child fragment manager makes the tab fragments nested children of this fragment, so
        // they live and die with it.
        pagerAdapter = new ShopPagerAdapter(getChildFragmentManager(), companyInfo, createTabs());
        viewPager.setAdapter(pagerAdapter);
        // The indicator is attached after the adapter is set, so it reads the titles and icons
        // from that adapter.
        tabIndicator.setViewPager(viewPager);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items added by the activity or by earlier fragments, so only the
        // default menu remains.
        menu.clear();
        inflater.inflate(R.menu.menu_item_default, menu);

        MenuItem miHome = menu.findItem(R.id.tbHome);
        miHome.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Checks the products item and closes the drawer before the content is replaced
                // with a new product list.
                NavigationHelper.checkItemAndCloseDrawer(navigationView, drawerLayout, R.id.navProducts);
                NavigationHelper.replaceContent(getActivity(), ProductListFragment.newInstance());

                // Returning true consumes the click so it is not passed on to
                // onOptionsItemSelected.
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_about_shop, container, false);

        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);

        bindViews(view);

        this.companyInfo = (CompanyInfo) getArguments().getSerializable("companyInfo");

        if (companyInfo != null) {
            setupPager();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
