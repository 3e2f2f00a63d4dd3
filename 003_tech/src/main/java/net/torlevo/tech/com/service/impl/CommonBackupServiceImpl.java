/*
 * Looks up users and organisations. Organisations come from a '|'-delimited id path, either by
 * exact id or by record-code prefix, or through role links. Each organisation query goes through
 * JpaUtils.findAll with list-valued IN parameters. It keeps only rows with delFlg '0' whose type
 * is in a comma list, ordered by type.
 */
package net.torlevo.tech.com.service.impl;

import java.util.Arrays;
import java.util.List;

import net.torlevo.tech.com.service.CommonBackupService;
import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.privilege.entity.AuthOrgn;
import net.torlevo.tech.privilege.entity.AuthUser;

import org.apache.commons.lang.StringUtils;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Component;

@Component
public class CommonBackupServiceImpl implements CommonBackupService {		
	/**
	 * Each lookup also evicts that user's entry from the AuthUser cache.
	 */
	@CacheEvict(value = "AuthUser", key = "#userId")
	@Override
	public AuthUser findUser(String userId) {
		return JpaUtils.findById(AuthUser.class, userId);
	}
	/**
	 * 同级或上级机构
	 * 
	 */
	@Override
	public List<AuthOrgn> getRelOrgn(String  authOrgnId,String orgnType) {
		// Expects the path wrapped in delimiters: dropping the first and last characters turns
		// '|A|B|C|' into 'A|B|C', so the IN list is [A, B, C].
		authOrgnId=authOrgnId.substring(1, authOrgnId.length() - 1);
		String jpql="select a FROM AuthOrgn a where a.orgnId in :orgnId and a.orgnTyp in :orgnTyp ";
		QueryParamLs paramLs=new QueryParamLs();
		paramLs.addParam("orgnId", Arrays.asList(authOrgnId.split("\\|")));
		// orgnType is a comma-separated list of types, e.g. "1,2".
		paramLs.addParam("orgnTyp", Arrays.asList(orgnType.split("\\,")));
		jpql=jpql+" and a.delFlg='0' order by a.orgnTyp";
		return JpaUtils.findAll(jpql, paramLs);
	}
	/**
	 * 同级机构及其下级机构
	 * 
	 */
	@Override
	public List<AuthOrgn> getRelLevOrgn(String  authOrgnId,String orgnType) {
		authOrgnId=authOrgnId.substring(1, authOrgnId.length() - 1);
		String orgn[]=authOrgnId.split("\\|");
		if(orgn.length>0) {
			// Dropping the last id leaves the parent path: '|A|B|C|' gives 'A|B' and the pattern
			// '|A|B|%', which matches every record code under A|B. A single id '|A|' gives '||%'.
			orgn=Arrays.copyOf(orgn, orgn.length-1);
		}
		String orgnStr=StringUtils.join(orgn,"|");
		
		String jpql="select a FROM AuthOrgn a where a.recCode like :orgnId and a.orgnTyp in :orgnTyp ";
		QueryParamLs paramLs=new QueryParamLs();
		paramLs.addParam("orgnId", "|"+orgnStr+"|%");
		paramLs.addParam("orgnTyp", Arrays.asList(orgnType.split("\\,")));
		jpql=jpql+" and a.delFlg='0' order by a.orgnTyp";
		return JpaUtils.findAll(jpql, paramLs);
	}
	@Override
	public List<AuthOrgn> getRoleOrgn(List roleIds,String orgnType) {
		// Organisations are reached through AuthRoleOrgn rows whose role id is in roleIds; the
		// type list is bound under the name rognType.
		String jpql="select a FROM AuthOrgn a  left join AuthRoleOrgn  b on a.orgnId=b.authRoleOrgnPK.orgnId  where b.authRoleOrgnPK.roleId in :roleIds and a.orgnTyp in :rognType and a.delFlg='0'  order by a.orgnTyp";
		QueryParamLs paramLs=new QueryParamLs();
		paramLs.addParam("roleIds", roleIds);
		paramLs.addParam("rognType", Arrays.asList(orgnType.split("\\,")));
		return JpaUtils.findAll(jpql, paramLs);
	}
	
}
