/*
 * JPA entity for one AUTH_USER_ROLE row linking a user to a role; its only field is the composite
 * key, which AuthRoleServiceImpl queries through authUserRolePK.userId and authUserRolePK.roleId.
 */
package net.torlevo.tech.privilege.entity;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 用户的角色
 */
@Entity
@Table(name = "AUTH_USER_ROLE")
public class AuthUserRole implements Serializable {
	private static final long serialVersionUID = 1L;
	@EmbeddedId
	private AuthUserRolePK authUserRolePK;

	public AuthUserRolePK getAuthUserRolePK() {
		return authUserRolePK;
	}

	public void setAuthUserRolePK(AuthUserRolePK authUserRolePK) {
		this.authUserRolePK = authUserRolePK;
	}
}
