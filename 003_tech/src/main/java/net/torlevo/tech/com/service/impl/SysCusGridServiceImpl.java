/*
 * Works on the first column list of a posted CusTableBean. It combines that list with the current
 * user's saved SysCusGrid rows to split visible columns into selected and unselected. It also
 * replaces the saved rows and builds advanced-query field options.
 */
package net.torlevo.tech.com.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.torlevo.tech.com.entity.CusGridBean;
import net.torlevo.tech.com.entity.CusTableBean;
import net.torlevo.tech.com.entity.SysCusGrid;
import net.torlevo.tech.com.service.SysCusGridService;
import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.privilege.entity.SysCode;
import net.torlevo.tech.util.HdUtils;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class SysCusGridServiceImpl implements SysCusGridService {
	@Override
	public List<CusGridBean> findByType(boolean isSel, CusTableBean bean) {

		// Requires columns with at least one inner list; that list is modified in place below, so
		// the caller's bean changes too.
		List<CusGridBean> allLs = bean.getColumns().get(0);
		List<CusGridBean> hiddenLs = new ArrayList<CusGridBean>();
		for (CusGridBean onebean : allLs) {
			if ("true".equals(onebean.getHidden())
					|| HdUtils.strIsNull(onebean.getTitle())) {
				hiddenLs.add(onebean);
			}
		}
		// Drops hidden and untitled columns before matching, so neither result list ever holds
		// them.
		allLs.removeAll(hiddenLs);
		List<SysCusGrid> gridLs = findSel(bean.getGridSelId());
		List<CusGridBean> selBeanLs = init(gridLs, bean);
		if (isSel)
			return selBeanLs;
		// When no saved row matches, init returns allLs itself, so removing it from itself leaves
		// an empty unselected list.
		allLs.removeAll(selBeanLs);
		return allLs;
	}

	private List<SysCusGrid> findSel(String gridSelId) {
		String jpql = "select a from SysCusGrid a where a.gridSelId=:gridSelId and a.userId=:userId order by a.sortCode";
		QueryParamLs paramLs = new QueryParamLs();
		paramLs.addParam("gridSelId", gridSelId);
		paramLs.addParam("userId", HdUtils.getCurUser().getUserId());
		return JpaUtils.findAll(jpql, paramLs);
	}

	/**
	 * Builds the result in saved-row order, because the outer loop runs over rows already sorted
	 * by sortCode. For example, rows for b then a give [b, a] whatever the column order. If
	 * nothing matches, it returns the full list object, so every visible column counts as
	 * selected.
	 */
	private List<CusGridBean> init(List<SysCusGrid> gridLs, CusTableBean bean) {
		List<CusGridBean> result = new ArrayList<CusGridBean>();
		List<CusGridBean> allLs = bean.getColumns().get(0);
		boolean isNull = true;
		for (SysCusGrid grid : gridLs) {
			for (CusGridBean onebean : allLs) {
				if ("true".equals(onebean.getHidden()))
					continue;
				if (grid.getGridFielid().equals(onebean.getField())) {
					result.add(onebean);
					isNull = false;
				}
			}
		}
		if (isNull) {
			return allLs;
		} else {
			return result;
		}
	}

	@Override
	public CusTableBean findGrid(CusTableBean bean) {
		List<CusGridBean> gridLs = findByType(true, bean);
		// Writes the selected columns back into slot 0, so the returned bean carries the user's
		// column order.
		bean.getColumns().set(0, gridLs);
		return bean;
	}

	@Override
	@Transactional
	public void save(String gridSelId, String selIds) {
		List<String> selIdLs = HdUtils.paraseStrs(selIds);
		remove(gridSelId);
		int index = 0;
		for (String selId : selIdLs) {
			SysCusGrid grid = new SysCusGrid();
			grid.setSortCode(new BigDecimal(index++));
			grid.setGridSelId(gridSelId);
			grid.setUserId(HdUtils.getCurUser().getUserId());
			grid.setGridFielid(selId);
			grid.setGridId(HdUtils.genUuid());
			JpaUtils.save(grid);
		}
	}

	/**
	 * Only the current user's rows are deleted.
	 */
	private void remove(String gridSelId) {
		List<SysCusGrid> gridLs = findSel(gridSelId);
		JpaUtils.removeAll(gridLs);
	}

	@Override
	public List<SysCode> genDrop(CusTableBean bean) {
		List<SysCode> result = new ArrayList<SysCode>();
		List<CusGridBean> allLs = bean.getColumns().get(0);
		for (CusGridBean gridBean : allLs) {
			if ("true".equals(gridBean.getHidden())
					|| HdUtils.strIsNull(gridBean.getTitle())
					|| "false".equals(gridBean.getAdQuery()))
				continue;
			SysCode code = new SysCode();
			code.setFieldCod(gridBean.getField());
			code.setFieldNam(gridBean.getTitle());
			if (gridBean.getField().endsWith("Tim")
					|| gridBean.getField().endsWith("Dte")) {
				code.setDescription("datebox()");
			}
			if (HdUtils.strNotNull(gridBean.getAdQuery()))
				code.setDescription(gridBean.getAdQuery());
			if ((gridBean.getField().equals("eta") && gridBean.getTitle()
					.equals("预计到港时间"))
					|| (gridBean.getField().equals("etd") && gridBean
							.getTitle().equals("预计离港时间"))
					|| (gridBean.getField().equals("dta") && gridBean
							.getTitle().equals("确报到港时间"))
					|| (gridBean.getField().equals("ata") && gridBean
							.getTitle().equals("抵锚时间"))
					|| (gridBean.getField().equals("rtb") && (gridBean
							.getTitle().equals("实际靠泊时间") || gridBean
							.getTitle().equals("靠泊时间")))
					|| (gridBean.getField().equals("rtd") && (gridBean
							.getTitle().equals("实际离港时间") || gridBean
							.getTitle().equals("离泊时间"))))
				code.setDescription("datebox()");
			result.add(code);
		}
		return result;
	}
}
