/*
 * Id and name pair for one city, with setters so entries can be built in code as well as parsed by
 * Gson.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetCitiesDto {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Shown by the spinners' ArrayAdapter. */
    @Override
    public String toString() {
        // Returns null when the name is absent.
        return name;
    }
}
