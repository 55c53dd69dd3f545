/*
 * Plain Gson holder for an invoice line's JSON fields, with a getter and setter for each.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one invoice line. It carries the same keys as GetInvoiceDetailsDto plus photo_id.
 * The amount arrives as text and must be parsed before any arithmetic.
 */
public class GetInvoiceDto {

    @SerializedName("amount")
    @Expose
    private String amount;
    /**
     * created_at and updated_at stay raw strings; no date parsing happens here.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    /**
     * The ids are boxed Integers, so a key missing from the JSON leaves null; unboxing them into
     * int throws a NullPointerException.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("item_name")
    @Expose
    private String itemName;
    /**
     * The field and its accessors keep the JSON key's underscore spelling, so callers use
     * getPhoto_id and setPhoto_id.
     */
    @SerializedName("photo_id")
    @Expose
    private String photo_id;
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

    public String getPhoto_id() {
        return photo_id;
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

    public void setPhoto_id(String photo_id) {
        this.photo_id = photo_id;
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
