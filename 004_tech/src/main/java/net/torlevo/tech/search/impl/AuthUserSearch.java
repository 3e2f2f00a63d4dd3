/*
 * Feeds user records to the search index: one page of users not marked deleted, or one user by id.
 * Each user becomes a SearchBean keyed by user id, with the team organisation id, isOrgn true and
 * a content string of the form "[name,account]".
 */
package net.torlevo.tech.search.impl;

import java.util.ArrayList;
import java.util.List;

import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.PageInfo;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.privilege.entity.AuthUser;
import net.torlevo.tech.search.SearchInterface;
import net.torlevo.tech.search.entity.SearchBean;

public class AuthUserSearch implements SearchInterface {

	@Override
	public List<SearchBean> getSearchBeanList(Integer pageNum, Integer pageSize) {
		PageInfo pageInfo = new PageInfo();
		// Page 2 of size 10 gives start index 10 and end index 20.
		pageInfo.setStartIndex((pageNum - 1) * pageSize);
		pageInfo.setEndIndex(pageNum * pageSize);
		List<AuthUser> authUsers = JpaUtils.findAll(
				"select a from AuthUser a where (a.delFlg is null or a.delFlg like '0')", new QueryParamLs(), pageInfo);
		List<SearchBean> r = new ArrayList<>();
		authUsers.forEach(au -> {
			String content = getContent(au);
			SearchBean sb = new SearchBean(au.getUserId(), au.getTeamOrgnId(), true, content);
			r.add(sb);
		});
		return r;
	}

	@Override
	public SearchBean getSearchBean(String id) {
		AuthUser au = JpaUtils.findById(AuthUser.class, id);
		String content = getContent(au);
		return new SearchBean(au.getUserId(), au.getTeamOrgnId(), true, content);
	}

	private String getContent(AuthUser au) {
		return "[" + au.getName() + "," + au.getAccount() + "]";
	}

}
