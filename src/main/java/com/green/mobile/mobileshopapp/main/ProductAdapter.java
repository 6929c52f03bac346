/*
 * Turns a list of Product objects into list rows, recycling views through a holder stored in each
 * row's tag. For each position it sets the name, picks one of four warranty displays from the
 * warranty string, and either loads the image through ImageLoader with a progress bar or shows a
 * placeholder. A row click goes to a single static listener, filtered by AppUtils.isDoubleClick,
 * so setOnItemClickListener must be called before the user can tap a row.
 */
package com.green.mobile.mobileshopapp.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.image.ImageLoader;
import com.green.mobile.mobileshopapp.utility.AppUtils;

import java.util.List;

public class ProductAdapter extends ArrayAdapter<Product> {

    private Activity activity;
    private ImageLoader imageLoader;
    /**
     * Static, so every ProductAdapter instance shares it, and the most recent
     * setOnItemClickListener call from any instance wins.
     */
    private static ItemClickListener listener;

    public ProductAdapter(Activity activity, List<Product> productList) {
        // getView below inflates its own layout, so ArrayAdapter's default row building from this
        // argument is not used for rows.
        super(activity, R.id.tv_Name, productList);
        this.activity = activity;
        imageLoader = new ImageLoader(activity);
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        ProductAdapter.listener = listener;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ProductViewHolder holder;
        // A null convertView means there is no recycled row, so one is inflated, its children are
        // looked up once and kept in a holder on the tag; a recycled row reuses that holder.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_products, null);
            holder = new ProductViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_Name);
            holder.warrantyLayout = (LinearLayout) convertView.findViewById(R.id.llProductWarranty);
            holder.noWarrantyView = (TextView) convertView.findViewById(R.id.tvNoWarranty);
            holder.warrantyView = (TextView) convertView.findViewById(R.id.tv_WarrantyPeriod);
            holder.productImage = (ImageView) convertView.findViewById(R.id.iv_Product);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pbLoading);
            convertView.setTag(holder);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }
        holder.nameView.setText(getItem(position).getName());
        // The font is loaded from the assets folder on every bind, so DroidSerif_Regular.ttf must
        // be present there.
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "DroidSerif_Regular.ttf");
        holder.warrantyView.setTypeface(typeface);
        holder.noWarrantyView.setTypeface(typeface);
        // Warranty mapping: "0" shows the no-warranty text, "1" the singular month string, "-1"
        // the lifetime string, and for example "12" falls to the else branch with the plural month
        // string. Every branch sets both visibilities because a recycled row keeps whatever the
        // previous item left.
        if(getItem(position).getWarranty().equals("0")) {
            holder.noWarrantyView.setVisibility(View.VISIBLE);
            holder.warrantyLayout.setVisibility(View.GONE);
        } else if (getItem(position).getWarranty().equals("1")) {
            holder.noWarrantyView.setVisibility(View.GONE);
            holder.warrantyLayout.setVisibility(View.VISIBLE);
            holder.warrantyView.setText(activity.getResources().getString(R.string.warrantyMonth, getItem(position).getWarranty()));
        } else if (getItem(position).getWarranty().equals("-1")) {
            holder.noWarrantyView.setVisibility(View.GONE);
            holder.warrantyLayout.setVisibility(View.VISIBLE);
            holder.warrantyView.setText(activity.getResources().getString(R.string.warrantyLifeTime));
        } else {
            holder.noWarrantyView.setVisibility(View.GONE);
            holder.warrantyLayout.setVisibility(View.VISIBLE);
            holder.warrantyView.setText(activity.getResources().getString(R.string.warrantyMonths, getItem(position).getWarranty()));
        }
        // A non-empty URL goes to ImageLoader together with the row's progress bar; an empty URL
        // shows the bundled placeholder instead.
        if(getItem(position).getImageUrl().length() > 0) {
            imageLoader.displayWithProgress(getItem(position).getImageUrl(), holder.productImage, holder.progressBar);
        } else {
            holder.productImage.setImageResource(R.drawable.image_not_available);
        }
        // A fresh listener is attached on every bind, so the captured position always matches the
        // item a recycled row currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is told the position only when AppUtils.isDoubleClick returns
                // false, which filters out repeated taps.
                if(!AppUtils.isDoubleClick()) {
                    listener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs only when that row is first inflated.
     */
    private class ProductViewHolder {
        TextView nameView;
        TextView noWarrantyView;
        TextView warrantyView;
        LinearLayout warrantyLayout;
        ImageView productImage;
        ProgressBar progressBar;
    }
}
