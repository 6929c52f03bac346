/*
 * Wraps the process-wide Universal Image Loader instance to put remote images into ImageView
 * widgets. The constructor configures that shared instance only on first use, after which every
 * wrapper reuses the same caches and thread pool. display and displayWithProgress each build fresh
 * options before loading. They differ in whether a loading placeholder is drawn or a ProgressBar
 * is swapped in, while displayQuick relies on the configuration's defaults.
 */
package com.green.mobile.mobileshopapp.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.green.mobile.mobileshopapp.R;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class ImageLoader {
    private Activity activity;
    /**
     * The library singleton, not a private copy, so configuration done here affects every user of
     * the library in the process.
     */
    private com.nostra13.universalimageloader.core.ImageLoader loader;
    /**
     * Rebuilt by each display call, so it holds only the most recent options.
     */
    private DisplayImageOptions options;

    public ImageLoader(Activity activity) {
        this.activity = activity;
        loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        // Configuration happens once per process; later constructions skip it and keep the first
        // configuration.
        if (!loader.isInited()) {
            StorageUtils.getCacheDirectory(this.activity, false);
            // Five worker threads at priority 4, a disk cache of 20 * 1024 * 1024 = 20,971,520
            // bytes, a weakly referenced memory cache, and only one decoded size per image kept in
            // memory.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.activity).threadPoolSize(5).threadPriority(4).denyCacheImageMultipleSizesInMemory().diskCacheSize(20 * 1024 * 1024).memoryCache(new WeakMemoryCache()).build();
            loader.init(config);
        }
    }

    public void display(final String url, final ImageView imageView) {
        // Shows a refresh icon while loading and the not-available image for an empty URL or a
        // failed load. Results are cached in memory and on disk, and EXACTLY scaling decodes each
        // bitmap to the target view size.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_loading_refresh)
                .showImageForEmptyUri(R.drawable.image_not_available)
                .showImageOnFail(R.drawable.image_not_available)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .displayer(new SimpleBitmapDisplayer())
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        loader.displayImage(url, imageView, options);
    }

    public void displayWithProgress(final String url, final ImageView imageView, final ProgressBar progressBar) {
        // No loading placeholder here: the listener below hides the ImageView and shows the
        // ProgressBar until the load ends.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.image_not_available)
                .showImageOnFail(R.drawable.image_not_available)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .displayer(new SimpleBitmapDisplayer())
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        loader.displayImage(url, imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Failure restores the same visibility as success, so the fallback image set by
                // showImageOnFail can be seen.
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    public void displayQuick(String url, final ImageView imageView) {
        // Passes no options, so the configuration's default display options apply instead of the
        // placeholders and cache flags set by the other two methods.
        loader.displayImage(url, imageView);
    }
}
