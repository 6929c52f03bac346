/*
 * Shows the stores as two tabs, shop and warranty, in a ViewPager with a tab indicator, and lets
 * the user narrow both tabs by state through a filter menu item. onCreateView reads the wrapped
 * list from the arguments and calls setupPager, which builds the pager adapter with an empty
 * keyword and collects the state names the filter dialog offers. Picking a state stores it in
 * filterKeyword and selectedFilterIndex; OK rebuilds the adapter with that keyword and returns to
 * the tab that was showing. The home item switches the content to the product list.
 */
package com.green.mobile.mobileshopapp.stores;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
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
import com.green.mobile.mobileshopapp.utility.NavigationHelper;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class StoresFragment extends Fragment {
    /**
     * Both come from the hosting activity, not from this fragment's layout; the home item uses
     * them to check a drawer entry and close the drawer.
     */
    private DrawerLayout          drawerLayout;
    private NavigationView        navView;

    private ViewPager             pager;
    private MainPagerAdapter      pagerAdapter;
    private TabPageIndicator      tabIndicator;

    /**
     * Set once in onCreateView and passed unchanged to every pager adapter; only the keyword
     * differs between rebuilds.
     */
    private List<ProductInfo> stores	 = null;

    private AlertDialog filterDialog = null;
    /**
     * Filled by setupPager with the "All" label followed by each distinct state; the filter item
     * turns it into the dialog's items.
     */
    private List<String> filterNames = null;
    /**
     * Empty means no state filter; otherwise it holds the text of the picked item.
     */
    private String       filterKeyword = "";
    /**
     * -1 until the user picks an item; afterwards it is the index last picked, kept across dialog
     * openings, even after Cancel.
     */
    private int          selectedFilterIndex = -1;

    /**
     * Wraps the list in a StoreListWrapper so it travels in the arguments Bundle as one
     * Serializable; no keyword is stored here.
     */
    public static StoresFragment newInstance (List<ProductInfo> list){

        StoresFragment fragmentMain = new StoresFragment();
        Bundle bundle = new Bundle();

        StoreListWrapper storesInfo = new StoreListWrapper(list);

        bundle.putSerializable("listStoresInfo", storesInfo);

        fragmentMain.setArguments(bundle);
        return fragmentMain;
    }

    /**
     * Builds a new two-entry list on each call: the shop tab first, then the warranty tab, each
     * with a title string and an icon.
     */
    private List<TabInfo> createTabs() {
        List<TabInfo> tabList = new ArrayList<TabInfo>();
        tabList.add(new TabInfo(getResources().getString(R.string.tabBarTitleShop), R.drawable.perm_group_location));
        tabList.add(new TabInfo(getResources().getString(R.string.tabBarTitleWarranty), R.drawable.perm_group_repair));
        return tabList;
    }

    private void bindViews(View view) {
        // Looked up on the activity, so the activity layout must contain the drawer and navigation
        // view ids.
        drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawerLayout);

        navView = (NavigationView) getActivity().findViewById(R.id.nvViewLeft);

        pager = (ViewPager) view.findViewById(R.id.pager);
        tabIndicator = (TabPageIndicator) view.findViewById(R.id.indicator);
    }

    private void showFilterDialog(String title, final CharSequence[] items) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setIcon(R.drawable.ic_location);
        builder.setCancelable(true);
        // Nothing is pre-checked here; a previous choice is marked after the dialog is shown.
        // Picking an item updates both fields at once, before OK is pressed.
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                selectedFilterIndex = item;

                // The "All" label maps to an empty keyword, the same value setupPager starts with.
                if(items[item].toString().equals(getResources().getString(R.string.rbAll))){
                    filterKeyword = "";
                }
                else{
                    filterKeyword = items[item].toString();
                }
            }
        }).setPositiveButton(getResources().getString(R.string.btnOK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The current tab is saved before setAdapter and restored after it, so rebuilding
                // with the new keyword keeps the user on the same tab.
                int currentPage = pager.getCurrentItem();

                pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), stores, createTabs(), filterKeyword);
                pager.setAdapter(pagerAdapter);

                pager.setCurrentItem(currentPage);
            }
        }).setNegativeButton(getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
            // Cancel does nothing: the pager keeps its adapter, while a choice made during this
            // opening stays in filterKeyword and selectedFilterIndex.
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Without a previous choice the given title is used; otherwise the title is the text of
        // the item chosen before.
        if(selectedFilterIndex == -1) {
            builder.setTitle(title);
            filterDialog = builder.create();
            filterDialog.show();
        }
        else
        {
            builder.setTitle(items[selectedFilterIndex].toString());
            filterDialog = builder.create();
            filterDialog.show();
            // Checked only after show(), once the dialog's list view exists; the stored index must
            // fall within items.
            filterDialog.getListView().setItemChecked(selectedFilterIndex, true);
        }
    }

    /**
     * Prepare the collection of filter names
     */
    private List<String> collectFilterNames(List<ProductInfo> stores){
        // The result always starts with the "All" label, then lists each state once, compared
        // case-insensitively, in order of first appearance. For example, "Perak", "perak", "",
        // "Selangor" gives All, Perak, Selangor.
        List<String> filterNames = new ArrayList<>();
        filterNames.add(getResources().getString(R.string.rbAll));
        List<ProductInfo> stateList = new ArrayList<>();

        for (ProductInfo curStore : stores) {
            // skip entries without a state
            if (curStore.getState().length() == 0) {
                continue;
            }

            // if the state of this store is already in the state list, skip
            boolean found = false;
            // A linear scan over the states kept so far, so the work grows with entries times
            // distinct states.
            for (ProductInfo listed : stateList) {
                if (curStore.getState().equalsIgnoreCase(listed.getState())) {
                    found = true;
                    break;
                }
            }

            // if the current state is not in the state list, then add it now
            if (!found) {
                stateList.add(curStore);
                // Adds the first spelling seen, read from the state field directly.
                filterNames.add(curStore.state);
            }
        }

        return filterNames;
    }

    private void setupPager() {
        // Starts with an empty keyword, so both tabs open unfiltered.
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), stores, createTabs(), "");
        pager.setAdapter(pagerAdapter);
        // The indicator is attached after the adapter is set, so it can read the tabs.
        tabIndicator.setViewPager(pager);
        // Must run before the filter item is tapped, because that click reads filterNames.
        filterNames = collectFilterNames(stores);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Clears items already in the menu before inflating, so only this fragment's filter and
        // home items appear.
        menu.clear();
        inflater.inflate(R.menu.menu_item_filter, menu);

        MenuItem filter = menu.findItem(R.id.tbFilter);
        filter.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                // Converts the names to a CharSequence array each time the dialog opens.
                showFilterDialog(getResources().getString(R.string.selectState), filterNames.toArray(new CharSequence[filterNames.size()]));
                return true;
            }
        });

        MenuItem home = menu.findItem(R.id.tbHome);
        home.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                // Marks the products entry in the navigation view and closes the drawer before the
                // content is replaced.
                NavigationHelper.checkItemAndCloseDrawer(navView, drawerLayout, R.id.navProducts);

                ProductListFragment mainFragment	= ProductListFragment.newInstance();
                NavigationHelper.replaceContent(getActivity(), mainFragment);

                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_view_stores, container, false);
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

        bindViews(view);

        StoreListWrapper storesInfo = (StoreListWrapper) getArguments().getSerializable("listStoresInfo");
        // Without a wrapper in the arguments, setupPager is skipped: the pager gets no adapter and
        // filterNames stays null.
        if (storesInfo != null){
            stores	= storesInfo.getStores();

            // A wrapper holding a null list yields an empty list, so setupPager can iterate it.
            if (stores == null){
                stores = new ArrayList<>();
            }

            setupPager();
        }

        return view;
    }
}
