/*
 * Wraps a list of products in a Serializable holder; the constructor stores the given list and the
 * getter returns that same list.
 */
package com.green.mobile.mobileshopapp.warranty;

import java.io.Serializable;
import java.util.List;

//Data Transfer
public class ProductListHolder implements Serializable {
    private List<Product> products;

    public ProductListHolder(List<Product> itemList) {
        products = itemList;
    }

    public List<Product> getProducts() {
        return products;
    }
}
