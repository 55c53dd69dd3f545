/*
 * Wraps the category list that arrives under the "result" key. Each Result holds one category's
 * id, type, name and image name. getResult is null when the key is missing, and the list keeps the
 * reply's order.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the categories reply.
 */
public class HomeDto {

    @SerializedName("result")
    @Expose
    private List<Result> result;

    public List<Result> getResult() {
        return result;
    }

    /** A category; type is "service" or "product". */
    public static class Result {

        /**
         * Boxed, so a missing id reads as null rather than 0.
         */
        @SerializedName("category_id")
        @Expose
        private Integer categoryId;
        @SerializedName("type")
        @Expose
        private String type;
        @SerializedName("category_name")
        @Expose
        private String categoryName;
        @SerializedName("category_image")
        @Expose
        private String categoryImage;

        public Integer getCategoryId() {
            return categoryId;
        }

        public String getType() {
            return type;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public String getCategoryImage() {
            return categoryImage;
        }
    }
}
