/*
 * Contract for loading users by id or by account and for the paged user-picker list; HdRealm calls
 * findByAccount at each password login.
 */
package net.torlevo.tech.privilege.service;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.privilege.entity.AuthUser;
import net.torlevo.tech.springboot.core.HdGrid;

public interface AuthUserService {
	AuthUser find(String userId);
	/** 按登录账号查找，没有时为 null */
	AuthUser findByAccount(String account);
	/** 选人用的用户列表 */
	HdGrid findcode(HdQuery hdQuery);
}
