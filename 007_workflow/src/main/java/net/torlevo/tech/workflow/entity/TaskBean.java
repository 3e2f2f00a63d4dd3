/*
 * Carries one workflow task or history step as a flat set of fields, each with a plain getter and
 * setter. The fields hold ids for the task, its node, its execution, its process definition and
 * its instance, plus the people involved, several dates, a comment, a form key and two status
 * strings. The type parameter T is declared, but no field uses it.
 */
package net.torlevo.tech.workflow.entity;

import java.util.Date;

/**
 * 待办/已办任务及流程步骤
 *
 * @param <T> 业务数据
 */
public class TaskBean<T> {

    private String taskId;
    /**
     * The node key within the process definition. WorkFlowTest sees "approve" for the approval
     * step and "apply" after a jump back.
     */
    private String taskDefKey;
    private String taskName;
    /**
     * The account holding the task, for example "admin" after the assignUser route; assigneeName
     * holds the display name shown in history steps.
     */
    private String assignee;
    private String assigneeName;
    /**
     * The Date fields stay null until a caller sets them, and nothing here checks their order.
     */
    private Date createTime;
    private Date fromTime;
    private Date endTime;
    private Date hisTaskEndTime;
    private String executionId;
    /**
     * The form reference of the task; in WorkFlowTest the vacation approval task carries
     * "com/comflowdemoform".
     */
    private String formKey;
    /**
     * In WorkFlowTest, the comment given when the process starts appears on the second history
     * step.
     */
    private String comment;
    /**
     * The display name of whoever started the process, for example "管理员" for the admin account.
     */
    private String createUserName;
    private String procDefId;
    private String procDefname;
    private String procDefKey;
    /**
     * A primitive int, so an unset version reads as 0 rather than null.
     */
    private int procDefversion;
    private String procInsId;
    private String hisProcInsId;
    /**
     * In WorkFlowTest, myApprove rows carry "finish" here once the single approval has been sent.
     */
    private String status;
    /**
     * In WorkFlowTest, allTask rows carry "1" here while the process is suspended.
     */
    private String suspendFlg;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskDefKey() {
        return taskDefKey;
    }

    public void setTaskDefKey(String taskDefKey) {
        this.taskDefKey = taskDefKey;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public String getAssigneeName() {
        return assigneeName;
    }

    public void setAssigneeName(String assigneeName) {
        this.assigneeName = assigneeName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getFromTime() {
        return fromTime;
    }

    public void setFromTime(Date fromTime) {
        this.fromTime = fromTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getHisTaskEndTime() {
        return hisTaskEndTime;
    }

    public void setHisTaskEndTime(Date hisTaskEndTime) {
        this.hisTaskEndTime = hisTaskEndTime;
    }

    public String getExecutionId() {
        return executionId;
    }

    public void setExecutionId(String executionId) {
        this.executionId = executionId;
    }

    public String getFormKey() {
        return formKey;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getProcDefId() {
        return procDefId;
    }

    public void setProcDefId(String procDefId) {
        this.procDefId = procDefId;
    }

    public String getProcDefname() {
        return procDefname;
    }

    public void setProcDefname(String procDefname) {
        this.procDefname = procDefname;
    }

    public String getProcDefKey() {
        return procDefKey;
    }

    public void setProcDefKey(String procDefKey) {
        this.procDefKey = procDefKey;
    }

    public int getProcDefversion() {
        return procDefversion;
    }

    public void setProcDefversion(int procDefversion) {
        this.procDefversion = procDefversion;
    }

    public String getProcInsId() {
        return procInsId;
    }

    public void setProcInsId(String procInsId) {
        this.procInsId = procInsId;
    }

    public String getHisProcInsId() {
        return hisProcInsId;
    }

    public void setHisProcInsId(String hisProcInsId) {
        this.hisProcInsId = hisProcInsId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSuspendFlg() {
        return suspendFlg;
    }

    public void setSuspendFlg(String suspendFlg) {
        this.suspendFlg = suspendFlg;
    }
}
