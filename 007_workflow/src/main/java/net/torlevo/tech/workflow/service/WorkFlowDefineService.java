package net.torlevo.tech.workflow.service;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.springboot.core.HdGrid;

/**
 * 工作流定义接口设计类
 * 
 */
public interface WorkFlowDefineService {
	/**
	 * 查询所有流程定义的最新版本
	 * @param query
	 * @return
	 */
	public HdGrid findDefineProc(HdQuery query);
	/**
	 * 根据流程ID拿所有节点
	 * 必须传入参数procDefId
	 * @param query
	 * @return
	 */
	public HdGrid findProcAllUserTask(HdQuery query);
}
