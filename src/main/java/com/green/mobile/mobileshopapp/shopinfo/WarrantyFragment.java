/*
 * Shows the company's warranty information and warranty coverage HTML in two WebViews on one page.
 * newInstance stores a CompanyInfo in the arguments, and onCreateView binds both views and, when
 * the info is present, calls loadContent. loadContent configures each view with its own
 * WarrantyWebClient, writes each HTML string to its own file in app storage and loads that file by
 * URL. Each client shows a blocking progress dialog when a link in its page is followed and
 * dismisses it on finish, on a main-frame error or on an SSL error.
 */
package com.green.mobile.mobileshopapp.shopinfo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.green.mobile.mobileshopapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class WarrantyFragment extends Fragment {
    private WebView warrantyInfoView;
    private WebView warrantyCoverageView;

    /**
     * Read from the arguments in onCreateView; when it is null neither view is configured or
     * loaded.
     */
    private CompanyInfo companyInfo = null;

    /**
     * The arguments bundle lets the framework restore the same info when it re-creates the
     * fragment through the no-argument constructor.
     */
    public static WarrantyFragment newInstance(CompanyInfo companyInfo) {
        WarrantyFragment fragment = new WarrantyFragment();

        Bundle args = new Bundle();
        args.putSerializable("companyInfo", companyInfo);
        fragment.setArguments(args);

        return fragment;
    }

    private void loadContent() {
        // Both views are configured before either load, and each gets a separate client, dialog
        // and failure flag.
        configureWebView(warrantyInfoView);
        configureWebView(warrantyCoverageView);
        // The two file names differ, giving "warrantyInfohtml.html" and
        // "warrantyCoveragehtml.html", so the second write does not overwrite the first.
        saveHtmlAndLoad(warrantyInfoView, this.companyInfo.getWarrantyInfo(), "warrantyInfo");
        saveHtmlAndLoad(warrantyCoverageView, this.companyInfo.getWarrantyCoverage(), "warrantyCoverage");
    }

    private void bindViews(View view) {
        warrantyInfoView = (WebView) view.findViewById(R.id.wvWarrantyInfo);
        warrantyCoverageView = (WebView) view.findViewById(R.id.wvWarrantyCoverage);
    }

    /**
     * JavaScript and file access are enabled, the latter so the file URL from saveHtmlAndLoad can
     * open; pinch zoom works while the zoom buttons stay hidden.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webView) {
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WarrantyWebClient());
        // True also removes cached disk files, not only the in-memory cache.
        webView.clearCache(true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);
    }

    /**
     * Writes the HTML under fileName plus "html.html" in the files directory, replacing any
     * earlier copy, then loads it into the given view.
     */
    private void saveHtmlAndLoad(WebView webView, String html, String fileName) {
        try {
            // Save the html to a file
            File htmlFile = new File(getActivity().getFilesDir(), fileName + "html.html");
            FileOutputStream outputStream = new FileOutputStream(htmlFile);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
            outputStreamWriter.append(html);
            // Closing the writer before the stream flushes its buffered text into the file.
            outputStreamWriter.close();
            outputStream.close();
        } catch (Exception ex) {
            // error saving... etc
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // Create a url with the saved html and load
        File htmlFile = new File(getActivity().getFilesDir(), fileName + "html.html");
        // This runs even after a failed write, so a file left by an earlier write would still
        // load; the toast appears only when no file exists.
        if (htmlFile.exists()) {
            webView.loadUrl(Uri.fromFile(htmlFile).toString());
        } else {
            // Handle when the file does not exist
            Toast.makeText(getActivity(), getResources().getString(R.string.toastMessageUnableReadHTML), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here because the container adds it.
        View view = inflater.inflate(R.layout.frag_warranty_info, container, false);

        bindViews(view);

        this.companyInfo = (CompanyInfo) getArguments().getSerializable("companyInfo");

        if (companyInfo != null) {
            loadContent();
        }

        return view;
    }

    /**
     * An inner class, so its callbacks reach the fragment's activity and resources.
     */
    private class WarrantyWebClient extends WebViewClient {

        /**
         * Created with the activity attached when configureWebView builds the client.
         */
        ProgressDialog progressDialog = new ProgressDialog(getActivity());

        /**
         * Lets onPageFinished skip its work after an error has already closed the dialog.
         */
        boolean loadFailed = false;

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!loadFailed) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Long toast, failure flag, then the dialog is closed if it is showing.
            Toast.makeText(getActivity(), getResources().getString(R.string.toastMessageCannotLoadPage), Toast.LENGTH_LONG).show();
            loadFailed = true;
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Pictures and scripts that fail leave the page itself loading, so only the page's own error counts.
            if (request.isForMainFrame()) {
                // Subframe failures such as images are ignored; main-frame errors reuse the older
                // handler.
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default handling cancels the page on an SSL error, so the dialog is closed here.
            super.onReceivedSslError(view, handler, error);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only link navigation triggers this, not loadUrl; returning false leaves loading to
            // the WebView.
            loadFailed = false;
            progressDialog.setMessage(getResources().getString(R.string.loadingMessageLoading));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            return false;
        }

    }
}
