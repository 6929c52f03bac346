package com.green.mobile.mobileshopapp.utility;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.green.mobile.mobileshopapp.R;

public class NavigationHelper {

    /**
     * Shows the fragment as the main content. The back stack is emptied first, so Back on the new
     * screen goes to ActMain's exit handling.
     */
    public static void replaceContent(FragmentActivity activity, Fragment fragment) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.flContent, fragment).commit();
    }

    public static void checkItemAndCloseDrawer(NavigationView navigationView, DrawerLayout drawerLayout, int itemId) {
        navigationView.setCheckedItem(itemId);
        drawerLayout.closeDrawer(GravityCompat.START);
    }
}
