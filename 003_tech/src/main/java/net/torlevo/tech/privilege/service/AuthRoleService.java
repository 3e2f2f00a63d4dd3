/*
 * Contract for a user's role ids, the admin check, and finding users by role within an
 * organization, backed by AuthUserRole rows.
 */
package net.torlevo.tech.privilege.service;

import java.util.List;

public interface AuthRoleService {
	List<String> findRoleIdByUserId(String userId);
	boolean isAdmin(String userId);
	/** 担任角色 roleId 且属于机构 orgnId（allChild 时也含其下级机构）的用户id */
	List<String> findUserIdByRoleAndOrg(String roleId, String orgnId, boolean allChild);
}
