package net.torlevo.tech.workflow.service;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.springboot.core.HdGrid;
import net.torlevo.tech.workflow.entity.TaskBean;

public interface WorkFlowService {
	/**
	 * 启动工作流
	 * @param procKey
	 * @param busiId
	 * @param comment
	 * @param variables
	 * @return
	 */
	public String taskStart(String procKey,String busiId,String comment,Map<String,Object> variables);
	/**
	 * 展示任务
	 * @param query
	 */
	public HdGrid taskShow(HdQuery query);
	/**
	 * 展示历史流程
	 * @param query
	 */
	public HdGrid taskHistoryShow(HdQuery query);
	/**
	 * 展示所有任务
	 * @param query
	 */
	public HdGrid allTask(HdQuery query);
	/**
	 * 执行任务
	 * @param taskId
	 * @param procInsId
	 * @param comment
	 * @param variables
	 */
	public void complete(String taskId,String procInsId,String comment,Map<String,Object> variables);

	/**
	 * 审批通过，并自动跳转任务
	 * @param taskId
	 * @param procInsId
	 * @param comment
	 * @param targetTaskDefKey
	 * @param jumpToStart 是否跳转至发起节点
	 */
	public void completeAndJump(final String taskId,final String procInsId, final String comment, final String targetTaskDefKey,final boolean jumpToStart);
	/**
	 * 跳转至指定的任务节点
	 * @param procInsId
	 * @param targetTaskDefKey
	 */
	public void jump(String procInsId,String targetTaskDefKey);
	/**
	 * 根据执行流程实例ID，暂停流程
	 * @param procInsId
	 */
	public void suspendProcessInstanceById(String procInsId);

	/**
	 * 根据执行流程实例ID，激活流程
	 * @param procInsId
	 */
	public void activateProcessInstanceById(String procInsId);
	
	/**
	 * 指定任务处理人
	 * @param taskId
	 * @param userId
	 */
	public void assignUser(String taskId,String userId);
	
	/**
	 * 跳转至指定的任务节点
	 * @param procInsId
	 * @param targetTaskDefKey
	 */
	public void jumpToTaskDefKey(final String procInsId,final String targetTaskDefKey);
	/**
	 * 流程图
	 * @param processId
	 */
	public void genProcessDiagram(HttpServletResponse httpServletResponse,String processId);
	/**
	 * 流程历史步骤List
	 * @param query
	 * @return
	 */
	public List<TaskBean> findHisFlow(HdQuery query);
	
	/**
	 * 根据流程实例id获取业务id
	 * @param procInsId
	 * @return
	 */
	public String findBusiPkId(String procInsId);
}
