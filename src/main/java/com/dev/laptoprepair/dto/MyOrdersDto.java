/*
 * Gson model of one order summary in a customer's order list: the order id, a creation time, a
 * status, a subtotal, a product image string and the buyer's name.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MyOrdersDto {

    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("order_id")
    @Expose
    private Integer orderId;
    /**
     * Keeps the JSON key's underscore spelling in the field and its accessors.
     */
    @SerializedName("product_image")
    @Expose
    private String product_image;
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * The subtotal arrives as text, so it must be parsed before any sum; a missing key leaves
     * null.
     */
    @SerializedName("sub_total")
    @Expose
    private String subTotal;
    @SerializedName("user_name")
    @Expose
    private String userName;

    public String getCreatedAt() {
        return createdAt;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public String getProduct_image() {
        return product_image;
    }

    public String getStatus() {
        return status;
    }

    public String getSubTotal() {
        return subTotal;
    }

    public String getUserName() {
        return userName;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public void setProduct_image(String product_image) {
        this.product_image = product_image;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubTotal(String subTotal) {
        this.subTotal = subTotal;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
