package net.torlevo.tech.privilege.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * AuthRoleOrgn 的联合主键
 */
@Embeddable
public class AuthRoleOrgnPK implements Serializable {
	private static final long serialVersionUID = 1L;
	@Column(name = "ROLE_ID")
	private String roleId;
	@Column(name = "ORGN_ID")
	private String orgnId;
	@Column(name = "PRIVILEGE_ID")
	private String privilegeId;

	public AuthRoleOrgnPK() {
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getOrgnId() {
		return orgnId;
	}

	public void setOrgnId(String orgnId) {
		this.orgnId = orgnId;
	}

	public String getPrivilegeId() {
		return privilegeId;
	}

	public void setPrivilegeId(String privilegeId) {
		this.privilegeId = privilegeId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AuthRoleOrgnPK)) {
			return false;
		}
		AuthRoleOrgnPK other = (AuthRoleOrgnPK) o;
		return Objects.equals(roleId, other.roleId)
				&& Objects.equals(orgnId, other.orgnId)
				&& Objects.equals(privilegeId, other.privilegeId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(roleId, orgnId, privilegeId);
	}
}
