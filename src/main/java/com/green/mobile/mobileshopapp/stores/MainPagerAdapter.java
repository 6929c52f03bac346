package com.green.mobile.mobileshopapp.stores;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;
import java.util.Locale;

/**
 * Tabs of the stores screen: shops, then warranty centres, both filtered by the keyword. The pages
 * are state pages, so a new adapter with another keyword always builds new pages instead of
 * taking back the ones an earlier adapter left in the fragment manager.
 */
public class MainPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

    private List<ProductInfo> stores = null;
    private List<TabInfo> tabs = null;
    private String keyword = "";

    public MainPagerAdapter(FragmentManager fm, List<ProductInfo> stores, List<TabInfo> tabs, String keyword) {
        super(fm);
        this.stores = stores;
        this.tabs = tabs;
        this.keyword = keyword;
    }

    @Override
    public int getIconResId(int position) {
        return tabs.get(position).getIconRes();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return AuthorizedStoresFragment.newInstance(stores, keyword);
        } else if (position == 1) {
            return WarrantyCentreFragment.newInstance(stores, keyword);
        }

        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position % tabs.size()).getTitle().toUpperCase(Locale.US);
    }
}
