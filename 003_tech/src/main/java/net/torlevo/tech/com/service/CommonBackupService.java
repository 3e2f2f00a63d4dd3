/*
 * Contract to fetch an AuthUser by id and lists of AuthOrgn by organisation id or by a raw list of
 * role ids, each filtered by organisation type.
 */
package net.torlevo.tech.com.service;

import java.util.List;

import net.torlevo.tech.privilege.entity.AuthOrgn;
import net.torlevo.tech.privilege.entity.AuthUser;

public interface CommonBackupService {
	AuthUser findUser(String userId);
	List<AuthOrgn> getRelOrgn(String authOrgnId, String orgnType);
	List<AuthOrgn> getRelLevOrgn(String authOrgnId, String orgnType);
	List<AuthOrgn> getRoleOrgn(List roleIds, String orgnType);
}
