package net.torlevo.tech.privilege.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 角色。角色id为 'admin' 的角色是管理员角色。
 */
@Entity
@Table(name = "AUTH_ROLE")
public class AuthRole implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@Column(name = "ROLE_ID")
	private String roleId;
	/** 角色名称 */
	@Column(name = "NAME")
	private String name;
	/** 所属机构 */
	@Column(name = "ORGN_ID")
	private String orgnId;

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrgnId() {
		return orgnId;
	}

	public void setOrgnId(String orgnId) {
		this.orgnId = orgnId;
	}
}
