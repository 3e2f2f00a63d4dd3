/*
 * Contract for ComExField records: a grid search, a separate detail grid search, lookup by id, a
 * save returning an HdMessageCode, and removal by id or of a list.
 */
package net.torlevo.tech.com.service;

import java.util.List;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.com.entity.ComExField;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.springboot.core.HdGrid;

public interface ComExFieldService {
	HdGrid find(HdQuery hdQuery);
	ComExField findone(String exFieldId);
	HdMessageCode saveone(ComExField comexfield);
	void removeAll(List<ComExField> comexfieldLs);
	void remove(String exFieldId);
	HdGrid findDetail(HdQuery hdQuery);
}
