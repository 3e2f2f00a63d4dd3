/*
 * Spring component managing ComExField entries together with the ComExColumn each points to. The
 * grid search starts from columns and left-joins fields of one grid code, saveone validates and
 * writes the embedded column before linking and saving the field, and saveAll runs saveone over a
 * list inside one transaction.
 */
package net.torlevo.tech.com.service.impl;

import java.util.List;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.base.bean.HdRunTimeException;
import net.torlevo.tech.com.entity.ComExColumn;
import net.torlevo.tech.com.entity.ComExField;
import net.torlevo.tech.com.service.ComExFieldCustomService;
import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.springboot.core.HdGrid;
import net.torlevo.tech.util.HdUtils;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class ComExFieldServiceCustomImpl implements ComExFieldCustomService {

	@Override
	public HdGrid find(HdQuery hdQuery) {
		// quotes are stripped so the value cannot leave the string literal in the query
		String jpql = "select new net.torlevo.tech.com.entity.ComExField(a,b,\""+StringUtils.remove(hdQuery.getStr("gridCode"), '"')+"\") from ComExColumn b left join ComExField a on a.columnId = b.exColumnId and a.gridCode = :gridCode where 1=1 ";
		// Starting from ComExColumn and left-joining ComExField on both columnId and gridCode
		// returns every column passing the filters, even when that grid has no field for it.
		QueryParamLs paramLs = new QueryParamLs();
		paramLs.addParam("gridCode", hdQuery.getStr("gridCode"));
		if(StringUtils.isNotEmpty(hdQuery.getStr("tableName"))){
			jpql+=" and b.tableName = :tableName";
			paramLs.addParam("tableName", hdQuery.getStr("tableName"));
		}
		if(hdQuery.getQuery().get("columnList") != null){
			List<String> columnList = (List<String>)hdQuery.getQuery().get("columnList");
			jpql+=" and b.columnName in :columnName";
			paramLs.addParam("columnName", columnList);
		}
		return JpaUtils.findAll(jpql, paramLs, hdQuery);
	}

	@Override
	public ComExField findone(String exFieldId) {
		ComExField comexfield = JpaUtils.findById(ComExField.class, exFieldId);
		if(StringUtils.isNotEmpty(comexfield.getColumnId())){
			comexfield.setComExColumn(JpaUtils.findById(ComExColumn.class, comexfield.getColumnId()));
		}
		return comexfield;
	}

	@Transactional
	@Override
	public HdMessageCode saveone(ComExField comexfield) {
		// The embedded column must carry a length, name, type, table name and comment, else
		// HdRunTimeException is thrown before anything is written.
		if(comexfield.getComExColumn().getColumnLen() == null||
				StringUtils.isEmpty(comexfield.getComExColumn().getColumnName())||
				StringUtils.isEmpty(comexfield.getComExColumn().getColumnType())||
				StringUtils.isEmpty(comexfield.getComExColumn().getTableName())||
				StringUtils.isEmpty(comexfield.getComExColumn().getColumnComment())){
			throw new HdRunTimeException("必填参数不完整");
		}
		ComExColumn comExColumn = comexfield.getComExColumn();
		if (StringUtils.isNotEmpty(comexfield.getExFieldId())) {
			JpaUtils.update(comexfield);
			JpaUtils.update(comexfield.getComExColumn());
			return HdUtils.genMsg(comexfield);
		}
		comexfield.setExFieldId(HdUtils.genUuid());
		// The field's own exColumnId decides whether the column is inserted under a fresh UUID or
		// updated; its id is then copied into columnId, linking the two rows.
		if(StringUtils.isEmpty(comexfield.getExColumnId())){
			comExColumn.setExColumnId(HdUtils.genUuid());
			JpaUtils.save(comExColumn);
		}else{
			JpaUtils.update(comExColumn);
		}
		comexfield.setColumnId(comExColumn.getExColumnId());
		JpaUtils.save(comexfield);
		return HdUtils.genMsg(comexfield);
	}

	@Transactional
	@Override
	public HdMessageCode saveAll(List<ComExField> comexfields) {
		// The same objects are changed in place, so the returned list carries any ids that saveone
		// just assigned.
		for(ComExField field : comexfields){
			saveone(field);
		}
		HdMessageCode code = HdUtils.genMsg();
		code.setData(comexfields);
		return code;
	}
}
