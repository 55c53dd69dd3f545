/*
 * Splits the reply into three parts: result, holding the base URLs and latest_app_version, and two
 * Terms objects, each holding one description. AppSession stores the whole object as Gson JSON and
 * parses it back on each getUrls. Gson uses the same @SerializedName keys in both directions.
 * Renaming a Java field therefore breaks nothing, but changing a key breaks reply parsing and
 * makes already stored values read back as null. Callers reach a URL through
 * getUrls().getResult().
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the base_url reply: service directory, image folders and terms texts.
 */
public class UrlDto {

    @SerializedName("result")
    @Expose
    private Result result;
    /**
     * Terms shown to users, kept apart from engineerTerms.
     */
    @SerializedName("user_terms")
    @Expose
    private Terms userTerms;
    @SerializedName("engineer_terms")
    @Expose
    private Terms engineerTerms;

    public Result getResult() {
        return result;
    }

    public Terms getUserTerms() {
        return userTerms;
    }

    public Terms getEngineerTerms() {
        return engineerTerms;
    }

    /** Base URLs: the service directory ends with a slash; each other value is an image folder. */
    public static class Result {

        /**
         * Other paths are appended directly to this value.
         */
        @SerializedName("web_service_directory")
        @Expose
        private String webServiceDirectory;
        /**
         * Kept as text, so any version comparison is done by the caller.
         */
        @SerializedName("latest_app_version")
        @Expose
        private String latestAppVersion;
        @SerializedName("user")
        @Expose
        private String user;
        @SerializedName("advertisement_thumbnail")
        @Expose
        private String advertisementThumbnail;
        @SerializedName("category_thumbnail")
        @Expose
        private String categoryThumbnail;
        @SerializedName("category")
        @Expose
        private String category;
        /**
         * The key is "brand_thumbnail", while the field and getter spell it brandthumbnail.
         */
        @SerializedName("brand_thumbnail")
        @Expose
        private String brandthumbnail;
        @SerializedName("service")
        @Expose
        private String service;
        /**
         * OrderItemAdapter appends "/" and a file name to this value.
         */
        @SerializedName("product")
        @Expose
        private String product;
        @SerializedName("request")
        @Expose
        private String request;
        @SerializedName("task_thumbnail")
        @Expose
        private String taskThumbnail;
        @SerializedName("staff_photo_id_thumbnail")
        @Expose
        private String staffPhotoIdThumbnail;

        public String getWebServiceDirectory() {
            return webServiceDirectory;
        }

        /**
         * The getter name uses the JSON key's underscores while the field is camelCase, so callers
         * must use this exact name.
         */
        public String getLatest_app_version() {
            return latestAppVersion;
        }

        public String getUser() {
            return user;
        }

        public String getAdvertisementThumbnail() {
            return advertisementThumbnail;
        }

        public String getCategoryThumbnail() {
            return categoryThumbnail;
        }

        public String getCategory() {
            return category;
        }

        public String getBrandthumbnail() {
            return brandthumbnail;
        }

        public String getService() {
            return service;
        }

        public String getProduct() {
            return product;
        }

        public String getRequest() {
            return request;
        }

        public String getTaskThumbnail() {
            return taskThumbnail;
        }

        public String getStaffPhotoIdThumbnail() {
            return staffPhotoIdThumbnail;
        }
    }

    /**
     * Holds one terms text, and its description is null if absent.
     */
    public static class Terms {

        @SerializedName("description")
        @Expose
        private String description;

        public String getDescription() {
            return description;
        }
    }
}
