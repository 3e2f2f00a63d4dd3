package net.torlevo.tech.privilege.entity;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 角色在某菜单下可以查看的机构
 */
@Entity
@Table(name = "AUTH_ROLE_ORGN")
public class AuthRoleOrgn implements Serializable {
	private static final long serialVersionUID = 1L;
	@EmbeddedId
	private AuthRoleOrgnPK authRoleOrgnPK;

	public AuthRoleOrgnPK getAuthRoleOrgnPK() {
		return authRoleOrgnPK;
	}

	public void setAuthRoleOrgnPK(AuthRoleOrgnPK authRoleOrgnPK) {
		this.authRoleOrgnPK = authRoleOrgnPK;
	}
}
