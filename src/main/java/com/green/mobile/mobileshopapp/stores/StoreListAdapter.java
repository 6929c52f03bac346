/*
 * Binds each store entry to a row of listview_stores that shows name, office phone, hand phone,
 * email, a joined address, an image and a map link, hiding each part whose value is missing.
 * getView inflates a row only when no recycled one is given and caches its child views in a
 * ViewHolder kept as the row's tag, so later binds reuse them. Tapping whatsappIcon opens an SMS
 * chooser for the hand phone number through sendSms, and tapping the map text opens a geo URI.
 * Both taps are skipped when AppUtils.isDoubleClick returns true.
 */
package com.green.mobile.mobileshopapp.stores;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.image.ImageLoader;
import com.green.mobile.mobileshopapp.utility.AppUtils;

import java.util.List;

/**
 * <p/>
 * <EM>This class binds store entries to the views of the store list rows.</EM>
 */
public class StoreListAdapter extends ArrayAdapter<ProductInfo> {

    /**
     * Used to inflate rows and to start the SMS and map intents from the click listeners.
     */
    private Activity  context;
    /**
     * One loader for the whole adapter, shared by every row bind.
     */
    private ImageLoader imageLoader;

    public StoreListAdapter(Activity context, List<ProductInfo> listStores) {
        // Because getView is overridden, ArrayAdapter's own row inflation, which would use this
        // resource id, never runs; the list passed here is what getItem and getCount read.
        super(context, R.id.tvShopName, listStores);
        this.context 		= context;

        imageLoader = new ImageLoader(context);
    }

    /**
     * The ViewHolder is the object to hold references to their respective views
     */
    private class ViewHolder {
        /**
         * Each layout is the container shown or hidden for one part of the row, while the matching
         * TextView below holds that part's value.
         */
        RelativeLayout shopNameLayout;
        RelativeLayout officePhoneLayout;
        RelativeLayout handPhoneLayout;
        RelativeLayout emailLayout;
        RelativeLayout addressLayout;
        RelativeLayout mapLayout;

        TextView shopNameText;
        TextView officePhoneText;
        TextView handPhoneText;
        TextView emailText;
        TextView addressText;
        TextView mapText;

        /**
         * shopImage shows the store picture; whatsappIcon is the tap target that calls sendSms.
         */
        ImageView  shopImage;
        ImageView  whatsappIcon;

        /**
         * Handed to the ImageLoader together with shopImage when an image path is loaded.
         */
        ProgressBar progressBar;
    }

    /**
     * Appends the number to an smsto: URI as is, with no encoding or check, and wraps the
     * ACTION_SENDTO intent in a chooser with an empty title so the user picks the messaging app.
     */
    private void sendSms(String phoneNumber){
        Uri uri = Uri.parse("smsto:" + phoneNumber);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        context.startActivity(Intent.createChooser(intent, ""));
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuse the recycled row view when one is given
        View view = convertView;
        ViewHolder viewHolder = null;

        // No recycled row, so inflate a new one and look up every child view once; with a null
        // parent the root's XML layout parameters are not resolved against the list.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.listview_stores, null);

            viewHolder = new ViewHolder();

            viewHolder.shopNameLayout 		= (RelativeLayout) view.findViewById(R.id.rlShopName);
            viewHolder.shopNameText 		= (TextView) view.findViewById(R.id.tvShopName);

            viewHolder.officePhoneLayout 	= (RelativeLayout) view.findViewById(R.id.rlShopOfficePhone);
            viewHolder.officePhoneText 		= (TextView) view.findViewById(R.id.tvShopOfficePhone);

            viewHolder.handPhoneLayout 		= (RelativeLayout) view.findViewById(R.id.rlShopHandPhone);
            viewHolder.handPhoneText 		= (TextView) view.findViewById(R.id.tvShopHandPhone);

            viewHolder.emailLayout 			= (RelativeLayout) view.findViewById(R.id.rlShopEmailAddress);
            viewHolder.emailText 			= (TextView) view.findViewById(R.id.tvShopEmailAddress);

            viewHolder.addressLayout 		= (RelativeLayout) view.findViewById(R.id.rlShopAddress);
            viewHolder.addressText 			= (TextView) view.findViewById(R.id.tvShopAddress);

            viewHolder.shopImage 			= (ImageView) view.findViewById(R.id.ivShopImage);
            viewHolder.whatsappIcon         = (ImageView) view.findViewById(R.id.ivShopWhatsapp);

            viewHolder.mapLayout            = (RelativeLayout) view.findViewById(R.id.rlShopMap);
            viewHolder.mapText              = (TextView) view.findViewById(R.id.tvShopMap);

            viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.pbLoading);

            // The holder rides on the row as its tag, so the else branch recovers it without
            // further findViewById calls.
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        /** Assign the data to the respective views **/
        /** Show the row only when a value is present **/
        if (getItem(position).getName().length() == 0 || "null".equals(getItem(position).getName())) {
            // A name that is empty or the literal text "null" hides the part; getName must not
            // return null, because length() is called on it first.
            viewHolder.shopNameLayout.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches because a recycled row still carries the state of
            // the entry it showed before.
            viewHolder.shopNameLayout.setVisibility(View.VISIBLE);
            viewHolder.shopNameText.setText(getItem(position).getName());
        }

