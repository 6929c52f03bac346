package com.green.mobile.mobileshopapp.stores;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.green.mobile.mobileshopapp.R;

import java.util.ArrayList;
import java.util.List;

public class WarrantyCentreFragment extends Fragment {

    private ListView          listView;
    private List<ProductInfo> stores = null;
    private StoreListWrapper  storesInfo = null;

    /**
     * These argument keys must match the ones read in onCreateView. An empty keyword shows every
     * warranty centre.
     */
    public static WarrantyCentreFragment newInstance(List<ProductInfo> list, String keyword){
        WarrantyCentreFragment fragment = new WarrantyCentreFragment();

        Bundle args = new Bundle();
        StoreListWrapper info = new StoreListWrapper(list);
        args.putSerializable("listStoresInfo", info);
        args.putString("filterKeyWords", keyword);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Filter warranty and both stores
     */
    private List<ProductInfo> filterWarrantyStores(List<ProductInfo> stores){
        List<ProductInfo> filteredStores = new ArrayList<>();

        // Keeps only entries whose type is exactly "warranty" or "both", compared case-sensitively.
        // The type must not be null.
        for (int i = 0; i < stores.size(); i++){
            if (stores.get(i).getType().equals("warranty") || stores.get(i).getType().equals("both")){
                filteredStores.add(stores.get(i));
            }
        }
        return filteredStores;
    }

    /**
     * Function to filter by keyword
     *
     * @param keyword search by keyword
     * @return the stores whose state contains the keyword
     */
    @SuppressLint("DefaultLocale")
    private List<ProductInfo> filterByKeyword(List<ProductInfo> dataList, String keyword) {

        String lowerKeyword = keyword.toLowerCase();
        // An empty keyword returns the same list instance unchanged. Otherwise the match is a
        // case-insensitive substring test on state, so "york" also keeps "New York".
        if (lowerKeyword == null || lowerKeyword.length() <= 0) {
            return dataList;
        }

        List<ProductInfo> filteredList = new ArrayList<ProductInfo>();
        int totalCount = dataList.size();
        for (int i = 0;
             i < totalCount;
             i++) {
            ProductInfo details = dataList.get(i);
            if (!details.getState().toLowerCase().contains(lowerKeyword)) {
                continue;
            }
            filteredList.add(details);
        }
        return filteredList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View viewRoot = inflater.inflate(R.layout.frag_warranty_centre, container, false);

        // A missing wrapper and a wrapper holding null both end as an empty list, which gives an
        // empty list view.
        storesInfo = (StoreListWrapper) getArguments().getSerializable("listStoresInfo");
        if (storesInfo != null){
            stores	= storesInfo.getStores();
        }

        if (stores == null){
            stores = new ArrayList<>();
        }
        String keyword = getArguments().getString("filterKeyWords", "");
        // The type filter runs before the keyword filter. Both only drop entries and keep the
        // original order.
        stores = filterWarrantyStores(stores);
        stores = filterByKeyword(stores, keyword);
        /** Create the adapter */
        WarrantyCentreAdapter adapter = new WarrantyCentreAdapter(getActivity(), stores);

        listView = (ListView) viewRoot.findViewById(R.id.lv_WarrantyCentre);
        listView.setAdapter(adapter);
        listView.setScrollingCacheEnabled(false);

        return viewRoot;
    }

}
