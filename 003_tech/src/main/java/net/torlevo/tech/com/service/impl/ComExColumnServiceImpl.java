/*
 * Spring component storing ComExColumn records through JpaUtils; saving picks insert or update by
 * whether the id is blank, and removal first checks that no ComExField points at the column.
 */
package net.torlevo.tech.com.service.impl;

import java.util.List;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.base.bean.HdRunTimeException;
import net.torlevo.tech.com.entity.ComExColumn;
import net.torlevo.tech.com.entity.ComExField;
import net.torlevo.tech.com.service.ComExColumnService;
import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.springboot.core.HdGrid;
import net.torlevo.tech.util.HdUtils;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class ComExColumnServiceImpl implements ComExColumnService {

	@Override
	public HdGrid find(HdQuery hdQuery) {
		// The 1=1 clause is only a neutral start; no condition is appended, so every ComExColumn
		// row is a candidate.
		String jpql = "select a from ComExColumn a where 1=1 ";
		QueryParamLs paramLs = new QueryParamLs();
		return JpaUtils.findAll(jpql, paramLs, hdQuery);
	}

	@Override
	public ComExColumn findone(String exColumnId) {
		return JpaUtils.findById(ComExColumn.class, exColumnId);
	}

	@Transactional
	@Override
	public void removeAll(List<ComExColumn> comexcolumnLs) {
		// Each id goes through remove, so one column still in use stops the loop with an
		// exception.
		for (ComExColumn comexcolumn : comexcolumnLs) {
			remove(comexcolumn.getExColumnId());
		}
	}

	@Transactional
	@Override
	public void remove(String exColumnId) {
		QueryParamLs paramLs = new QueryParamLs();
		paramLs.addParam("exColumnId", exColumnId);
		// A column referenced by any ComExField through columnId cannot be deleted;
		// HdRunTimeException is thrown before JpaUtils.remove runs.
		List<ComExField> fields = JpaUtils.findAll("select a from ComExField a where a.columnId = :exColumnId", paramLs);
		if(fields != null && !fields.isEmpty()){
			throw new HdRunTimeException("扩展字段被使用无法删除");
		}
		JpaUtils.remove(ComExColumn.class, exColumnId);
	}
	
	@Transactional
	@Override
	public HdMessageCode saveone(ComExColumn comexcolumn) {
		// A blank id means a new record, so a UUID is assigned before save; otherwise the row with
		// that id is updated.
		if (HdUtils.strIsNull(comexcolumn.getExColumnId())) {
			comexcolumn.setExColumnId(HdUtils.genUuid());
			JpaUtils.save(comexcolumn);
		} else {
			JpaUtils.update(comexcolumn);
		}
		return HdUtils.genMsg(comexcolumn);
	}
}
