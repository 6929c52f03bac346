/*
 * Plain store record whose getters and setters read or assign their public field without checks,
 * so a field left unset is null. Every value, coordinates included, is held as a String.
 */
package com.green.mobile.mobileshopapp.stores;

import java.io.Serializable;

/**
 * One store of vendor/list/formatted, as ActMain reads it. Serializable because store lists travel
 * in fragment arguments.
 */
public class ProductInfo implements Serializable {
    /**
     * The fields are public, so code may write them directly as well as through the setters; both
     * reach the same value.
     */
    public String name;
    public String phoneNumber;
    public String officeNumber;
    public String email;
    public String addressLine1;
    public String addressLine2;
    public String city;
    public String postal;
    public String state;
    public String imagePath;
    /**
     * Latitude and longitude stay text, so a caller that needs numbers must parse them and handle
     * a null or malformed value.
     */
    public String latitude;
    public String longitude;
    public String type; // "vendor", "warranty" or "both"

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getOfficeNumber() {
        return officeNumber;
    }

    public void setOfficeNumber(String officeNumber) {
        this.officeNumber = officeNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostal() {
        return postal;
    }

    public void setPostal(String postal) {
        this.postal = postal;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getType() {
        return type;
    }

    /**
     * Any string is accepted; nothing here checks it against the three values listed on the field.
     */
    public void setType(String type) {
        this.type = type;
    }
}
