/*
 * Reads menus from AuthPrivilege with JPQL through JpaUtils. The tree is assembled in memory from
 * parentId links, subtree ids are gathered one level per query, and third-level menus are filtered
 * by the user's admin flag and roles.
 */
package net.torlevo.tech.privilege.service.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.torlevo.tech.base.bean.HdTreeBean;
import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.privilege.entity.AuthPrivilege;
import net.torlevo.tech.privilege.entity.AuthUser;
import net.torlevo.tech.privilege.service.AuthPrivilegeService;

import org.springframework.stereotype.Component;

@Component
public class AuthPrivilegeServiceImpl implements AuthPrivilegeService {

    @Override
    public AuthPrivilege findone(String privilegeId) {
        return JpaUtils.findById(AuthPrivilege.class, privilegeId);
    }

    /**
     * 按 parentId 组成的菜单树，节点的 state 即菜单的 state；all 为 1 时含全部菜单，否则只含 state 为 open 的菜单。
     * 上级不在结果中的菜单作为根节点。
     */
    @Override
    public List<HdTreeBean> authPrivilegeFindAllForTree(int all) {
        String jpql = "select a from AuthPrivilege a where 1=1";
        QueryParamLs paramLs = new QueryParamLs();
        // Any value other than 1, including 0 or a negative number, limits the result to menus
        // whose state is 'open'.
        if (all != 1) {
            jpql += " and a.state = :state";
            paramLs.addParam("state", "open");
        }
        jpql += " order by a.privilegeId";
        List<AuthPrivilege> menuLs = JpaUtils.findAll(jpql, paramLs);
        // LinkedHashMap keeps the query order by privilegeId, so the roots and each node's
        // children come out sorted by id.
        Map<String, HdTreeBean> nodes = new LinkedHashMap<>();
        for (AuthPrivilege menu : menuLs) {
            HdTreeBean node = new HdTreeBean(menu.getPrivilegeId(), menu.getText(), menu.getParentId());
            node.setState(menu.getState());
            nodes.put(menu.getPrivilegeId(), node);
        }
        List<HdTreeBean> result = new ArrayList<>();
        for (HdTreeBean node : nodes.values()) {
            // With all set to 0, an open menu whose parent is closed shows up at the top level
            // instead of disappearing.
            HdTreeBean parent = node.getParentId() == null ? null : nodes.get(node.getParentId());
            if (parent == null) {
                result.add(node);
            } else {
                parent.getChildren().add(node);
            }
        }
        return result;
    }

    /**
     * Breadth-first walk: each pass queries the children of the previous level's ids, so a tree of
     * depth d costs d+1 queries. The start id comes first, even if no such menu exists, followed
     * by ids level by level.
     */
    @Override
    public List<String> findAllSubMenuId(String menuId) {
        List<String> result = new ArrayList<>();
        result.add(menuId);
        List<String> parentLs = result;
        while (parentLs.size() > 0) {
            QueryParamLs paramLs = new QueryParamLs();
            paramLs.addParam("parentLs", parentLs);
            List<String> subLs = JpaUtils.findAll("select a.privilegeId from AuthPrivilege a where a.parentId in :parentLs", paramLs);
            // The list is copied so that removeAll changes a local list and not the one JpaUtils
            // returned.
            subLs = new ArrayList<>(subLs);
            // Dropping ids already collected ends the loop on a parentId cycle, such as a menu
            // that is its own parent, which would otherwise be queried forever.
            subLs.removeAll(result);
            result.addAll(subLs);
            parentLs = subLs;
        }
        return result;
    }

    /**
     * 管理员可以打开全部三级菜单，其他用户只能打开授给其角色（AuthRolePrivilege）的三级菜单。
     */
    @Override
    public List<AuthPrivilege> findThirdLevelMenu(AuthUser user) {
        // Third level means the parent itself has a parent. For A (no parent), B under A and C
        // under B, only C qualifies.
        String jpql = "select a from AuthPrivilege a where a.parentId in(select b.privilegeId from AuthPrivilege b where b.parentId is not null)";
        QueryParamLs paramLs = new QueryParamLs();
        if (!user.isAdmin()) {
            // A non-admin with a null or empty role list gets an empty list without running a
            // query.
            if (user.getRoleIdLs() == null || user.getRoleIdLs().isEmpty()) {
                return new ArrayList<>();
            }
            // A menu granted to two of the user's roles is still returned once, because in(...)
            // filters rows instead of joining them.
            jpql += " and a.privilegeId in(select r.authRolePrivilegePK.privilegeId from AuthRolePrivilege r where r.authRolePrivilegePK.roleId in :roleIdLs)";
            paramLs.addParam("roleIdLs", user.getRoleIdLs());
        }
        jpql += " order by a.privilegeId";
        return JpaUtils.findAll(jpql, paramLs);
    }
}
