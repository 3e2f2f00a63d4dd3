package net.torlevo.tech.search;

import java.util.List;

import net.torlevo.tech.search.entity.SearchBean;

/**
 * Source of records to index, either a page at a time or a single record by id.
 */
public interface SearchInterface {

	/**
	 * 获取查询元素列表
	 * 
	 * @param pageNum
	 * @param pageSize
	 * @return
	 */
	public List<SearchBean> getSearchBeanList(Integer pageNum, Integer pageSize);

	/**
	 * 获取指定元素
	 * 
	 * @param id
	 * @return
	 */
	public SearchBean getSearchBean(String id);
}
