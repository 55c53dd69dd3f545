/*
 * Gson model of one brand: its id, type, category id, name and image name. Each field is filled
 * from the snake_case key named in @SerializedName. The getters are read-only, so the values stay
 * as parsed.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BrandDTO {

    /**
     * Boxed Integer, so a missing or null key leaves null rather than 0.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("category_id")
    @Expose
    private Integer categoryId;
    @SerializedName("brand_name")
    @Expose
    private String brandName;
    @SerializedName("brand_image")
    @Expose
    private String brandImage;

    public Integer getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getBrandImage() {
        return brandImage;
    }
}
