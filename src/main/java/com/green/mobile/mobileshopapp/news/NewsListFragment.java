/*
 * Shows a list of news items handed in through its arguments inside a NewsListHolder, with
 * NewsAdapter building the rows. Tapping an item adds a NewsDetailFragment on top of this one and
 * records the change on the back stack, so going back returns here. A to-top button appears once
 * the first row has scrolled out of view and smoothly scrolls back to it. The toolbar home item
 * swaps in the product list.
 */
package com.green.mobile.mobileshopapp.news;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.main.ProductListFragment;
import com.green.mobile.mobileshopapp.utility.AppUtils;
import com.green.mobile.mobileshopapp.utility.NavigationHelper;

import java.util.ArrayList;
import java.util.List;

public class NewsListFragment extends Fragment implements View.OnClickListener {
    
    private ListView newsListView;
    private NewsAdapter newsAdapter;
    private Button toTopButton;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private List<NewsItem> newsList = null;
    
    public NewsListFragment() {
        
    }
    
    /**
     * The list is stored as one Serializable value under "listNewsInfo", which onCreateView reads
     * back.
     */
    public static NewsListFragment newInstance(List<NewsItem> list) {
        NewsListFragment nNewsFragment = new NewsListFragment();
        
        Bundle bNewsBundle = new Bundle();
        bNewsBundle.putSerializable("listNewsInfo",new NewsListHolder(list));
        nNewsFragment.setArguments(bNewsBundle);

        return nNewsFragment;
    }

    private void bindListeners() {
        toTopButton.setOnClickListener(this);
    }

    /**
     * The drawer and navigation view are found in the activity's layout; the list and the button
     * are found in this fragment's view.
     */
    private void bindViews(View view) {
        drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawerLayout);
        navigationView = (NavigationView) getActivity().findViewById(R.id.nvViewLeft);
        newsListView = (ListView) view.findViewById(R.id.lvNews);
        toTopButton = (Button) view.findViewById(R.id.btnToTopList);
    }

    /**
     * Requires newsList to be non-null and the views to be bound, which onCreateView ensures
     * before calling this.
     */
    private void setupNewsList() {
        
        newsAdapter = new NewsAdapter(getActivity(), newsList);
        newsAdapter.setItemClickListener(new NewsAdapter.OnNewsClickListener() {
            @Override
            public void onNewsClick(int position) {
                // add plus addToBackStack keeps this list beneath the detail. Back then pops the
                // detail, and NewsDetailFragment counts back-stack entries to choose between
                // popping and refetching.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.flContent, NewsDetailFragment.newInstance(newsList.get(position).getId()))
                        .addToBackStack(null)
                        .commit();
            }
        });
        newsListView.setAdapter(newsAdapter);
        newsListView.setScrollingCacheEnabled(false);
        newsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem is 0 while the top row is at least partly in view, so the
                // button is hidden. If scrolling leaves row 3 first, the button is shown.
                if (firstVisibleItem == 0) {
                    toTopButton.setVisibility(View.GONE);
                } else {
                    toTopButton.setVisibility(View.VISIBLE);
                }
            }
        });
    } 
    
    @Override
    public void onClick(View v) {
        // Only the to-top button registers this fragment as its click listener; any other id falls
        // to the default branch and is ignored.
        switch (v.getId()) {
            case R.id.btnToTopList:
                newsListView.smoothScrollToPosition(0);
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // The menu is cleared and replaced with the default menu; its home item replaces the
        // content with the product list and checks the Products drawer item.
        menu.clear();
        inflater.inflate(R.menu.menu_item_default, menu);

        MenuItem menuItem = menu.findItem(R.id.tbHome);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                NavigationHelper.replaceContent(getActivity(), ProductListFragment.newInstance());
                NavigationHelper.checkItemAndCloseDrawer(navigationView, drawerLayout, R.id.navProducts);
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_news, container, false);
        setHasOptionsMenu(true);
        bindViews(view);
        AppUtils.resetBadgeCount(getActivity());
        // Without a holder, the list stays null and no adapter is set, so the screen shows an
        // empty list. A holder whose list is null gets an empty list instead.
        NewsListHolder holder = (NewsListHolder) getArguments().getSerializable("listNewsInfo");

        if (holder != null) {
            newsList = holder.getItems();
            if (newsList == null) {
                newsList = new ArrayList<>();
            }
            // Listeners and the adapter are bound only when list data was passed in.
            bindListeners();
            setupNewsList();
        }

        return view;
    }
}
