/*
 * Contract for managing ComExColumn records: a grid search, lookup by id, a save that returns a
 * message code, and removal of one record or a list.
 */
package net.torlevo.tech.com.service;

import java.util.List;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.com.entity.ComExColumn;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.springboot.core.HdGrid;

public interface ComExColumnService {
	HdGrid find(HdQuery hdQuery);
	ComExColumn findone(String exColumnId);
	HdMessageCode saveone(ComExColumn comexcolumn);
	void removeAll(List<ComExColumn> comexcolumnLs);
	void remove(String exColumnId);
}
