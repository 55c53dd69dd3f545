/*
 * Holds one invoice's details as read from or written to JSON by Gson. Each field maps to a
 * snake_case key named in its annotation. The getters and setters only read and store the fields,
 * with no checks or conversion, so whatever Gson fills in is passed on to callers as it is.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of invoice details. It has the same keys as GetInvoiceDto except photo_id. The amount
 * is text and the ids are boxed, so they are null when the key is absent.
 */
public class GetInvoiceDetailsDto {

    /**
     * Kept as text with no numeric parsing, so "12.50" comes back as that exact string and callers
     * must parse it themselves.
     */
    @SerializedName("amount")
    @Expose
    private String amount;
    /**
     * Timestamps stay raw strings; no date format is parsed or checked here.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("item_name")
    @Expose
    private String itemName;
    @SerializedName("request_id")
    @Expose
    private Integer requestId;
    @SerializedName("staff_member_id")
    @Expose
    private Integer staffMemberId;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    @SerializedName("user_id")
    @Expose
    private Integer userId;

    public String getAmount() {
        return amount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Integer getId() {
        return id;
    }

    public String getItemName() {
        return itemName;
    }

    public Integer getRequestId() {
        return requestId;
    }

    public Integer getStaffMemberId() {
        return staffMemberId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public Integer getUserId() {
        return userId;
    }

    /**
     * Setters store the value unchecked, including null or an empty string.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setRequestId(Integer requestId) {
        this.requestId = requestId;
    }

    public void setStaffMemberId(Integer staffMemberId) {
        this.staffMemberId = staffMemberId;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
