/*
 * List of services under "result", each with an id, a type, a name and an image name. The list is
 * null if the key is missing, and it keeps the reply's order.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the sub-categories reply for services.
 */
public class SubCategoryDto {

    @SerializedName("result")
    @Expose
    private List<Result> result;

    public List<Result> getResult() {
        return result;
    }

    /** A service; type "list" makes SubmitProblem show the general service list. */
    public static class Result {

        /**
         * Boxed, so a missing id reads as null rather than 0.
         */
        @SerializedName("id")
        @Expose
        private Integer id;
        /**
         * Kept as raw text. Callers compare it to decide how to treat the service.
         */
        @SerializedName("type")
        @Expose
        private String type;
        @SerializedName("service_name")
        @Expose
        private String serviceName;
        @SerializedName("service_image")
        @Expose
        private String serviceImage;

        public Integer getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getServiceName() {
            return serviceName;
        }

        public String getServiceImage() {
            return serviceImage;
        }
    }
}
