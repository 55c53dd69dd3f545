/*
 * Reply for a single product, so "result" is one object rather than a list. The price is kept as a
 * String here, while ProductListDto parses it as a Double. Any field absent from the reply is left
 * null.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the product-detail reply.
 */
public class ProductDetailDto {

    @SerializedName("result")
    @Expose
    private Result result;

    public Result getResult() {
        return result;
    }

    /**
     * Holds one product's name, price, category name, description and image name.
     */
    public static class Result {

        @SerializedName("product_name")
        @Expose
        private String productName;
        @SerializedName("product_price")
        @Expose
        private String productPrice;
        @SerializedName("category_name")
        @Expose
        private String categoryName;
        @SerializedName("description")
        @Expose
        private String description;
        @SerializedName("product_image")
        @Expose
        private String productImage;

        public String getProductName() {
            return productName;
        }

        public String getProductPrice() {
            return productPrice;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public String getDescription() {
            return description;
        }

        public String getProductImage() {
            return productImage;
        }
    }
}
