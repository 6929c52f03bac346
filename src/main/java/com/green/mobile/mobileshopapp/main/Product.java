/*
 * Plain mutable holder for one product's list data. Every field is public and also has a getter
 * and setter, so callers may set values either way. ProductAdapter reads name, warranty and
 * imageUrl from it to fill each row.
 */
package com.green.mobile.mobileshopapp.main;

import java.util.ArrayList;

public class Product {
    public String name;
    /**
     * ProductAdapter compares this against "0", "1" and "-1" and shows any other value as a month
     * count, so it must not be null when a row is drawn.
     */
    public String warranty;
    /**
     * An empty string makes ProductAdapter show a placeholder image instead of loading one; it
     * must not be null.
     */
    public String imageUrl;
    public String productId;
    public String description;
    public String code;
    /**
     * Kept as text; nothing in this class parses it.
     */
    public String price;
    /**
     * The list setters store the caller's list itself, not a copy, so later changes to that list
     * show through here.
     */
    public ArrayList<String> largeImages;
    public ArrayList<String> images;

    public ArrayList<String> getLargeImages() {
        return largeImages;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setLargeImages(ArrayList<String> largeImages) {
        this.largeImages = largeImages;
    }

    public String getPrice() {
        return price;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setWarranty(String warranty) {
        this.warranty = warranty;
    }

    public String getWarranty() {
        return warranty;
    }

    public ArrayList<String> getImages() {
        return images;
    }
}
