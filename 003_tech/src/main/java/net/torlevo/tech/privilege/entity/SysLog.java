/*
 * JPA entity for SYS_LOG, one row per recorded change to a business entity. It stores what kind of
 * change it was, which entity class changed, its content, and the user, address and menu involved;
 * it inherits further fields from AuditEntityBean.
 */
package net.torlevo.tech.privilege.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import net.torlevo.tech.base.bean.AuditEntityBean;

/**
 * 业务实体变更日志 (LoggerEntityListener 写入; 记录时间为 recTim, 操作人为 recNam)
 */
@Entity
@Table(name = "SYS_LOG")
public class SysLog extends AuditEntityBean {
	private static final long serialVersionUID = 1L;
	@Id
	@Column(name = "LOG_ID")
	private String logId;
	/** A 新增 / U 修改 / D 删除 */
	@Column(name = "LOG_TYPE")
	private String logType;
	@Column(name = "ENTITY_NAME")
	private String entityName;
	@Column(name = "LOG_CONTENT")
	private String logContent;
	@Column(name = "USER_ID")
	private String userId;
	/** 客户端地址+请求路径 */
	@Column(name = "USER_IP")
	private String userIp;
	/**
	 * Holds the id of the menu the change was made under. SysLogTreeConfig also stores menu ids,
	 * and needMenuLog takes one.
	 */
	@Column(name = "MENU_ID")
	private String menuId;
	@Transient
	private String menuName;

	public String getLogId() {
		return logId;
	}
	public void setLogId(String logId) {
		this.logId = logId;
	}
	public String getLogType() {
		return logType;
	}
	public void setLogType(String logType) {
		this.logType = logType;
	}
	public String getEntityName() {
		return entityName;
	}
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
	public String getLogContent() {
		return logContent;
	}
	public void setLogContent(String logContent) {
		this.logContent = logContent;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserIp() {
		return userIp;
	}
	public void setUserIp(String userIp) {
		this.userIp = userIp;
	}
	public String getMenuId() {
		return menuId;
	}
	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}
	public String getMenuName() {
		return menuName;
	}
	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}
}
