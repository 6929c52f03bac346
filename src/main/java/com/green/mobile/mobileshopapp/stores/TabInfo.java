/*
 * Title and icon resource of one tab, which MainPagerAdapter reads for page titles and indicator
 * icons.
 */
package com.green.mobile.mobileshopapp.stores;

public class TabInfo {

    private String title;
    private int iconRes;

    public TabInfo(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
