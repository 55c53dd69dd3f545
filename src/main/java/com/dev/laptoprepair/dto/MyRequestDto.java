/*
 * One repair request as Gson parses it: who sent it, where, the problem text, the type, an image
 * name and the creation time. id and requestId are two separate integers, and both are kept. Every
 * field is read-only except requestStatus, which can be changed in place on the parsed object
 * without parsing again.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a repair request row; created_at is "yyyy-MM-dd hh:mm:ss".
 */
public class MyRequestDto {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("request_id")
    @Expose
    private Integer requestId;
    @SerializedName("request_status")
    @Expose
    private String requestStatus;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("mobile_number")
    @Expose
    private String mobileNumber;
    @SerializedName("problem")
    @Expose
    private String problem;
    @SerializedName("request_type")
    @Expose
    private String requestType;
    @SerializedName("request_image")
    @Expose
    private String requestImage;
    /**
     * Kept as raw text, so any date parsing or formatting is done by the caller.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;

    public Integer getId() {
        return id;
    }

    public Integer getRequestId() {
        return requestId;
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getProblem() {
        return problem;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getRequestImage() {
        return requestImage;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Changes only this object, and nothing here sends the new status anywhere.
     */
    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }
}
