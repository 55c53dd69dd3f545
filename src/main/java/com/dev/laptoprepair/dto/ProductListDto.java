/*
 * Product list reply, with the products under "result" in the order received. Each Result carries
 * the id, name, numeric price and image name that a list row needs. The list is null if the key is
 * missing.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a product list reply.
 */
public class ProductListDto {

    @SerializedName("result")
    @Expose
    private List<Result> result;

    public List<Result> getResult() {
        return result;
    }

    public static class Result {

        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("product_name")
        @Expose
        private String productName;
        /**
         * A Double here, unlike the String price in ProductDetailDto, so turning it into text is
         * left to the screen.
         */
        @SerializedName("product_price")
        @Expose
        private Double productPrice;
        @SerializedName("product_image")
        @Expose
        private String productImage;

        public Integer getId() {
            return id;
        }

        public String getProductName() {
            return productName;
        }

        public Double getProductPrice() {
            return productPrice;
        }

        public String getProductImage() {
            return productImage;
        }
    }
}
