/*
 * JPA entity for SYS_LOG_CONFIG rows, keyed by logId. SysLogConfigVueService maintains them, and
 * its needLog takes a class name of the kind held in entyCode.
 */
package net.torlevo.tech.privilege.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 实体日志配置: entyCode 为实体类全名, isLog "1" 记录, 其它值不记录
 */
@Entity
@Table(name = "SYS_LOG_CONFIG")
public class SysLogConfig implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@Column(name = "LOG_ID")
	private String logId;
	@Column(name = "ENTY_NAME")
	private String entyName;
	@Column(name = "ENTY_CODE")
	private String entyCode;
	/**
	 * A string rather than a boolean. Only "1" turns logging on; null, "0" and "true" all leave it
	 * off.
	 */
	@Column(name = "IS_LOG")
	private String isLog;

	public String getLogId() {
		return logId;
	}
	public void setLogId(String logId) {
		this.logId = logId;
	}
	public String getEntyName() {
		return entyName;
	}
	public void setEntyName(String entyName) {
		this.entyName = entyName;
	}
	public String getEntyCode() {
		return entyCode;
	}
	public void setEntyCode(String entyCode) {
		this.entyCode = entyCode;
	}
	public String getIsLog() {
		return isLog;
	}
	public void setIsLog(String isLog) {
		this.isLog = isLog;
	}
}
