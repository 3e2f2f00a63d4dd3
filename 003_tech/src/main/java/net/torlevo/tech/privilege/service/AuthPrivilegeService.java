/*
 * Contract for reading menus (AuthPrivilege rows) as a tree, as a menu's subtree of ids, and
 * filtered by a user's admin flag and roles. AuthPrivilegeServiceImpl implements it.
 */
package net.torlevo.tech.privilege.service;

import java.util.List;

import net.torlevo.tech.base.bean.HdTreeBean;
import net.torlevo.tech.privilege.entity.AuthPrivilege;
import net.torlevo.tech.privilege.entity.AuthUser;

public interface AuthPrivilegeService {
	AuthPrivilege findone(String privilegeId);
	/** 菜单树；1 为全部菜单，其它值只含状态为 open 的菜单 */
	List<HdTreeBean> authPrivilegeFindAllForTree(int all);
	/** 菜单自身及其全部下级菜单的id */
	List<String> findAllSubMenuId(String menuId);
	/** 用户可以打开的三级菜单（上级还有上级的菜单） */
	List<AuthPrivilege> findThirdLevelMenu(AuthUser user);
}
