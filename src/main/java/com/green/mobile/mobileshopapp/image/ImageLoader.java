package com.green.mobile.mobileshopapp.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.b.a.b.a.d;
import com.b.a.b.c.b;
import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.b.a.c.e;
import com.green.mobile.mobileshopapp.R;

public class ImageLoader {
    private Activity activity;
    private d_2 loader;
    private c_2 options;

    public ImageLoader(Activity activity) {
        this.activity = activity;
        loader = d_2.a();

        if (!loader.b()) {
            e.a(this.activity, false);
            e_2 config = new e_2.a_2(this.activity).a(5).b(4).a().c(20 * 1024 * 1024).a(new com.b.a.a.b.a.c()).b();
            loader.a(config);
        }
    }

    public void display(final String url, final ImageView imageView) {
        options = new c_2.a_2().a(R.drawable.ic_loading_refresh)
                .b(R.drawable.image_not_available)
                .c(R.drawable.image_not_available)
                .b(true)
                .c(true)
                .d(true)
                .a(true)
                .a(new b())
                .a(com.b.a.b.a.d.EXACTLY)
                .a(Bitmap.Config.ARGB_8888)
                .a();

        loader.a(url, imageView, options);
    }

    public void displayWithProgress(final String url, final ImageView imageView, final ProgressBar progressBar) {
        options = new c_2.a_2().b(R.drawable.image_not_available)
                .c(R.drawable.image_not_available)
                .b(true)
                .c(true)
                .d(true)
                .a(true)
                .a(new b())
                .a(d.EXACTLY)
                .a(Bitmap.Config.ARGB_8888)
                .a();

        loader.a(url, imageView, options, new com.b.a.b.f.a_2() {
            @Override
            public void a(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
            }

            @Override
            public void a(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void a(String imageUri, View view, com.b.a.b.a.b failReason) {
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void b(String imageUri, View view) {

            }
        });
    }

    public void displayQuick(String url, final ImageView imageView) {
        loader.a(url, imageView);
    }
}
