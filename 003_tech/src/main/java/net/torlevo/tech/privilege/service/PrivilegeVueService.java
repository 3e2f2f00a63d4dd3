/*
 * Contract for the front end's login and menu operations. Password, mobile, token and face logins
 * each yield the logged-in user or a message, and init is called once a login succeeds. The save
 * methods store one or many menu rows.
 */
package net.torlevo.tech.privilege.service;

import java.util.List;

import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.privilege.entity.AuthPrivilege;
import net.torlevo.tech.privilege.entity.AuthUser;

public interface PrivilegeVueService {
	AuthUser doMobileLogin(String account, String password, String validateCode);
	AuthUser doLogin(String account, String password, String validateCode, boolean skipValidateCode);
	AuthUser loginByToken(String tokenId);
	AuthUser init(AuthUser user);
	String getMenuPathFromText(String text);
	HdMessageCode loginByFace(String account, String faceBase64);
	HdMessageCode saveone(AuthPrivilege authPrivilege);
	HdMessageCode saveAll(List<AuthPrivilege> authPrivilegeLs);
}
