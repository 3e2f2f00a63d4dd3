/*
 * Static entry points that look up a bean by name through SpringUtils on each call. Adding,
 * refreshing and searching go to the comSearchServiceImpl bean, and deletion goes to the
 * ElasticsearchUtil component, whose default bean name is elasticsearchUtil.
 */
package net.torlevo.tech.search.util;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.torlevo.tech.com.service.ComSearchService;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.util.SpringUtils;

public class SearchUtil {

	public static void addContents(List<String> searchCode, String id) {
		ComSearchService comSearchService = (ComSearchService) SpringUtils.getBean("comSearchServiceImpl");
		comSearchService.addContent(searchCode, id);
	}

	public static void addContent(String searchCode, String id) {
		ComSearchService comSearchService = (ComSearchService) SpringUtils.getBean("comSearchServiceImpl");
		// Wraps the single code into a one-element list for the same service call as addContents.
		comSearchService.addContent(Arrays.asList(searchCode), id);
	}

	public static HdMessageCode flushContent(String searchId) {
		ComSearchService comSearchService = (ComSearchService) SpringUtils.getBean("comSearchServiceImpl");
		return comSearchService.flushSearch(searchId);
	}

	public static List<Map<String, Object>> search(String q, Integer pageNum, Integer pageSize) {
		ComSearchService comSearchService = (ComSearchService) SpringUtils.getBean("comSearchServiceImpl");
		// The language argument is always "zh".
		return comSearchService.search(q, "zh", pageNum, pageSize);
	}

	public static Long delete(Map<String, Object> condition) {
		ElasticsearchUtil elasticsearchUtil = (ElasticsearchUtil) SpringUtils.getBean("elasticsearchUtil");
		return elasticsearchUtil.deleteData(condition);
	}

}
