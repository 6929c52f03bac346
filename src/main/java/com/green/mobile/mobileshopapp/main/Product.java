package com.green.mobile.mobileshopapp.main;

import java.util.ArrayList;

/**
 * List item data shown by ProductAdapter. Unlike ProductDetail it is not Serializable, so it
 * cannot travel as a Serializable extra.
 */
public class Product {
    public String name;
    /**
     * Kept as text; ProductAdapter treats "0" as none, "-1" as lifetime and any other value as a
     * month count.
     */
    public String warranty;
    /**
     * An empty string means there is no image, and ProductAdapter then shows a placeholder.
     */
    public String imageUrl;
    public String productId;
    public String subtitle;
    public String price;
    public String brand;
    public ArrayList<String> features;
    public ArrayList<String> images;

    public ArrayList<String> getFeatures() {
        return features;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setFeatures(ArrayList<String> features) {
        this.features = features;
    }

    public String getBrand() {
        return brand;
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

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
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
