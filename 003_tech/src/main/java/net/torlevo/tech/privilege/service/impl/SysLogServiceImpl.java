/*
 * Queries and maintains SysLog audit records. find filters by free text on entityName or recNam
 * and, for a menu id other than "-1", by that menu and all of its submenus; it then fills in each
 * row's menu name from its privilege. findone fills in the same name for a single record. saveone
 * inserts or updates in a transaction of its own.
 */
package net.torlevo.tech.privilege.service.impl;

import java.util.List;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.privilege.entity.AuthPrivilege;
import net.torlevo.tech.privilege.entity.SysLog;
import net.torlevo.tech.privilege.service.AuthPrivilegeService;
import net.torlevo.tech.privilege.service.SysLogService;
import net.torlevo.tech.springboot.core.HdGrid;
import net.torlevo.tech.util.HdUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class SysLogServiceImpl implements SysLogService {

	@Autowired
	private AuthPrivilegeService authPrivilegeService;

	@Override
	public HdGrid find(HdQuery hdQuery) {
		String jpql = "select a  from SysLog a" + " where 1=1 ";
		QueryParamLs paramLs = new QueryParamLs();
		String anyQuery = hdQuery.getStr("anyQuery");
		if (HdUtils.strNotNull(anyQuery)) {
			paramLs.addParam("content", "%" + anyQuery + "%");
			jpql += " and (a.entityName like :content or a.recNam like :content)";
		}

		String menuId = hdQuery.getStr("menuId");
		// A menu id of "-1" is treated like no menu filter; otherwise the IN list holds every
		// submenu id returned for the chosen menu.
		if (HdUtils.strNotNull(menuId) && !"-1".equals(menuId)) {
			List<String> allSubLs = authPrivilegeService.findAllSubMenuId(menuId);
			paramLs.addParam("menuIdLs",allSubLs);
			jpql += " and a.menuId in :menuIdLs";
		}

		HdGrid list = JpaUtils.findAll(jpql, paramLs, hdQuery);
		init(list.getRows());

		return list;
	}


	private void init (List<SysLog> logLs) {
		for (SysLog log : logLs) {
			if (log.getMenuId() != null) {
				// Each row with a menu id costs one privilege lookup, so a page of 20 such rows
				// makes 20 lookups.
				log.setMenuName(authPrivilegeService.findone(log.getMenuId()).getText());
			}
		}
	}

	@Override
	public SysLog findone(String logId) {
		SysLog syslog = JpaUtils.findById(SysLog.class, logId);
		// The privilege lookup is skipped when the log has no menu id, and an unknown privilege
		// leaves menuName unset.
		AuthPrivilege privilege = syslog.getMenuId() == null ? null : JpaUtils.findById(AuthPrivilege.class,syslog.getMenuId());
		if (privilege != null) {
			syslog.setMenuName(privilege.getText());
		}
		return syslog;

	}
	
	private String transLogContent(String entityName, String logContent) {
		try {
			Class c =Class.forName(entityName);
			c.getMethod("transContent");
		}catch(Exception e) {
			
		}
		
		return logContent;
	}

	@Override
	@Transactional
	public void removeAll(List<SysLog> syslogLs) {
		// The given entities are handed to JpaUtils.removeAll as they are, inside this method's
		// transaction.
		JpaUtils.removeAll(syslogLs);
	}
	
	@Override
	@Transactional
	public void remove(String logId) {

		JpaUtils.remove(SysLog.class,logId);
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public HdMessageCode saveone(SysLog syslog) {
		// 独立事务：在业务实体提交的事件中调用，日志随调用方同步写入，失败时调用方可见
		if (HdUtils.strIsNull(syslog.getLogId())) {
			syslog.setLogId(HdUtils.genUuid());
			JpaUtils.save(syslog);
		} else {
			JpaUtils.update(syslog);
		}

		return HdUtils.genMsg(syslog);
	}

}
