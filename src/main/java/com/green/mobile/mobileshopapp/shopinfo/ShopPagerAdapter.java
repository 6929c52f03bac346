package com.green.mobile.mobileshopapp.shopinfo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.green.mobile.mobileshopapp.stores.TabInfo;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;
import java.util.Locale;

/**
 * Maps pager positions to pages: the tab count and the icon and title for each position come from
 * the tabs list, and position 0 gives an AboutUsFragment, position 1 a WarrantyFragment, and any
 * other position null. Both pages receive the same CompanyInfo.
 */
public class ShopPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

    private CompanyInfo companyInfo = null;
    private List<TabInfo> tabs = null;

    public ShopPagerAdapter(FragmentManager fm, CompanyInfo companyInfo, List<TabInfo> tabs) {
        super(fm);
        setCompanyInfo(companyInfo);
        setTabs(tabs);
    }

    @Override
    public int getIconResId(int position) {
        return tabs.get(position).getIconRes();
    }

    public void setCompanyInfo(CompanyInfo companyInfo) {
        this.companyInfo = companyInfo;
    }

    public void setTabs(List<TabInfo> tabs) {
        this.tabs = tabs;
    }

    /**
     * With the two tabs from ShopInfoFragment.createTabs this returns 2, so getItem is asked only
     * for positions 0 and 1.
     */
    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return AboutUsFragment.newInstance(companyInfo);
        } else if (position == 1) {
            return WarrantyFragment.newInstance(companyInfo);
        }

        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps an out-of-range position inside the list; with 2 tabs, position 3 gives
        // 3 % 2 = 1. Locale.US makes the upper-casing the same on every device locale.
        return tabs.get(position % tabs.size()).getTitle().toUpperCase(Locale.US);
    }
}
