/*
 * Feeds a Gallery-based cover flow one square ImageView per product, in list order. Recycled views
 * are reused as they are, and new ones are sized here; each binding either hands the product's
 * image URL to the adapter's ImageLoader or sets the not-available drawable.
 */
package com.green.mobile.mobileshopapp.coverflow.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.image.ImageLoader;
import com.green.mobile.mobileshopapp.main.Product;

import java.util.List;

/**
 * Shows the image of each latest product in the cover flow.
 */
public class CoverFlowAdapter extends BaseAdapter {

    private Activity activity;
    private List<Product> products;
    private ImageLoader imageLoader;

    /**
     * Keeps the caller's list itself rather than a copy, and makes one ImageLoader that serves all
     * of this adapter's views.
     */
    public CoverFlowAdapter(Activity activity, List<Product> products) {
        this.activity = activity;
        this.products = products;
        imageLoader = new ImageLoader(activity);
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Product getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // The size is 140 dp in pixels: at density 2.0 a view is 280 by 280 px.
            int size = (int) (140 * activity.getResources().getDisplayMetrics().density);
            imageView = new ImageView(activity);
            imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // An empty URL sets the placeholder explicitly, which also replaces any image a recycled
        // view still shows from an earlier product.
        if (getItem(position).getImageUrl().length() > 0) {
            imageLoader.display(getItem(position).getImageUrl(), imageView);
        } else {
            imageView.setImageResource(R.drawable.image_not_available);
        }
        return imageView;
    }
}
