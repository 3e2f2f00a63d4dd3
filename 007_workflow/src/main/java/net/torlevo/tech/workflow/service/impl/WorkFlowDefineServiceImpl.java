/*
 * Reads deployed process definitions through Flowable's RepositoryService. One method lists the
 * latest version of each definition as ProcDefineBean rows. The other loads one definition's BPMN
 * model and lists its user tasks, followed by its end events wrapped as UserTask objects. Neither
 * method writes to the engine.
 */
package net.torlevo.tech.workflow.service.impl;

import java.util.ArrayList;
import java.util.List;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.springboot.core.HdGrid;
import net.torlevo.tech.util.HdUtils;
import net.torlevo.tech.workflow.entity.ProcDefineBean;
import net.torlevo.tech.workflow.service.WorkFlowDefineService;

import org.apache.log4j.Logger;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.EndEvent;
import org.flowable.bpmn.model.UserTask;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.repository.ProcessDefinition;
import org.flowable.engine.repository.ProcessDefinitionQuery;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WorkFlowDefineServiceImpl implements WorkFlowDefineService{
	private static Logger LOG = Logger.getLogger(WorkFlowDefineServiceImpl.class);
	
	@Autowired
	private RepositoryService repositoryService;
	
	/**
	 * 查询所有流程定义的最新版本
	 * @param query
	 * @return
	 */
	@Override
	public HdGrid findDefineProc(HdQuery query) {
		HdGrid result = new HdGrid();
		// latestVersion() keeps only the highest version for each definition key, so a key
		// deployed three times yields one row; rows are sorted by key in ascending order.
		ProcessDefinitionQuery processDefinitionQuery  =  repositoryService.createProcessDefinitionQuery().latestVersion().orderByProcessDefinitionKey().asc();
		// count() and list() run as two separate queries with the same criteria, and the total
		// comes from the count.
		result.setTotal(processDefinitionQuery.count());
		List<ProcessDefinition> processDefinitionList  =  processDefinitionQuery.list();
		List<ProcDefineBean> beanLs = new ArrayList<ProcDefineBean>();
		for (ProcessDefinition processDefinition : processDefinitionList) {
			ProcDefineBean bean = new ProcDefineBean();
			bean.setName(processDefinition.getName());
			// The int version is turned into text to fit the String field; for example, 3 becomes
			// "3".
			bean.setVersion(processDefinition.getVersion()+"");
			bean.setId(processDefinition.getId());
			beanLs.add(bean);
		}
		result.setRows(beanLs);
		return result;
	}
	/**
	 * 根据流程ID拿所有节点
	 * 必须传入参数procDefId
	 * @param query
	 * @return
	 */
	@Override
	public HdGrid findProcAllUserTask(HdQuery query) {
		HdGrid result = new HdGrid();
		BpmnModel bpmnModel = repositoryService.getBpmnModel(query.getStr("procDefId"));
		// Only the first process in the model is read, so a model holding several processes lists
		// just the nodes of the first one.
		org.flowable.bpmn.model.Process process = bpmnModel.getProcesses().get(0);
		List<UserTask> userTaskLs = process.findFlowElementsOfType(UserTask.class);
		List<EndEvent> endLs = process.findFlowElementsOfType(EndEvent.class);
		for (EndEvent end : endLs) {
			// Each end event becomes a new UserTask that carries only the end event's id and a
			// name, so callers receive one uniform list of nodes.
			UserTask userTask = new UserTask();
			userTask.setId(end.getId());
			// When HdUtils.strNotNull rejects the end event's name, the placeholder name endTask
			// is used instead.
			if(HdUtils.strNotNull(end.getName())) {
				userTask.setName(end.getName());
			}else {
				userTask.setName("endTask");
			}
			// End events are appended after all user tasks, so they always come last in the rows.
			userTaskLs.add(userTask);
		}
		result.setRows(userTaskLs);
		return result;
	}

}
