/*
 * Serves lookups of deployed process definitions under webresources/login/workflow/WorkFlowDefine.
 * The JSON HdQuery body goes straight to WorkFlowDefineService, and its HdGrid is returned
 * unchanged.
 */
package net.torlevo.tech.workflow.controller;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.springboot.core.HdGrid;
import net.torlevo.tech.workflow.service.WorkFlowDefineService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 工作流定义查看
 * 
 */
@Controller
@RequestMapping("webresources/login/workflow/WorkFlowDefine")
public class WorkFlowDefineController {
	@Autowired
	private WorkFlowDefineService workFlowDefineService;
	
	@RequestMapping("/findProc")
	@ResponseBody
	public HdGrid findProc(@RequestBody HdQuery query) {
		return workFlowDefineService.findDefineProc(query);
	}
	
	/**
	 * The query must carry procDefId, which the implementation reads to load the BPMN model; the
	 * rows are that definition's user tasks followed by its end events.
	 */
	@RequestMapping("/findProcAllUserTask")
	@ResponseBody
	public HdGrid findProcAllUserTask(@RequestBody HdQuery query) {
		return workFlowDefineService.findProcAllUserTask(query);
	}
}
