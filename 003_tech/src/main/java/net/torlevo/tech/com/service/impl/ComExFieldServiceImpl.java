/*
 * Spring component giving plain storage for ComExField rows through JpaUtils: filtered grid
 * searches, lookup, id-based insert or update, and deletes that remove rows directly with no check
 * on other records.
 */
package net.torlevo.tech.com.service.impl;

import java.util.List;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.com.entity.ComExField;
import net.torlevo.tech.com.service.ComExFieldService;
import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.springboot.core.HdGrid;
import net.torlevo.tech.util.HdUtils;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class ComExFieldServiceImpl implements ComExFieldService {

	@Override
	public HdGrid find(HdQuery hdQuery) {
		String jpql = "select a from ComExField a where 1=1 ";
		QueryParamLs paramLs = new QueryParamLs();
		// Without an exColumnId in the query every field is returned; with one, only fields whose
		// columnId matches it.
		if(StringUtils.isNotEmpty(hdQuery.getStr("exColumnId"))){
			jpql+=" and a.columnId = :exColumnId";
			paramLs.addParam("exColumnId", hdQuery.getStr("exColumnId"));
		}
		return JpaUtils.findAll(jpql, paramLs, hdQuery);
	}

	@Override
	public HdGrid findDetail(HdQuery hdQuery) {
		// Only fields with useFlg 1 are kept, and the left join means a field whose column row is
		// absent still appears; gridCode optionally narrows the result.
		String jpql = "select new net.torlevo.tech.com.entity.ComExField(a,b) from ComExField a left join ComExColumn b on a.columnId = b.exColumnId where 1=1 and a.useFlg = 1";
		QueryParamLs paramLs = new QueryParamLs();
		if(StringUtils.isNotEmpty(hdQuery.getStr("gridCode"))){
			jpql+=" and a.gridCode = :gridCode";
			paramLs.addParam("gridCode", hdQuery.getStr("gridCode"));
		}
		return JpaUtils.findAll(jpql, paramLs, hdQuery);
	}

	@Override
	public ComExField findone(String exFieldId) {
		return JpaUtils.findById(ComExField.class, exFieldId);
	}

	@Transactional
	@Override
	public void removeAll(List<ComExField> comexfieldLs) {
		// Each listed field is deleted by id inside this one transaction.
		for (ComExField comexfield : comexfieldLs) {
			JpaUtils.remove(ComExField.class, comexfield.getExFieldId());
		}
	}

	@Transactional
	@Override
	public void remove(String exFieldId) {
		JpaUtils.remove(ComExField.class, exFieldId);
	}
	
	@Transactional
	@Override
	public HdMessageCode saveone(ComExField comexfield) {
		// A blank id triggers an insert under a new UUID; otherwise the existing row is updated.
		if (HdUtils.strIsNull(comexfield.getExFieldId())) {
			comexfield.setExFieldId(HdUtils.genUuid());
			JpaUtils.save(comexfield);
		} else {
			JpaUtils.update(comexfield);
		}
		return HdUtils.genMsg(comexfield);
	}
}
