package net.torlevo.tech.privilege.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 角色的列权限：角色 roleId 在菜单 url 的表格中看不到列 columnProp。
 */
@Entity
@Table(name = "AUTH_ROLE_COLUMN_PRIVILEGE")
public class AuthRoleColumnPrivilege implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@Column(name = "ID")
	private String id;
	@Column(name = "ROLE_ID")
	private String roleId;
	/** 菜单 */
	@Column(name = "URL")
	private String url;
	/** 隐藏的列 */
	@Column(name = "COLUMN_PROP")
	private String columnProp;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getColumnProp() {
		return columnProp;
	}

	public void setColumnProp(String columnProp) {
		this.columnProp = columnProp;
	}
}
