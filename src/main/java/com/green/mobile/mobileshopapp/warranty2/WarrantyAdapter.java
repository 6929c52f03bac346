package com.green.mobile.mobileshopapp.warranty2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.green.mobile.mobileshopapp.R;

import java.util.List;

/**
 * Builds one list row per Warranty, reusing row views through WarrantyHolder.
 */
public class WarrantyAdapter extends ArrayAdapter<Warranty> {
  private Context context;

  public WarrantyAdapter(Context context, List<Warranty> warranties) {
    super(context, R.id.tvSerials, warranties);
    this.context = context;
  }
  
  @SuppressLint("InflateParams") @Override
  public View getView(int position, View rowView, ViewGroup parent) {

    /*
     * The ViewHolder pattern is used here for the rowView contents to be 
     * reused efficiently amongst other row views with the same contents.
     */
    WarrantyHolder holder;

    // Inflates the view to be present as the contents 
    // of the row in the list view.
    if(rowView == null) {
      LayoutInflater inflater = (LayoutInflater) context.
          getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflated without a parent, so the row root's layout_* attributes are ignored. This is the
      // lint warning suppressed above.
      rowView = inflater.inflate(R.layout.listview_warrantylist, null);

      // Sets up the view holder to be used in the current rowView.
      holder = new WarrantyHolder();
      holder.serialsView = (TextView) rowView.findViewById(R.id.tvSerials);
      holder.nameView = (TextView) rowView.findViewById(R.id.tvName);
      holder.phoneView = (TextView) rowView.findViewById(R.id.tvPhoneNumber);
      holder.emailView = (TextView) rowView.findViewById(R.id.tvEmail);
      holder.productView = (TextView) rowView.findViewById(R.id.tvProductName);
      holder.expiryView = (TextView) rowView.findViewById(R.id.tvExpirationDate);
      holder.daysLeftView = (TextView) rowView.findViewById(R.id.tvDaysLeft);
      
      rowView.setTag(holder);
    } else {
      holder = (WarrantyHolder) rowView.getTag();
    } // end if else.
    
    /**
     * Set the strings value of the item in this position.
     */
    holder.nameView.setText(getItem(position).getName());
    holder.phoneView.setText(getItem(position).getPhoneNumber());
    holder.emailView.setText(getItem(position).getEmail());
    holder.productView.setText(getItem(position).getProductName());
    // Negative days left shows the expired text. Zero, which is also the default when the response
    // has no "in", is shown as "0".
    if (getItem(position).getDaysLeft() < 0) {
      holder.daysLeftView.setText(context.getResources().getString(R.string.warrantyExpired));
    } else {
      holder.daysLeftView.setText("" + getItem(position).getDaysLeft());
    }
    holder.expiryView.setText(getItem(position).getExpiryDate());
    
    // Joins serials with ", ", e.g. ["A1","B2","C3"] gives "A1, B2, C3". An empty list leaves the
    // text empty. Rows built by onResult always have a non-null list.
    String serials = "";
    for (int i = 0; i < getItem(position).getSerials().size(); i++) {
      if ((i + 1) == getItem(position).getSerials().size()) {
        serials += getItem(position).getSerials().get(i);
      } else {
        serials += getItem(position).getSerials().get(i) + ", ";
      } // end if else.
    } // end for loop.
    holder.serialsView.setText(serials);
    
    // Returns the formatted view so its ready to be displayed in the list view.
    return rowView;
  }
  
  /**
   * An internal class to hold and "reuse" individual views for every item to be displayed in the list view.
   */
  private class WarrantyHolder {
    TextView serialsView;
    TextView nameView;
    TextView phoneView;
    TextView emailView;
    TextView productView;
    TextView expiryView;
    TextView daysLeftView;
  }

}
