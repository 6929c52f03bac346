/*
 * Holds the full details of one product: private string fields behind getters and setters, plus
 * two public lists of photo URLs. It implements Serializable, so it can be put into an Intent or
 * Bundle. Its String and ArrayList fields are serializable as well.
 */
package com.green.mobile.mobileshopapp.main;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductDetail implements Serializable{

    private String productId;
    private String code;
    private String price;
    private String description;
    private String name;
    private String warranty;
    /**
     * Reachable directly as well as through setPhotoUrls, which stores the given list itself
     * rather than a copy.
     */
    public ArrayList<String> photoUrls;
    /**
     * Large versions of the photos; this class does not keep it the same length as photoUrls.
     */
    public ArrayList<String> largePhotoUrls;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setLargePhotoUrls(ArrayList<String> largePhotoUrls) {
        this.largePhotoUrls = largePhotoUrls;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPhotoUrls(ArrayList<String> photoUrls) {
        this.photoUrls = photoUrls;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getWarranty() {
        return warranty;
    }

    public void setWarranty(String warranty) {
        this.warranty = warranty;
    }

    public ArrayList<String> getLargePhotoUrls() {
        return largePhotoUrls;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getPhotoUrls() {
        return photoUrls;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
