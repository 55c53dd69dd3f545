/*
 * List of rating types under "result", each with an integer id and a text label.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RatingTypeDto {

    @SerializedName("result")
    @Expose
    private List<Result> result;

    public List<Result> getResult() {
        return result;
    }

    public static class Result {

        /**
         * Boxed, so an absent id stays null.
         */
        @SerializedName("rating_type_id")
        @Expose
        private Integer ratingTypeId;
        @SerializedName("type")
        @Expose
        private String type;

        public Integer getRatingTypeId() {
            return ratingTypeId;
        }

        public String getType() {
            return type;
        }
    }
}
