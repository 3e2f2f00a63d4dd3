/*
 * Describes one task step of a process instance as plain strings: id, name, form key, assignee,
 * and start and end times, with no conversion or checks.
 */
package net.torlevo.tech.flowable.entity;

/**
 * 流程实例的一个步骤
 */
public class TaskInstanceVO {

    private String taskId;
    private String taskName;
    private String formKey;
    private String assignee;
    /**
     * The times are text, so sorting steps by these fields compares strings, not instants.
     */
    private String startTime;
    private String endTime;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getFormKey() {
        return formKey;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
