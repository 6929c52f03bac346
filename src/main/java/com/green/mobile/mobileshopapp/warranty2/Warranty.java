/*
 * Holds one warranty record that WarrantyFragment builds from a JSON response and WarrantyAdapter
 * shows as one list row. Every field is a String except the serial list and the day count, and
 * fields that are absent from the response are set to an empty string. The class is Serializable,
 * so a record can be passed between Android components.
 */
package com.green.mobile.mobileshopapp.warranty2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Warranty class to contain warranty information.
 */
public class Warranty implements Serializable {
  private String id;
  private ArrayList<String> serials;
  private String name;
  private String phoneNumber;
  private String email;
  private String status;
  private String startDate;
  private String productName;
  private String warrantyPeriod;
  /**
   * Days remaining until expiry, as read from the response. WarrantyAdapter shows the expired text
   * for any negative value and the number itself otherwise, so 0 is shown as "0".
   */
  private int daysLeft;
  private String expiryDate;
  
  public int getDaysLeft() {
    return daysLeft;
  }
  public void setDaysLeft(int daysLeft) {
    this.daysLeft = daysLeft;
  }
  public void setExpiryDate(String expiryDate) {
    this.expiryDate = expiryDate;
  }
  /**
   * Stores the list reference it is given without copying it, so later changes to that list show
   * up in this warranty.
   */
  public void setSerials(ArrayList<String> serials) {
    this.serials = serials;
  }
  public String getExpiryDate() {
    return expiryDate;
  }
  public void setProductName(String productName) {
    this.productName = productName;
  }
  public void setWarrantyPeriod(String warrantyPeriod) {
    this.warrantyPeriod = warrantyPeriod;
  }
  public ArrayList<String> getSerials() {
    return serials;
  }
  public String getProductName() {
    return productName;
  }
  public void setId(String id) {
    this.id = id;
  }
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
  public String getEmail() {
    return email;
  }
  public void setEmail(String email) {
    this.email = email;
  }
  public void setStatus(String status) {
    this.status = status;
  }
  public void setStartDate(String startDate) {
    this.startDate = startDate;
  }
}
