/*
 * Shows one news article. It reads the article id from its arguments and asks ApiClient for the
 * article. It then writes the returned HTML content to a file in app storage and loads that file
 * into a WebView under the title and date. Replies arrive in onResult, which tells the article
 * reply from the news-list reply by the request code, the ordinal of a NewsEndpoint constant. The
 * back key and the toolbar back item either pop the fragment back stack or, when it is empty,
 * fetch the news list and swap in a NewsListFragment. One ProgressDialog is shared by the WebView
 * client and onDestroy.
 */
package com.green.mobile.mobileshopapp.news;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.api.ApiClient;
import com.green.mobile.mobileshopapp.main.ProductListFragment;
import com.green.mobile.mobileshopapp.utility.AppUtils;
import com.green.mobile.mobileshopapp.utility.NavigationHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailFragment extends Fragment implements ApiClient.ResponseListener {
    
    private TextView titleView;
    private TextView dateView;
    private WebView webView;
    private String newsId = "";
    private ProgressDialog progressDialog = null;
    private ApiClient apiClient;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    /**
     * Each constant pairs a relative API path with a request code. The ordinal (0 for NEWSDETAIL,
     * 1 for NEWSLIST) is sent with each fetch and compared again in onResult.
     */
    private enum NewsEndpoint {
        NEWSDETAIL("news/view/"),
        NEWSLIST("news/list");

        private String path;

        NewsEndpoint(String path) {
            this.path = path;
        }

        String getPath() {
            return path;
        }
    }

    /**
     * The id travels in the arguments Bundle under "newsId", which onCreateView reads back with an
     * empty-string default.
     */
    public static NewsDetailFragment newInstance(String sNewsID) {
        NewsDetailFragment nNewsDetailFragment = new NewsDetailFragment();

        Bundle bNewsDetailBundle = new Bundle();
        bNewsDetailBundle.putString("newsId", sNewsID);
        nNewsDetailFragment.setArguments(bNewsDetailBundle);

        return nNewsDetailFragment;
    }

    private class NewsWebViewClient extends WebViewClient {

        /**
         * This flag is set by onReceivedError and cleared when a link starts loading. While it is
         * set, onPageFinished leaves the dialog alone.
         */
        boolean bError = false;

        @Override
        public void onPageFinished(WebView view, String url) {
            // progressDialog is created in bindViews before this client is attached, so it exists
            // whenever these callbacks run.
            if (!bError) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
        /**
         * On API 23 and later this variant is called. Main-frame errors are forwarded to the older
         * overload, so both paths show the same toast and close the dialog.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Pictures and scripts that fail leave the page itself loading, so only the page's own error counts.
            if (request.isForMainFrame()) {
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        }

        /**
         * Shows a toast, marks the load as failed and closes the dialog if it is open.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.toastMessageCannotLoadPage),
                    Toast.LENGTH_LONG).show();
            bError = true;
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The superclass's default handling cancels the load, and the dialog is then closed.
            super.onReceivedSslError(view, handler, error);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        /**
         * Called when a link inside the page is followed, not for the loadUrl call in
         * showNewsDetail. It shows a dialog that cannot be cancelled and returns false so the
         * WebView loads the URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            bError = false;
            progressDialog.setMessage(getResources().getString(R.string.loadingMessageLoading));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            return false;
        }
    }

    /**
     * The article path is NEWSDETAIL's path with the id appended; for example, id "42" gives
     * "news/view/42". The remaining arguments are the loading message and two flags whose meaning
     * ApiClient defines.
     */
    private void loadNewsDetail() {
        apiClient.fetch(NewsEndpoint.NEWSDETAIL.getPath() + newsId, NewsEndpoint.NEWSDETAIL.ordinal(),
                getResources().getString(R.string.loadingMessageLoading), true, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void bindViews(View view) {
        // The drawer and navigation view are looked up in the hosting activity's layout, not in
        // this fragment's view.
        drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawerLayout);
        navigationView = (NavigationView) getActivity().findViewById(R.id.nvViewLeft);

        progressDialog = new ProgressDialog(getActivity());
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        dateView = (TextView) view.findViewById(R.id.tvDate);
        webView = (WebView) view.findViewById(R.id.wvNews);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new NewsWebViewClient());

        // Clears the WebView cache, disk files included, each time the views are bound.
        webView.clearCache(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadsImagesAutomatically(true);
        // File access is needed because the article is loaded from a file URI in app storage. On
        // API 16 and later, scripts in file URLs are kept from reaching other files or origins.
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        // The root view must be focusable and focused to receive key events through the listener
        // below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the back key is handled, and presses flagged by
                // AppUtils.isDoubleClick are skipped. Returning false lets other handlers see the
                // event.
                if ((event.getAction() != KeyEvent.ACTION_UP) || (keyCode != KeyEvent.KEYCODE_BACK) || AppUtils.isDoubleClick()) {
                    return false;
                }
                // An empty back stack means there is nothing to pop back to. In that case the list
                // is fetched and rebuilt through onResult; otherwise popping reveals the list
                // fragment underneath.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    apiClient.fetch(NewsEndpoint.NEWSLIST.getPath(), NewsEndpoint.NEWSLIST.ordinal(),
                            getResources().getString(R.string.loadingMessageLoading), true, false);
                } else {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                return true;
            }
        });
    }
    
    /**
     * Missing keys become empty strings. A JSONException part-way through only logs it, and fields
     * already set are kept.
     */
    private void showNewsDetail(JSONObject jNews) {
        NewsDetail newsDetail = new NewsDetail();
        try {
            newsDetail.setContent(jNews.has("content") ? jNews.getString("content") : "");
            newsDetail.setDate(jNews.has("post_date") ? jNews.getString("post_date") : "");
            newsDetail.setId(jNews.has("id") ? jNews.getString("id") : "");
            newsDetail.setTitle(jNews.has("title") ? jNews.getString("title") : "");
        } catch (JSONException je) {
            je.printStackTrace();
        }
        
        titleView.setText(newsDetail.getTitle());
        dateView.setText(AppUtils.formatDate(newsDetail.getDate()));
        //web html content here            
        try {
            // The file name is the id followed by "html.html"; for example, id "42" writes
            // "42html.html" in the files directory, replacing any earlier copy of that article.
            File newsHTMLFile = new File(getActivity().getFilesDir(), (newsId + "html.html"));

            FileOutputStream outputStream = new FileOutputStream(newsHTMLFile);
            OutputStreamWriter outputWriter = new OutputStreamWriter(outputStream);
            outputWriter.append(newsDetail.getContent());
            outputWriter.close();
            outputStream.close();
        } catch (Exception e) {
            // Any write failure shows the exception message as a toast. The code below still
            // checks for the file, which can exist from an earlier visit.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // The file is looked up again and loaded by its file URI so the WebView renders the saved
        // HTML.
        File newsHTMLFile = new File(getActivity().getFilesDir(), (newsId + "html.html"));
        if (newsHTMLFile.exists()) {
            Uri fileUri = Uri.fromFile(newsHTMLFile);
            webView.loadUrl(fileUri.toString());

        } else {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.toastMessageUnableReadHTML), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The fragment is its own listener, so every fetch reply comes back through onResult.
     */
    private void initApiClient() {
        apiClient = new ApiClient(this.getActivity());
        apiClient.setListener(this);
    }

    @Override
    public void onResult(Activity activity, JSONObject response, int code) {
        // The detail reply must hold a "news" object; a missing one is only logged, and the screen
        // stays blank.
        if (code == NewsEndpoint.NEWSDETAIL.ordinal()) {
            // show web view news detail
            try {
                JSONObject jNews = response.getJSONObject("news");
                showNewsDetail(jNews);
            } catch (JSONException je) {
                je.printStackTrace();
            }
        } else if(code == NewsEndpoint.NEWSLIST.ordinal()) {
            //show news list
            List<NewsItem> newsList = new ArrayList<>();
            try {
                JSONArray newsArray = response.getJSONArray("newsArr");
                NewsItem newsItem;
                JSONObject news;
                // Missing fields in each entry default to empty strings. The constructor takes id,
                // date, title and cover photo, in that order.
                for (int i = 0; i < newsArray.length(); ++i) {
                    news = newsArray.getJSONObject(i);
                    String sNewsId = news.has("id") ? news.getString("id") : "";
                    String sNewsTitle = news.has("title") ? news.getString("title") : "";
                    String sNewsDate = news.has("post_date") ? news.getString("post_date") : "";
                    String sNewsCoverPhoto = news.has("cover_photo") ? news.getString("cover_photo") : "";

                    newsItem = new NewsItem(
                            sNewsId,
                            sNewsDate,
                            sNewsTitle,
                            sNewsCoverPhoto);

                    newsList.add(newsItem);
                }

                // Runs only after every entry parsed. A JSONException anywhere skips the switch,
                // and the current screen stays as it is.
                NavigationHelper.replaceContent(getActivity(), NewsListFragment.newInstance(newsList));
                NavigationHelper.checkItemAndCloseDrawer(navigationView, drawerLayout, R.id.navNews);
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }
    
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // The menu is cleared before inflating so items from a previous fragment do not pile up.
        // The back item repeats the back-key choice, without the double-click filter.
        menu.clear();
        inflater.inflate(R.menu.menu_item_back, menu);
        MenuItem menuItem = menu.findItem(R.id.tbBack);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    apiClient.fetch(NewsEndpoint.NEWSLIST.getPath(), NewsEndpoint.NEWSLIST.ordinal(),
                            getResources().getString(R.string.loadingMessageLoading), true, false);
                } else {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                return true;
            }
        });

        menuItem = menu.findItem(R.id.tbHome);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Home swaps in the product list and checks the Products item in the drawer.
                NavigationHelper.replaceContent(getActivity(), ProductListFragment.newInstance());
                NavigationHelper.checkItemAndCloseDrawer(navigationView, drawerLayout, R.id.navProducts);
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_news_detail, container, false);
        // The API client and the views must exist before loadNewsDetail runs, because replies
        // write into titleView and webView and use the dialog created in bindViews.
        setHasOptionsMenu(true);
        initApiClient();
        bindViews(view);
        AppUtils.resetBadgeCount(getActivity());
        // An empty id skips the request, which leaves the title, date and page blank.
        newsId = getArguments().getString("newsId", "");
        if(newsId.length() > 0) {
            loadNewsDetail();
        }
        
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreateView never ran; an open dialog is closed
        // here together with the fragment.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
