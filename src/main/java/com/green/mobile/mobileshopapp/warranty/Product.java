/*
 * Holds one warranty product: its id, name and code, and the URLs of its product image and
 * serial-number image. Each value is reachable both as a public field and through accessors.
 */
package com.green.mobile.mobileshopapp.warranty;

import java.io.Serializable;

/**
 * Implements Serializable so product lists can be stored in Bundle arguments.
 */
public class Product implements Serializable
{
    public int id;
    public String name;
    public String productCode;
    public String serialNoUrl;
    public String imageUrl;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public void setId(int id) { this.id = id; }

    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public String getSerialNoUrl() { return serialNoUrl; }
    public void setSerialNoUrl(String serialNoUrl) { this.serialNoUrl = serialNoUrl; }

    public int getId() { return id; }

    public void setProductCode(String productCode) {this.productCode = productCode; }
    public String getProductCode() { return productCode; }

}
