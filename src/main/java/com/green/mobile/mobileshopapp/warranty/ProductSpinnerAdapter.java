/*
 * Adapts a list of products for a spinner, drawing both the closed spinner and each drop-down row
 * from the custom_spinner layout, with only the product name filled in.
 */
package com.green.mobile.mobileshopapp.warranty;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.green.mobile.mobileshopapp.R;

import java.util.List;

public class ProductSpinnerAdapter extends ArrayAdapter<Product> {
    public ProductSpinnerAdapter(Context context, List<Product> productList) {
        super(context, R.layout.custom_spinner, productList);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindProductView(position, convertView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindProductView(position, convertView);
    }

    //Custom view for spinner
    private View bindProductView(int position, View convertView) {
        // Reuses the recycled row when one is given and inflates a new one otherwise; either way
        // the tvProductName text is overwritten, so a recycled row never keeps an earlier
        // product's name.
        convertView = (convertView == null) ? View.inflate(getContext(), R.layout.custom_spinner, null) : convertView;
        ((TextView) convertView.findViewById(R.id.tvProductName)).setText(getItem(position).getName());

        return convertView;
    }
}
