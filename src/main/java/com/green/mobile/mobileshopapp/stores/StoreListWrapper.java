package com.green.mobile.mobileshopapp.stores;

import java.io.Serializable;
import java.util.List;

/**
 * <p/>
 * <EM>Serializable holder for the list of stores passed through fragment arguments.</EM>
 */
public class StoreListWrapper implements Serializable {
    /**
     * Bundles serialize this when fragment state is saved, so the list and its elements must be
     * serializable.
     */
    private List<ProductInfo> stores;

    public StoreListWrapper(List<ProductInfo> stores) {
        this.stores = stores;
    }

    public List<ProductInfo> getStores() {
        return stores;
    }
}
