/*
 * Embeddable composite key holding the user id and role id of an AuthUserRole row. equals and
 * hashCode both use these two fields, so two separate key objects with the same values count as
 * the same key.
 */
package net.torlevo.tech.privilege.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * AuthUserRole 的联合主键
 */
@Embeddable
public class AuthUserRolePK implements Serializable {
	private static final long serialVersionUID = 1L;
	@Column(name = "USER_ID")
	private String userId;
	@Column(name = "ROLE_ID")
	private String roleId;

	/**
	 * JPA needs a no-argument constructor to build the key when it loads rows.
	 */
	public AuthUserRolePK() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AuthUserRolePK)) {
			return false;
		}
		AuthUserRolePK other = (AuthUserRolePK) o;
		return Objects.equals(userId, other.userId)
				&& Objects.equals(roleId, other.roleId);
	}

	@Override
	public int hashCode() {
		// Objects.hash accepts nulls, so a key with a missing field still hashes, consistently
		// with equals.
		return Objects.hash(userId, roleId);
	}
}
