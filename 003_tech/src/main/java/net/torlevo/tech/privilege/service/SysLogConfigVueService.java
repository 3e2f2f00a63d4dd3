/*
 * Contract for maintaining SysLogConfig and SysLogTreeConfig rows and for asking whether a change
 * should be logged. needLog takes an entity class name and needMenuLog takes a menu id.
 */
package net.torlevo.tech.privilege.service;

import java.util.List;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.base.bean.HdTreeBean;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.privilege.entity.SysLogConfig;
import net.torlevo.tech.springboot.core.HdGrid;

public interface SysLogConfigVueService {
	HdGrid find(HdQuery hdQuery);
	SysLogConfig findone(String logId);
	void removeAll(List<SysLogConfig> syslogconfigLs);
	void remove(String logId);
	HdMessageCode saveone(SysLogConfig syslogconfig);
	int needLog(String classNam);
	List<HdTreeBean> findSelTreeForLog();
	HdMessageCode saveMenuConfig(String privilegeIds);
	boolean needMenuLog(String menuId);
}
