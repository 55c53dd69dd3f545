/*
 * Gson model of one notification: a title, a description, a type and a read state, with a creation
 * time and the ids of a related request and task. All fields are filled from JSON keys of the same
 * names and may be null when a key is absent.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationDTO {

    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * notification_id is an Integer here, unlike UserDTO's notificationId, which is a String.
     */
    @SerializedName("notification_id")
    @Expose
    private Integer notificationId;
    @SerializedName("notification_type")
    @Expose
    private String notificationType;
    /**
     * read_status is a string, not a boolean, so any test for "read" compares text.
     */
    @SerializedName("read_status")
    @Expose
    private String read_status;
    /**
     * request_id and task_id are boxed, so a notification with no related request or task leaves
     * null here rather than 0.
     */
    @SerializedName("request_id")
    @Expose
    private Integer request_id;
    @SerializedName("task_id")
    @Expose
    private Integer task_id;
    @SerializedName("title")
    @Expose
    private String title;

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public Integer getNotificationId() {
        return notificationId;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public String getRead_status() {
        return read_status;
    }

    public Integer getRequest_id() {
        return request_id;
    }

    public Integer getTask_id() {
        return task_id;
    }

    public String getTitle() {
        return title;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNotificationId(Integer notificationId) {
        this.notificationId = notificationId;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public void setRead_status(String read_status) {
        this.read_status = read_status;
    }

    public void setRequest_id(Integer request_id) {
        this.request_id = request_id;
    }

    public void setTask_id(Integer task_id) {
        this.task_id = task_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
