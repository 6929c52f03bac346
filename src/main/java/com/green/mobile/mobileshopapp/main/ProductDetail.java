package com.green.mobile.mobileshopapp.main;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Detail data for one product. It is Serializable so it can be put into an Intent or Bundle extra,
 * and every field, including the ArrayList lists, is serializable too.
 */
public class ProductDetail implements Serializable{

    private String title;
    private String description;
    private String imageUrl;
    private String warranty;
    private String brand;
    private String model;
    /**
     * These lists are public and also have setters and getters, so callers can reach them either
     * way.
     */
    public ArrayList<String> photoUrls;
    public ArrayList<String> specs;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSpecs(ArrayList<String> specs) {
        this.specs = specs;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPhotoUrls(ArrayList<String> photoUrls) {
        this.photoUrls = photoUrls;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public ArrayList<String> getSpecs() {
        return specs;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public ArrayList<String> getPhotoUrls() {
        return photoUrls;
    }

    public void setWarranty(String warranty) {
        this.warranty = warranty;
    }

    public String getBrand() {
        return brand;
    }

    public String getWarranty() {
        return warranty;
    }
}
