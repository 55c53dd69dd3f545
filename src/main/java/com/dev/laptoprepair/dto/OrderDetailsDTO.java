/*
 * One line of an order, as read by OrderItemAdapter: the name, the price as text, the quantity as
 * an Integer and an image name. Any field may be null, and the adapter then skips it.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of an item of an order.
 */
public class OrderDetailsDTO {

    @SerializedName("product_name")
    @Expose
    private String productName;
    @SerializedName("product_price")
    @Expose
    private String productPrice;
    /**
     * Boxed, so an absent quantity stays null.
     */
    @SerializedName("quantity")
    @Expose
    private Integer quantity;
    @SerializedName("product_image")
    @Expose
    private String productImage;

    public String getProductName() {
        return productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public String getProductImage() {
        return productImage;
    }
}
