/*
 * Contract for managing search configurations and the index built from them: create, read, update
 * and delete of configurations, full and single-record reindexing, index setup, and paged
 * full-text queries that return each hit as a field map.
 */
package net.torlevo.tech.com.service;

import java.util.List;
import java.util.Map;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.com.entity.ComSearch;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.springboot.core.HdGrid;

public interface ComSearchService {

	HdGrid find(HdQuery hdQuery);
	
	ComSearch findone(String searchId);
	
	HdMessageCode saveone(ComSearch comSearch);

	void removeAll(List<ComSearch> comsearchLs);
	
	void remove(String searchId);

	HdMessageCode flushSearch(String searchId);

	void initSearch();

	List<Map<String, Object>> search(String q, String type, Integer pageNum, Integer pageSize);

	void addContent(List<String> searchCode, String id);

}
