/*
 * Four strings describing one app entry: a name, a description, an image and a url. All are
 * read-only after Gson parses them.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of an app of ours; url is the Play Store package id.
 */
public class OurAppsDTO {

    @SerializedName("app_name")
    @Expose
    private String appName;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("url")
    @Expose
    private String url;

    public String getAppName() {
        return appName;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
