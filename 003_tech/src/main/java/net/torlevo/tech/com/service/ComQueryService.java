/*
 * Contract for ComQuery entries: list them by menu and grid id, fetch detail by query id as an
 * Object array, save with an HdQuery, and remove.
 */
package net.torlevo.tech.com.service;

import java.util.List;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.com.entity.ComQuery;
import net.torlevo.tech.msg.entity.HdMessageCode;

public interface ComQueryService {
	List<ComQuery> find(String menuId, String gridId);
	Object[] findDetail(String queryId);
	HdMessageCode saveone(ComQuery comQuery, HdQuery hdQuery);
	HdMessageCode remove(ComQuery comQuery);
}
