/*
 * Backs a list of share targets, each expected to be a ResolveInfo, and shows the owning app's
 * label and icon in each row. Rows are recycled through a holder kept in the view's tag, and item
 * ids are just the positions.
 */
package com.green.mobile.mobileshopapp.main;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.mobile.mobileshopapp.R;

public class ShareAppAdapter extends BaseAdapter {

    /**
     * Typed as Object[], so getView casts each entry to ResolveInfo, and an entry of any other
     * type throws ClassCastException when its row is drawn.
     */
    private Object[] shareTargets = null;
    private LayoutInflater inflater;
    private Context context;

    public ShareAppAdapter(Context context, Object[] shareTargets) {
        inflater = LayoutInflater.from(context);
        this.shareTargets = shareTargets;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The array must be non-null; the count is its length, so an empty array gives an empty
        // list.
        return shareTargets.length;
    }

    @Override
    public Object getItem(int position) {
        return shareTargets[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareViewHolder holder = null;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_share_list, null);
            holder = new ShareViewHolder();
            holder.labelView = (TextView) convertView.findViewById(R.id.tvShareName);
            holder.logoView = (ImageView) convertView.findViewById(R.id.ivLogo);
            convertView.setTag(holder);
        } else {
            holder = (ShareViewHolder) convertView.getTag();
        }
        // Label and icon come from the application that owns the matched activity and are loaded
        // through the PackageManager on every bind, so two targets from the same app show the same
        // text and icon.
        holder.labelView.setText(((ResolveInfo) shareTargets[position]).activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
        holder.logoView.setImageDrawable(((ResolveInfo) shareTargets[position]).activityInfo.applicationInfo.loadIcon(context.getPackageManager()));

        return convertView;
    }

    private class ShareViewHolder {
        TextView labelView;
        ImageView logoView;
    }
}
