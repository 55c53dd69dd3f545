/*
 * Profile reply holding a single Result with name, mobile number, email, address, picture and
 * photo-id strings. Both the outer class and Result implement Serializable, so the whole object
 * can be written out in one piece.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of the profile reply; Serializable because it is passed in a Bundle.
 */
public class ShowProfileDto implements Serializable {

    @SerializedName("result")
    @Expose
    private Result result;

    public Result getResult() {
        return result;
    }

    /**
     * Must stay Serializable as well, or writing the outer object fails with
     * NotSerializableException.
     */
    public static class Result implements Serializable {

        @SerializedName("first_name")
        @Expose
        private String firstName;
        @SerializedName("mobile_number")
        @Expose
        private String mobileNumber;
        @SerializedName("email")
        @Expose
        private String email;
        @SerializedName("address")
        @Expose
        private String address;
        /**
         * Kept as received, like photoId. Building a full URL from it is up to the caller.
         */
        @SerializedName("profile_picture")
        @Expose
        private String profilePicture;
        @SerializedName("photo_id")
        @Expose
        private String photoId;

        public String getFirstName() {
            return firstName;
        }

        public String getMobileNumber() {
            return mobileNumber;
        }

        public String getEmail() {
            return email;
        }

        public String getAddress() {
            return address;
        }

        public String getProfilePicture() {
            return profilePicture;
        }

        public String getPhotoId() {
            return photoId;
        }
    }
}
