/*
 * Gson model of one advertisement: an id, a description, an image string and a from/to date range,
 * all read from JSON keys of the same names.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdvertiseDTO {

    @SerializedName("description")
    @Expose
    private String description;
    /**
     * from_date and to_date stay unparsed strings; any comparison against today needs parsing
     * first.
     */
    @SerializedName("from_date")
    @Expose
    private String fromDate;
    /**
     * Boxed so a missing id key stays null instead of 0.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("to_date")
    @Expose
    private String toDate;

    public String getDescription() {
        return description;
    }

    public String getFromDate() {
        return fromDate;
    }

    public Integer getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getToDate() {
        return toDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }
}
