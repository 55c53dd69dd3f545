/*
 * One staff task as Gson parses it: the id, name, status, priority, start date and creation time.
 * All values are text except the id. Only the status can be changed afterwards, through setStatus.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a staff task row; the dates are "yyyy-MM-dd hh:mm:ss".
 */
public class TaskDTO {

    @SerializedName("task_id")
    @Expose
    private Integer taskId;
    @SerializedName("task_name")
    @Expose
    private String taskName;
    /**
     * The JSON key "task_status" maps to the field status. The field can be renamed freely, but
     * the key must match the reply.
     */
    @SerializedName("task_status")
    @Expose
    private String status;
    @SerializedName("priority")
    @Expose
    private String priority;
    @SerializedName("start_date")
    @Expose
    private String startDate;
    @SerializedName("created_at")
    @Expose
    private String createdAt;

    public Integer getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getStatus() {
        return status;
    }

    public String getPriority() {
        return priority;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Changes only this object, and nothing here sends the new status anywhere.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
