/*
 * Holds one cart row as Gson fills it. Only the quantity can change afterwards, through
 * setNoOfProducts, which lets a screen show a new count without parsing again. The price is kept
 * as text, not as a number.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a cart row; no_of_products is the quantity.
 */
public class CartItemListDTO {

    @SerializedName("cart_id")
    @Expose
    private Integer cartId;
    @SerializedName("no_of_products")
    @Expose
    private Integer noOfProducts;
    @SerializedName("product_name")
    @Expose
    private String productName;
    @SerializedName("product_price")
    @Expose
    private String productPrice;
    @SerializedName("product_image")
    @Expose
    private String productImage;

    public Integer getCartId() {
        return cartId;
    }

    public Integer getNoOfProducts() {
        return noOfProducts;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductImage() {
        return productImage;
    }

    /**
     * Changes only this object, and nothing in this class sends the new count anywhere.
     */
    public void setNoOfProducts(Integer noOfProducts) {
        this.noOfProducts = noOfProducts;
    }
}
