/*
 * Maps each row of AUTH_ROLE_PRIVILEGE to an entity whose only state is its embedded
 * role-privilege key, so a row records just that one role may open one privilege.
 */
package net.torlevo.tech.privilege.entity;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 角色可以打开的菜单
 */
@Entity
@Table(name = "AUTH_ROLE_PRIVILEGE")
public class AuthRolePrivilege implements Serializable {
	private static final long serialVersionUID = 1L;
	@EmbeddedId
	private AuthRolePrivilegePK authRolePrivilegePK;

	public AuthRolePrivilegePK getAuthRolePrivilegePK() {
		return authRolePrivilegePK;
	}

	public void setAuthRolePrivilegePK(AuthRolePrivilegePK authRolePrivilegePK) {
		this.authRolePrivilegePK = authRolePrivilegePK;
	}
}
