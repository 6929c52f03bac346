/*
 * Holds the shop's text content, as HTML strings for the about and warranty pages plus contact and
 * terms text, passed between fragments in argument bundles.
 */
package com.green.mobile.mobileshopapp.shopinfo;

import java.io.Serializable;

/**
 * The class is Serializable so it can be stored with Bundle.putSerializable; every field is a
 * String, so all of them serialize with it.
 */
public class CompanyInfo implements Serializable {
    private String warrantyInfo;
    private String warrantyCoverage;
    private String aboutUs;
    private String contactInfo;
    private String termsAndConditions;

    public String getWarrantyInfo() {
        return warrantyInfo;
    }

    public void setWarrantyInfo(String warrantyInfo) {
        this.warrantyInfo = warrantyInfo;
    }

    public String getWarrantyCoverage() {
        return warrantyCoverage;
    }

    public void setWarrantyCoverage(String warrantyCoverage) {
        this.warrantyCoverage = warrantyCoverage;
    }

    public String getAboutUs() {
        return aboutUs;
    }

    public void setAboutUs(String aboutUs) {
        this.aboutUs = aboutUs;
    }

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }

    public void setTermsAndConditions(String termsAndConditions) {
        this.termsAndConditions = termsAndConditions;
    }
}
