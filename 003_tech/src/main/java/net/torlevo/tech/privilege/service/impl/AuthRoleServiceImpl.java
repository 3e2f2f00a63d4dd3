/*
 * Answers role questions with JPQL over AuthUserRole: a user's role ids, whether those include the
 * admin role id, and which users hold a role within an organization or its subtree.
 */
package net.torlevo.tech.privilege.service.impl;

import java.util.List;

import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.privilege.service.AuthRoleService;

import org.springframework.stereotype.Component;

/**
 * 管理员：担任角色 'admin' 的用户。
 */
@Component
public class AuthRoleServiceImpl implements AuthRoleService {

    /**
     * Matched with List.contains, so the comparison is exact and case-sensitive: a role id 'Admin'
     * does not make a user an administrator.
     */
    public static final String ADMIN_ROLE_ID = "admin";

    @Override
    public List<String> findRoleIdByUserId(String userId) {
        QueryParamLs paramLs = new QueryParamLs();
        paramLs.addParam("userId", userId);
        return JpaUtils.findAll("select r.authUserRolePK.roleId from AuthUserRole r where r.authUserRolePK.userId = :userId", paramLs);
    }

    @Override
    public boolean isAdmin(String userId) {
        // Costs one query per call; a user with no role rows is not an administrator.
        return findRoleIdByUserId(userId).contains(ADMIN_ROLE_ID);
    }

    @Override
    public List<String> findUserIdByRoleAndOrg(String roleId, String orgnId, boolean allChild) {
        String jpql = "select a.userId from AuthUser a where a.userId in(select r.authUserRolePK.userId from AuthUserRole r where r.authUserRolePK.roleId = :roleId)";
        QueryParamLs paramLs = new QueryParamLs();
        paramLs.addParam("roleId", roleId);
        if (allChild) {
            // recCode 含 |orgnId| 的机构即该机构及其下级机构
            jpql += " and a.orgnId in(select o.orgnId from AuthOrgn o where o.recCode like :orgnId)";
            // Path match on recCode: for orgnId 5, |5| and |5|8| match, but |15| does not.
            paramLs.addParam("orgnId", "%|" + orgnId + "|%");
        } else {
            // Without allChild, only users whose orgnId equals the given id are returned, so users
            // of sub-organizations are left out.
            jpql += " and a.orgnId = :orgnId";
            paramLs.addParam("orgnId", orgnId);
        }
        return JpaUtils.findAll(jpql, paramLs);
    }
}
