/*
 * JPA entity for SYS_LOG_TREE_CONFIG: each row names one menu id and is keyed by its own configId.
 */
package net.torlevo.tech.privilege.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 按菜单记录日志的配置: 未在 SysLogConfig 中配置的实体, 在这些菜单下变更时记录
 */
@Entity
@Table(name = "SYS_LOG_TREE_CONFIG")
public class SysLogTreeConfig implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@Column(name = "CONFIG_ID")
	private String configId;
	/**
	 * The mapping does not stop the same menu id from appearing in several rows. saveMenuConfig
	 * takes a string of privilege ids, and needMenuLog takes a single menu id.
	 */
	@Column(name = "MENU_ID")
	private String menuId;

	public String getConfigId() {
		return configId;
	}
	public void setConfigId(String configId) {
		this.configId = configId;
	}
	public String getMenuId() {
		return menuId;
	}
	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}
}
