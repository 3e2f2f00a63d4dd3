/*
 * Exposes the workflow operations as HTTP endpoints under webresources/login/workflow/WorkFlow.
 * Each handler passes its input straight to WorkFlowService, except myApply, which asks
 * HdInstanceService. Grid endpoints read an HdQuery from the JSON body and return an HdGrid.
 * Action endpoints take plain request parameters such as taskId, procInsId or userId and return an
 * HdMessageCode. No state is kept between requests beyond the two injected services.
 */
package net.torlevo.tech.workflow.controller;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.flowable.service.HdInstanceService;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.springboot.core.HdGrid;
import net.torlevo.tech.util.HdUtils;
import net.torlevo.tech.workflow.service.WorkFlowService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 工作流我的待办,我的已办,我的申请,传递,挂起,激活,指定处理人,自由跳转
 * 
 */
@Controller
@RequestMapping("webresources/login/workflow/WorkFlow")
public class WorkFlowController {
	@Autowired
	private WorkFlowService workFlowService;
	@Autowired
	private HdInstanceService hdInstanceService;
	
	@RequestMapping("/myTodo")
	@ResponseBody
	public HdGrid myTodo(@RequestBody HdQuery query) {
		return this.workFlowService.taskShow(query);
	}
	
	@RequestMapping("/myApprove")
	@ResponseBody
	public HdGrid myApprove(@RequestBody HdQuery query) {
		return this.workFlowService.taskHistoryShow(query);
	}
	
	@RequestMapping("/myApply")
	@ResponseBody
	public HdGrid myApply(@RequestBody HdQuery query,String type) {
		HdGrid grid = new HdGrid();
		// Rows are the process instances still in progress that were started by the current user,
		// as given by HdUtils.getCurUserId().
		grid.setRows(this.hdInstanceService.queryAllProgressInstanceByStartUserId(HdUtils.getCurUserId()));
		// The total is the size of that same list, so every row arrives in one page; for example,
		// 3 running instances give a total of 3.
		grid.setTotal(grid.getRows().size());
		return grid;
	}
	
	@RequestMapping("/send")
	@ResponseBody
	public HdMessageCode send(String taskId,String procInsId) {
		//TODO 缺少分支条件
		Map<String,Object> variables = new HashMap<String,Object>();
		// Completes the task with an empty comment and an empty variable map, so nothing
		// downstream of the task receives variables from this call.
		this.workFlowService.complete(taskId, procInsId, "", variables);
		HdMessageCode result = new HdMessageCode();
		// The fixed success code and message are built only after complete returns; if complete
		// throws, no message object is returned.
		result.setCode("1");
		result.setMessage("传递成功！");
		return result;
	}
	
	@RequestMapping("/graph")
	@ResponseBody
	public void graph(HttpServletResponse httpServletResponse,String processId) {
		// The service writes the diagram straight into the servlet response, so this handler
		// returns nothing itself.
		workFlowService.genProcessDiagram(httpServletResponse, processId);
	}
	
	@RequestMapping("/findHisFlow")
	@ResponseBody
	public HdGrid findHisFlow(@RequestBody HdQuery query) {
		HdGrid result = new HdGrid();
		result.setRows(this.workFlowService.findHisFlow(query));
		return result;
	}
	
	@RequestMapping("/suspend")
	@ResponseBody
	public HdMessageCode suspend(String procInsId) {
		// Suspend and activate both act on a process instance id, not a task id, and the reply
		// from HdUtils.genMsg() is built only after the call returns.
		this.workFlowService.suspendProcessInstanceById(procInsId);
		return HdUtils.genMsg();
	}
	
	@RequestMapping("/activate")
	@ResponseBody
	public HdMessageCode activate(String procInsId) {
		this.workFlowService.activateProcessInstanceById(procInsId);
		return HdUtils.genMsg();
	}
	
	@RequestMapping("/allTask")
	@ResponseBody
	public HdGrid allTask(@RequestBody HdQuery query) {
		return this.workFlowService.allTask(query);
	}
	
	@RequestMapping("/assignUser")
	@ResponseBody
	public HdMessageCode assignUser(String taskId,String userId) {
		// Reassigns the single task with this id to the given user id.
		this.workFlowService.assignUser(taskId, userId);
		return HdUtils.genMsg();
	}
	
	@RequestMapping("/jumpTask")
	@ResponseBody
	public HdMessageCode jumpTask(String procInsId,String targetTaskDefKey) {
		// Moves the instance given by procInsId to the node whose element id is targetTaskDefKey.
		// WorkFlowDefineService.findProcAllUserTask lists such ids as user task and end event ids.
		this.workFlowService.jump(procInsId, targetTaskDefKey);
		return HdUtils.genMsg();
	}
}
