/*
 * Gson model of a user account: names, contact details, address and location, device and app
 * details, verification state, the user type and timestamps. Every field is mapped from a JSON
 * key, and several names differ from their keys, such as latitude and longitude held as lat and
 * lon. Four fields are typed Object, so Gson stores whatever JSON value arrives and callers must
 * check the runtime type before casting.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserDTO {

@SerializedName("address")
@Expose
private String address;
@SerializedName("app_version")
@Expose
private String appVersion;
@SerializedName("country_code")
@Expose
private String countryCode;
@SerializedName("created_at")
@Expose
private String createdAt;
/**
 * As an Object, Gson fills this with null, a String, a Double for a number, a map for a JSON
 * object or a list for an array; the same holds for mobile_verification_code, profile_picture and
 * token.
 */
@SerializedName("deleted_at")
@Expose
private Object deletedAt;
@SerializedName("device_id")
@Expose
private String deviceId;
@SerializedName("device_type")
@Expose
private String deviceType;
@SerializedName("email")
@Expose
private String email;
@SerializedName("first_name")
@Expose
private String firstName;
/**
 * Boxed so a missing id stays null; unboxing it into int would throw.
 */
@SerializedName("id")
@Expose
private Integer id;
@SerializedName("landmark")
@Expose
private String landmark;
@SerializedName("last_name")
@Expose
private String lastName;
/**
 * Latitude and longitude arrive as strings under the keys latitude and longitude but live in lat
 * and lon; parse them before any map or distance use, and expect null when absent.
 */
@SerializedName("latitude")
@Expose
private String lat;
@SerializedName("longitude")
@Expose
private String lon;
/**
 * Kept as text, together with country_code, so leading zeros and a plus sign survive.
 */
@SerializedName("mobile_number")
@Expose
private String mobileNumber;
@SerializedName("mobile_verification_code")
@Expose
private Object mobileVerificationCode;
    /**
     * Verification state is a string, not a boolean, so checks compare its text.
     */
    @SerializedName("mobile_verification_status")
    @Expose
    private String mobile_verification_status;
/**
 * Unlike NotificationDTO's Integer notification id, this one is a String.
 */
@SerializedName("notification_id")
@Expose
private String notificationId;
@SerializedName("password")
@Expose
private String password;
/**
 * Held as text, so a pin code with leading zeros keeps them.
 */
@SerializedName("pin_code")
@Expose
private String pin_code;
@SerializedName("profile_picture")
@Expose
private Object profilePicture;
@SerializedName("token")
@Expose
private Object token;
@SerializedName("updated_at")
@Expose
private String updatedAt;
/**
 * user_type is free text; code that branches on the kind of user compares this string.
 */
@SerializedName("user_type")
@Expose
private String userType;

public String getAddress() {
return address;
}

public String getAppVersion() {
return appVersion;
}

public String getCountryCode() {
return countryCode;
}

public String getCreatedAt() {
return createdAt;
}

public Object getDeletedAt() {
return deletedAt;
}

public String getDeviceId() {
return deviceId;
}

public String getDeviceType() {
return deviceType;
}

public String getEmail() {
return email;
}

public String getFirstName() {
return firstName;
}

public Integer getId() {
return id;
}

public String getLandmark() {
return landmark;
}

public String getLastName() {
return lastName;
}

public String getLat() {
return lat;
}

public String getLon() {
return lon;
}

public String getMobileNumber() {
return mobileNumber;
}

/**
 * Returns the raw Object Gson produced; a numeric code comes back as a Double, not an Integer.
 */
public Object getMobileVerificationCode() {
return mobileVerificationCode;
}

    public String getMobile_verification_status() {
        return mobile_verification_status;
    }

public String getNotificationId() {
return notificationId;
}

public String getPassword() {
return password;
}

public String getPin_code() {
return pin_code;
}

/**
 * Not a String, so code that loads the picture must check the runtime type first; null when the
 * key is absent or JSON null.
 */
public Object getProfilePicture() {
return profilePicture;
}

public Object getToken() {
return token;
}

public String getUpdatedAt() {
return updatedAt;
}

public String getUserType() {
return userType;
}

public void setAddress(String address) {
this.address = address;
}

public void setAppVersion(String appVersion) {
this.appVersion = appVersion;
}

public void setCountryCode(String countryCode) {
this.countryCode = countryCode;
}

public void setCreatedAt(String createdAt) {
this.createdAt = createdAt;
}

public void setDeletedAt(Object deletedAt) {
this.deletedAt = deletedAt;
}

public void setDeviceId(String deviceId) {
this.deviceId = deviceId;
}

public void setDeviceType(String deviceType) {
this.deviceType = deviceType;
}

public void setEmail(String email) {
this.email = email;
}

public void setFirstName(String firstName) {
this.firstName = firstName;
}

public void setId(Integer id) {
this.id = id;
}

public void setLandmark(String landmark) {
this.landmark = landmark;
}

public void setLastName(String lastName) {
this.lastName = lastName;
}

public void setLat(String lat) {
this.lat = lat;
}

public void setLon(String lon) {
this.lon = lon;
}

public void setMobileNumber(String mobileNumber) {
this.mobileNumber = mobileNumber;
}

public void setMobileVerificationCode(Object mobileVerificationCode) {
this.mobileVerificationCode = mobileVerificationCode;
}

    public void setMobile_verification_status(String mobile_verification_status) {
        this.mobile_verification_status = mobile_verification_status;
    }

    public void setNotificationId(String notificationId) {
this.notificationId = notificationId;
}

public void setPassword(String password) {
this.password = password;
}

public void setPin_code(String pin_code) {
this.pin_code = pin_code;
}

public void setProfilePicture(Object profilePicture) {
this.profilePicture = profilePicture;
}

public void setToken(Object token) {
this.token = token;
}

public void setUpdatedAt(String updatedAt) {
this.updatedAt = updatedAt;
}

public void setUserType(String userType) {
this.userType = userType;
}

}
