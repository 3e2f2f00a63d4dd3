/*
 * Carries one Flowable historic process instance along with display data that a caller fills in
 * beside it. That data covers who started the instance, the task it currently waits on and that
 * task's assignee, and its start and end times as text. The class holds no logic, so any field
 * never assigned reads as null.
 */
package net.torlevo.tech.flowable.entity;

import org.flowable.engine.history.HistoricProcessInstance;

/**
 * 流程实例及其当前任务
 */
public class HistoryInstanceVO {

    /**
     * The engine's own record. The string fields below are separate values and are not derived
     * from it, so they do not follow changes to the instance.
     */
    private HistoricProcessInstance instance;
    private String startUserId;
    private String startUserName;
    private String currentTaskName;
    private String currentAssignee;
    private String currentAssigneeName;
    /**
     * Start and end times are kept as strings, so whoever sets them chooses the format and time
     * zone. The end time stays null until something assigns it.
     */
    private String instanceStartTime;
    private String instanceEndTime;

    public HistoricProcessInstance getInstance() {
        return instance;
    }

    public void setInstance(HistoricProcessInstance instance) {
        this.instance = instance;
    }

    public String getStartUserId() {
        return startUserId;
    }

    public void setStartUserId(String startUserId) {
        this.startUserId = startUserId;
    }

    public String getStartUserName() {
        return startUserName;
    }

    public String getCurrentTaskName() {
        return currentTaskName;
    }

    public void setCurrentTaskName(String currentTaskName) {
        this.currentTaskName = currentTaskName;
    }

    public String getCurrentAssignee() {
        return currentAssignee;
    }

    public void setCurrentAssignee(String currentAssignee) {
        this.currentAssignee = currentAssignee;
    }

    public String getCurrentAssigneeName() {
        return currentAssigneeName;
    }

    public void setCurrentAssigneeName(String currentAssigneeName) {
        this.currentAssigneeName = currentAssigneeName;
    }

    public String getInstanceStartTime() {
        return instanceStartTime;
    }

    public void setInstanceStartTime(String instanceStartTime) {
        this.instanceStartTime = instanceStartTime;
    }

    public String getInstanceEndTime() {
        return instanceEndTime;
    }

    public void setInstanceEndTime(String instanceEndTime) {
        this.instanceEndTime = instanceEndTime;
    }
}
