/*
 * Turns each NewsItem into a list row that shows its title, its formatted date and its cover
 * image. Inflated rows are reused through a ViewHolder kept in each view's tag. A row tap passes
 * its position to a listener set from outside, unless AppUtils.isDoubleClick flags it. Cover
 * pictures go to an ImageLoader together with the row's progress bar, and an item with no cover
 * photo gets a fixed placeholder.
 */
package com.green.mobile.mobileshopapp.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.image.ImageLoader;
import com.green.mobile.mobileshopapp.utility.AppUtils;

import java.util.List;

public class NewsAdapter extends ArrayAdapter<NewsItem> {
    
    private Activity activity;
    private OnNewsClickListener itemClickListener;
    private ImageLoader imageLoader;

    public NewsAdapter(Activity activity, List<NewsItem> objects) {
        // Rows are built by the overridden getView, which never calls the superclass, so the id
        // passed here does not shape the rows this adapter shows.
        super(activity, R.id.tvNewsTitle, objects);

        // One loader serves every row of this adapter.
        imageLoader = new ImageLoader(activity);
        this.activity = activity;
    }
    
    /**
     * Set this before rows can be tapped, because the row click handler calls the listener
     * directly.
     */
    public void setItemClickListener(OnNewsClickListener listener) {
        itemClickListener = listener;
    }
    
    public interface OnNewsClickListener {
        void onNewsClick(int position);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view means there is no recycled row, so the layout is inflated and its child
        // views are looked up once and stored in the tag. A recycled row reads the holder back
        // instead of searching its views again.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.listview_news, null);
            
            holder = new ViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.tvNewsTitle);
            holder.dateView = (TextView) view.findViewById(R.id.tvDate);
            holder.coverImageView = (ImageView) view.findViewById(R.id.ivCoverImage);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.pbLoading);
            
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.titleView.setText(getItem(position).getTitle());
        holder.dateView.setText(AppUtils.formatDate(getItem(position).getDate()));
        
        // A fresh listener is attached on every bind so the captured position matches the item the
        // recycled row now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppUtils.isDoubleClick()) {
                    itemClickListener.onNewsClick(position);
                }
            }
        });

        // The image is made visible on every bind, whatever state the recycled row was left in.
        holder.coverImageView.setVisibility(View.VISIBLE);
        // An empty cover URL takes the else branch. For example, "" has length 0, so the
        // placeholder drawable also replaces any picture left from the row's previous item.
        if(getItem(position).getCoverPhoto().length() > 0) {
            imageLoader.displayWithProgress(getItem(position).getCoverPhoto(), holder.coverImageView, holder.progressBar);
        } else {
            holder.coverImageView.setImageResource(R.drawable.image_not_available);
        }
        return view;
    }

    private class ViewHolder {
        TextView titleView;
        TextView dateView;
        ImageView coverImageView;
        ProgressBar progressBar;
    }
}
