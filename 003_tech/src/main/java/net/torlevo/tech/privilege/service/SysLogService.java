/*
 * Contract for listing, loading, deleting and saving SysLog rows; find returns an HdGrid built
 * from the HdQuery filters.
 */
package net.torlevo.tech.privilege.service;

import java.util.List;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.privilege.entity.SysLog;
import net.torlevo.tech.springboot.core.HdGrid;

public interface SysLogService {
	HdGrid find(HdQuery hdQuery);
	SysLog findone(String logId);
	void removeAll(List<SysLog> syslogLs);
	void remove(String logId);
	HdMessageCode saveone(SysLog syslog);
}
