/*
 * Builds JPQL fragments that limit a query to the organizations the current user may see, adding
 * their bind values to the caller's QueryParamLs. addJpql first looks for organizations granted to
 * the user's roles for the menu id in WebInterceptor.hdmenuId. If it finds any, it scopes the
 * query by those; otherwise it scopes by the user's own unit and its descendants. Admins get no
 * restriction, and findUserIdLs passes a role-and-organization user lookup to the role service.
 */
package net.torlevo.tech.util;

import java.util.List;

import net.torlevo.tech.base.bean.WebInterceptor;
import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.privilege.entity.AuthUser;
import net.torlevo.tech.privilege.service.AuthRoleService;

public class PrivilegeUtils {

    public static String normalJpql(String alias, QueryParamLs paramLs) {
        // Admins receive an empty fragment, so the caller's query stays unfiltered.
        if (HdUtils.getCurUser().isAdmin()) {
            return "";
        }
        // "where 1=1" lets the next clause begin with "and".
        String jpql = " and(" + alias + " in(select authOrgn.orgnId from AuthOrgn authOrgn where 1=1";

        AuthUser user = HdUtils.getCurUser();

        // 通过recCode直接获取本单位及后代机构
        jpql += " and authOrgn.recCode like :orgnId";
        // The "|" on both sides of the id means the pattern "%|U1|%" does not match a recCode that
        // contains only "|U10|".
        paramLs.addParam("orgnId", "%|" + user.getUnitId() + "|%");

        jpql = jpql + "))";
        return jpql;
    }

    public static String specJpql(String alias, QueryParamLs paramLs, List<String> orgnIdLs) {
        String result = "";
        // An empty list returns "" and adds no restriction; otherwise the terms read " and(1!=1 or
        // ... or ...)", where 1!=1 lets every term start with "or"; ids A and B bind recCode0 =
        // "%|A|%" and recCode1 = "%|B|%".
        for (int i = 0; i < orgnIdLs.size(); i++) {
            if (i == 0) {
                result += " and(1!=1";
            }

            result += " or " + alias + " in(select spec.orgnId from AuthOrgn spec where spec.recCode like :recCode" + i + ")";
            paramLs.addParam("recCode" + i, "%|" + orgnIdLs.get(i) + "|%");
            if (i == orgnIdLs.size() - 1) {
                result += ")";
            }
        }
        return result;
    }

    public static String addJpql(String alias, QueryParamLs paramLs) {
        String hdMenuId = WebInterceptor.hdmenuId.get();

        AuthUser user = HdUtils.getCurUser();
        //是否有 角色-机构-权限 ，有的话，使用角色-机构-权限机构，没有的话使用机构管理

        if (user.getRoleIdLs().size() > 0) {
            // Selects organizations linked to any of the user's roles under this menu's privilege
            // id, binding both the role list and the menu id as parameters.
            String specOrgnId = "select o.orgnId from AuthRoleOrgn a join AuthOrgn o where o.orgnId=a.authRoleOrgnPK.orgnId and  a.authRoleOrgnPK.roleId in :roleId and a.authRoleOrgnPK.privilegeId=:privilegeId";

            QueryParamLs specParam = new QueryParamLs();
            specParam.addParam("roleId", user.getRoleIdLs());
            specParam.addParam("privilegeId", hdMenuId);
            List<String> orgnIdLs = JpaUtils.findAll(specOrgnId, specParam);

            if (orgnIdLs.size() > 0) {
                return specJpql(alias, paramLs, orgnIdLs);
            }
        }

        // Reached for users without roles, or when their roles grant no organizations for this
        // menu.
        return normalJpql(alias, paramLs);
    }


    public  static List<String> findUserIdLs(String roleId, String orgnId, boolean allChild){
        // Looks the bean up by the name "authRoleServiceImpl" and casts it to AuthRoleService.
        AuthRoleService authRoleService= (AuthRoleService)SpringUtils.getBean("authRoleServiceImpl");
        return authRoleService.findUserIdByRoleAndOrg(roleId,orgnId,allChild);
    }
}
