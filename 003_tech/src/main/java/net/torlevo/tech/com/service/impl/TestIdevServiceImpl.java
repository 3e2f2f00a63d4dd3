/*
 * Runs a paged native query for AUTH_USER rows with SEX bound to BOY, adds an ascending NAME sort
 * to the caller's query, and prints how many rows came back.
 */
package net.torlevo.tech.com.service.impl;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.com.service.TestIdevService;
import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.springboot.core.HdGrid;

import org.springframework.stereotype.Component;

@Component
public class TestIdevServiceImpl implements TestIdevService{
	@Override
	public void testFindBySql(HdQuery hdQuery) {
		String sql = "SELECT a.* FROM AUTH_USER  a where a.SEX=?";
		QueryParamLs params = new QueryParamLs();
		// Position 1 binds the single ? placeholder.
		params.addParam(1, "BOY");
		hdQuery.getSorts().addParam("NAME", "ASC");
		HdGrid grid=JpaUtils.findBySql(sql, params,hdQuery,null);
		System.out.println(grid.getRows().size());
	}
}