        /** Show the row only when a value is present **/
        if (getItem(position).getOfficeNumber().length() == 0 || "null".equals(getItem(position).getOfficeNumber())) {
            viewHolder.officePhoneLayout.setVisibility(View.GONE);
        } else {
            viewHolder.officePhoneLayout.setVisibility(View.VISIBLE);
            viewHolder.officePhoneText.setText(getItem(position).getOfficeNumber());
        }

        /** Show the row only when a value is present **/
        if (getItem(position).getPhoneNumber().length() == 0 || "null".equals(getItem(position).getPhoneNumber())) {
            viewHolder.handPhoneLayout.setVisibility(View.GONE);
        } else {
            viewHolder.handPhoneLayout.setVisibility(View.VISIBLE);
            viewHolder.handPhoneText.setText(getItem(position).getPhoneNumber());

            // Set only when a hand phone number is shown; the entry is looked up again by the
            // final position when the icon is tapped, not at bind time.
            viewHolder.whatsappIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Prevent double-click
                    if(!AppUtils.isDoubleClick()){
                        sendSms(getItem(position).getPhoneNumber());
                    }
                }
            });
        }

        /** Show the row only when a value is present **/
        if (getItem(position).getEmail().length() == 0 || "null".equals(getItem(position).getEmail())) {
            viewHolder.emailLayout.setVisibility(View.GONE);
        } else {
            viewHolder.emailLayout.setVisibility(View.VISIBLE);
            viewHolder.emailText.setText(getItem(position).getEmail());
        }

        /** Show the row only when a value is present **/
        if ((getItem(position).getAddressLine1().length() == 0) && (getItem(position).getAddressLine2().length() == 0) && (getItem(position).getCity().length() == 0) && (getItem(position).getState().length() == 0) && (getItem(position).getPostal().length() == 0)) {
            // The whole address is hidden only when all five parts are empty strings; any one
            // non-empty part shows it.
            viewHolder.addressLayout.setVisibility(View.GONE);
        } else {
            viewHolder.addressLayout.setVisibility(View.VISIBLE);

            // Parts are joined in this order. For example, "A", "B", "C", "D", "E" gives "A, B, C
            // D, E", with only a space between city and postal code.
            String sAddress = "";
            if(getItem(position).getAddressLine1().length() != 0){
                sAddress = sAddress + getItem(position).getAddressLine1() + ", ";
            }
            if(getItem(position).getAddressLine2().length() != 0){
                sAddress = sAddress + getItem(position).getAddressLine2() + ", ";
            }
            if(getItem(position).getCity().length()!= 0){
                sAddress = sAddress + getItem(position).getCity() + " ";
            }
            if(getItem(position).getPostal().length()!= 0){
                sAddress = sAddress + getItem(position).getPostal() + ", ";
            }
            if(getItem(position).getState().length()!= 0){
                sAddress = sAddress + getItem(position).getState();
            }
            // Only a trailing ", " is cut off. For example, addressLine1 "A" and postal "E" with
            // no state build "A, E, " and end as "A, E"; with city "C" as the last part, "A, C "
            // keeps its trailing space.
            if(sAddress.endsWith(", ")){
                sAddress = sAddress.substring(0, sAddress.length() - 2);
            }

            viewHolder.addressText.setText(sAddress);
        }

        // Reset on every bind, so a reused row always shows its image view.
        viewHolder.shopImage.setVisibility(View.VISIBLE);
        // A non-empty image path is loaded as the image. Empty text shows the placeholder
        // drawable at once.
        if (getItem(position).getImagePath().length()>0){
            // The row's ProgressBar is passed along with the image view for this load.
            imageLoader.displayWithProgress(getItem(position).getImagePath(), viewHolder.shopImage, viewHolder.progressBar);
        }
        else{
            viewHolder.shopImage.setImageResource(R.drawable.image_not_available);
        }

        // The map part is hidden when either coordinate is the literal text "null"; any other
        // text, an empty string included, shows it and goes into the geo URI unchanged.
        if (getItem(position).getLatitude().equals("null") || getItem(position).getLongitude().equals("null")) {
            viewHolder.mapLayout.setVisibility(RelativeLayout.GONE);
        } else {
            viewHolder.mapLayout.setVisibility(RelativeLayout.VISIBLE);

            // The listener sits on the map text, and is attached only when both coordinates are
            // present.
            viewHolder.mapText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Prevent double-click
                    if(!AppUtils.isDoubleClick()){
                        // latitude and longitude fill both coordinate slots, and the name is the label.
                        // For example, "1.3", "103.8", "X" gives geo:1.3,103.8?q=1.3,103.8(X).
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:"+getItem(position).getLatitude()+ "," +getItem(position).getLongitude()+ "?q="+getItem(position).getLatitude()+ "," +getItem(position).getLongitude()+ "(" +getItem(position).name+ ")"));
                        // Started directly with the stored Activity, with no chooser, unlike
                        // sendSms.
                        context.startActivity(intent);
                    }
                }
            });
        }

        // Returns the recycled or new row, now bound to the entry at this position.
        return view;
    }
}
