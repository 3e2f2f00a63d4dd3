/*
 * Keeps COM_SEARCH configurations in the database through JpaUtils and mirrors the records they
 * describe into an index through ElasticsearchUtil. A full flush or a single-record update first
 * loads the configured SearchInterface class by reflection and deletes the matching index
 * documents. It then writes new documents carrying the content, the source id, an optional
 * organization id, and the menu's URL and path. Queries score the text against those fields, and
 * for non-admin users they add filters built from the menus and organizations granted to the
 * current user's roles.
 */
package net.torlevo.tech.com.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.base.bean.HdRunTimeException;
import net.torlevo.tech.com.entity.ComSearch;
import net.torlevo.tech.com.service.ComSearchService;
import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.privilege.entity.AuthPrivilege;
import net.torlevo.tech.privilege.entity.AuthUser;
import net.torlevo.tech.search.SearchInterface;
import net.torlevo.tech.search.entity.SearchBean;
import net.torlevo.tech.search.entity.SearchCondictionEnum;
import net.torlevo.tech.search.entity.SearchTypeEnum;
import net.torlevo.tech.search.entity.SearchUnit;
import net.torlevo.tech.search.util.ElasticsearchUtil;
import net.torlevo.tech.springboot.core.HdGrid;
import net.torlevo.tech.util.HdUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class ComSearchServiceImpl implements ComSearchService {

	private static Logger logger = LoggerFactory.getLogger(ComSearchService.class);

	@Autowired
	ElasticsearchUtil esUtil;

	@Override
	public HdGrid find(HdQuery hdQuery) {
		// Joins the menu (b), its parent (c) and its grandparent (d) so the filters can match up
		// the tree. The left joins keep configurations whose menu is missing, and those rows get a
		// null menuName.
		String jpql = 
	    		"select new net.torlevo.tech.com.entity.ComSearch(a,b.text) from ComSearch a "
	    				+ " left join AuthPrivilege b on a.menuId = b.privilegeId "
	    				+ " left join AuthPrivilege c on b.parentId = c.privilegeId "
	    				+ " left join AuthPrivilege d on c.parentId = d.privilegeId "
	    				+ " where 1=1 ";
	    QueryParamLs paramLs = new QueryParamLs();
		if (HdUtils.strNotNull(hdQuery.getStr("name"))) {
			// Substring match on either the menu text or the entity class name.
			jpql += " and (b.text like :name"
					+ " or a.entityName like :name)";
			paramLs.addParam("name", "%" + hdQuery.getStr("name") + "%");
		}
		if (HdUtils.strNotNull(hdQuery.getStr("menuId"))) {
			// Matches when the given menu is the configuration's own menu or an ancestor up to
			// three levels above it. For example, a grandparent id matches through d.privilegeId,
			// and a great-grandparent id matches through d.parentId.
			jpql += " and (b.privilegeId = :menuId"
					+ " or c.privilegeId = :menuId"
					+ " or d.privilegeId = :menuId"
					+ " or d.parentId = :menuId"
					+ ")";
			paramLs.addParam("menuId", hdQuery.getStr("menuId"));
		}
		return JpaUtils.findAll(jpql, paramLs, hdQuery);
	}

	@Override
	public ComSearch findone(String searchId) {
		return JpaUtils.findById(ComSearch.class, searchId);
	}

	@Override
	@Transactional
	public void removeAll(List<ComSearch> comsearchLs) {
		// For each item, the index documents are removed before the row. An empty list does
		// nothing.
		for(ComSearch comsearch:comsearchLs){
			Map<String, Object> condition = new HashMap<>();
			condition.put("searchId", comsearch.getSearchId());
			esUtil.deleteData(condition);
			JpaUtils.remove(ComSearch.class, comsearch.getSearchId());
		}
	}

	@Override
	@Transactional
	public void remove(String searchId) {
		Map<String, Object> condition = new HashMap<>();
		condition.put("searchId", searchId);
		// Deleting by searchId alone clears every document that this configuration produced.
		esUtil.deleteData(condition);
		JpaUtils.remove(ComSearch.class, searchId);
	}

	@Override
	@Transactional
	public HdMessageCode saveone(ComSearch comsearch) {
		// A blank id means a new record: a UUID is assigned before the save, and the returned
		// message carries the entity with that id.
		if (HdUtils.strIsNull(comsearch.getSearchId())) { // id为空保存
			comsearch.setSearchId(HdUtils.genUuid());
			JpaUtils.save(comsearch);
		} else { // id不为空更新
			JpaUtils.update(comsearch);
		}
		return HdUtils.genMsg(comsearch);
	}

	@Override
	public HdMessageCode flushSearch(String searchId) {
		ComSearch comSearch = JpaUtils.findById(ComSearch.class, searchId);
		logger.debug("开始生成索引 {}", comSearch);
		Map<String, Object> menuMap = getMenu(comSearch.getMenuId());
		SearchInterface searchInterface;
		try {
			// The class is loaded before any index deletion. A bad entity name therefore fails
			// with HdRunTimeException and leaves the existing documents in place.
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName(comSearch.getEntityName());
			searchInterface = (SearchInterface) cls.newInstance();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new HdRunTimeException(e.getMessage());
		}
		Map<String, Object> condition = new HashMap<>();
		condition.put("searchId", comSearch.getSearchId());
		condition.put("searchCode", comSearch.getSearchCode());
		// Clears all documents of this configuration first so that the rebuild does not duplicate
		// them.
		esUtil.deleteData(condition);
		int pageNum = 1;
		int pageSize = 1000;
		int records = 0;
		// Fetches pages of 1000, starting at page 1, until a page comes back empty. For example,
		// 2500 records give pages of 1000, 1000 and 500, page 4 is empty, and records ends at
		// 2500.
		List<SearchBean> searchBeans = searchInterface.getSearchBeanList(pageNum++, pageSize);
		while(searchBeans.size()>0){
			searchBeans.forEach(obj -> {
				Map<String, Object> param = new HashMap<>();
				param.putAll(menuMap);
				param.putAll(condition);
				param.put("content", obj.getContent());
				if (obj.getIsOrgn()) {// 信息带机构，插入机构id
					param.put("orgnId", obj.getOrgnId());
				}
				param.put("id", obj.getId());
				// Each document gets a fresh UUID as its index key, so the source record id is
				// stored only in the id field.
				esUtil.addIndex(HdUtils.generateUUID(), param);
			});
			records+=searchBeans.size();
			searchBeans = searchInterface.getSearchBeanList(pageNum++, pageSize);
		}
		logger.debug("生成条" + records + "数据");
		// Set only after every page has been written. The returned message carries the document
		// count.
		comSearch.setFlushTim(HdUtils.getDateTime());
		JpaUtils.update(comSearch);
		return HdUtils.genMsg(records);
	}

	/**
	 * Throws if the menu does not exist. Otherwise it walks the parent links up to the root, so
	 * both path lists run leaf first; for example, menu M under P under root R gives the texts [M,
	 * P, R]. menuUrl is the URL of the leaf.
	 */
	private Map<String, Object> getMenu(String menuId) {
		Map<String, Object> r = new HashMap<>();
		AuthPrivilege p = JpaUtils.findById(AuthPrivilege.class, menuId);
		if (p == null) {
			throw new HdRunTimeException("菜单id不存在");
		}
		r.put("menuUrl", p.getUrl());
		List<String> enPath = new ArrayList<>();
		List<String> zhPath = new ArrayList<>();
		while (p != null) {
			enPath.add(p.getEnText());
			zhPath.add(p.getText());
			p = p.getParentId() == null ? null : JpaUtils.findById(AuthPrivilege.class, p.getParentId());
		}
		r.put("menuEnPath", enPath);
		r.put("menuPath", zhPath);
		r.put("menuId", menuId);
		return r;
	}

	@Override
	public List<Map<String, Object>> search(String q, String type, Integer pageNum, Integer pageSize) {
		// Content weighs most at 1.5, the two menu paths 1.0 and the URL 0.5. Admins search with
		// these four units alone.
		SearchUnit unit1 = new SearchUnit("content", q, 1.5f);
		SearchUnit unit2 = new SearchUnit("menuEnPath", q, 1.0f);
		SearchUnit unit3 = new SearchUnit("menuPath", q, 1.0f);
		SearchUnit unit4 = new SearchUnit("menuUrl", q, 0.5f);
		List<SearchUnit> searchParam = new ArrayList<>(Arrays.asList(unit1, unit2, unit3, unit4));
		//添加权限筛选
		
		AuthUser user = HdUtils.getCurUser();
		if(!user.isAdmin()){
			List<String> menuIds = findMenuIds(HdUtils.getCurUser().getRoleIdLs());
			List<SearchUnit> privilegeSearch = new ArrayList<>();
			// Adds one SHOULD clause per visible menu. Each clause requires that menuId and, when
			// an organization list is returned, an orgnId from that list.
			menuIds.forEach(menuId -> {
				//有此菜单权限
				List<SearchUnit> tempUnitSearch = new ArrayList<>();
				tempUnitSearch.add(new SearchUnit("menuId",menuId,SearchCondictionEnum.MUST));
				//先查看有没有机构权限限制
				List<String> orgnIds = getOrgnIds(HdUtils.getCurUser().getRoleIdLs(),menuId);
				if(orgnIds!=null){
					tempUnitSearch.add(new SearchUnit("orgnId",orgnIds,SearchCondictionEnum.MUST,SearchTypeEnum.TERMS));
				}
				privilegeSearch.add(new SearchUnit("",tempUnitSearch,SearchCondictionEnum.SHOULD,SearchTypeEnum.BOOL));
			});
			//文字须匹配其一，权限只作筛选
			searchParam = new ArrayList<>(Arrays.asList(new SearchUnit("",searchParam,SearchCondictionEnum.MUST,SearchTypeEnum.BOOL)));
			searchParam.add(new SearchUnit("",privilegeSearch,SearchCondictionEnum.MUST,SearchTypeEnum.BOOL));
		}
		return esUtil.searchData(searchParam, pageNum, pageSize, 2.5f);
	}
//有树型结构
	private List<String> findMenuIds(List<String> roleIds) {
		// Returns the ids of privileges granted to the roles, plus the parent, grandparent and
		// great-grandparent of each granted privilege. The open-state condition is ANDed with the
		// direct-grant branch, and the three ancestor branches are ORed after it.
		String jpql = "select a.privilegeId from AuthPrivilege a where a.state = :open";
		QueryParamLs paramLs = new QueryParamLs();
		paramLs.addParam("open", "open");
		jpql += " and a.privilegeId in(select r.authRolePrivilegePK.privilegeId from AuthRolePrivilege r where r.authRolePrivilegePK.roleId in :roleLs)";
		jpql += " or a.privilegeId in(select a4.parentId from AuthPrivilege a4,AuthRolePrivilege r where "
				+ "a4.privilegeId=r.authRolePrivilegePK.privilegeId and r.authRolePrivilegePK.roleId in :roleLs)";
		jpql += " or a.privilegeId in(select a3.parentId from  AuthPrivilege a3,AuthPrivilege a4,AuthRolePrivilege r where "
				+ "a3.privilegeId=a4.parentId and a4.privilegeId=r.authRolePrivilegePK.privilegeId and r.authRolePrivilegePK.roleId in :roleLs)";
		jpql += " or a.privilegeId in(select a3.parentId from  AuthPrivilege a3,AuthPrivilege a4,AuthPrivilege a5,AuthRolePrivilege r"
				+ " where a3.privilegeId=a4.parentId and a4.privilegeId=a5.parentId and a5.privilegeId=r.authRolePrivilegePK.privilegeId"
				+ " and r.authRolePrivilegePK.roleId in :roleLs)";
		paramLs.addParam("roleLs", roleIds);
		return JpaUtils.findAll(jpql, paramLs);
	}
	private List<String> getOrgnIds(List<String> roleIds,String menuId) {
		
		// Looks first for organizations assigned to these roles for this specific menu, and these
		// take precedence over the user's own unit.
		String specOrgnIdJpql="select o.orgnId from AuthRoleOrgn a join AuthOrgn o where a.authRoleOrgnPK.orgnId=o.orgnId "
				+ "and a.authRoleOrgnPK.roleId in :roleId and a.authRoleOrgnPK.privilegeId=:privilegeId";
		QueryParamLs specParam = new QueryParamLs();
		specParam.addParam("roleId", roleIds);
		specParam.addParam("privilegeId", menuId);
		List<String> orgnIdLs =  JpaUtils.findAll(specOrgnIdJpql, specParam);
		if (orgnIdLs.size()>0) {//有特殊机构id
			QueryParamLs paramLs = new QueryParamLs();
			// The 1!=1 seed lets every id add an OR clause in the same way. For example, ids X and
			// Y give recCode like %|X|% or recCode like %|Y|%.
			String jpql = "select spec.orgnId from AuthOrgn spec where 1!=1";
			for (int i = 0; i < orgnIdLs.size(); i++) {
				jpql = jpql + " or spec.recCode like :recCode" + i;
				paramLs.addParam("recCode" + i, "%|" + orgnIdLs.get(i) + "|%");
			}
			return JpaUtils.findAll(jpql, paramLs);
		}else{//没有特殊机构id
			QueryParamLs paramLs = new QueryParamLs();
			// Without menu-specific assignments, falls back to the organizations whose recCode
			// contains the current user's unitId between pipes.
			String jpql = "select authOrgn.orgnId from AuthOrgn authOrgn where authOrgn.recCode like :orgnId";
			paramLs.addParam("orgnId", "%|" + HdUtils.getCurUser().getUnitId() + "|%");
			return JpaUtils.findAll(jpql, paramLs);
		}
	}

	@Override
	public void initSearch() {
		// Maps the five filter fields as keyword so that exact-match filters compare whole values,
		// and one map instance serves all five. Other fields, such as content, are not declared
		// here.
		Map<String, Object> message = new HashMap<>();
		message.put("type", "keyword");
		Map<String, Object> properties = new HashMap<>();
		properties.put("searchId", message);
		properties.put("searchCode", message);
		properties.put("menuId", message);
		properties.put("orgnId", message);
		properties.put("id", message);
		Map<String, Object> jsonMap = new HashMap<>();
		jsonMap.put("properties", properties);
		esUtil.initIndex(jsonMap);
	}

	@Override
	public void addContent(List<String> searchCode, String id) {
		QueryParamLs paramLs = new QueryParamLs();
		paramLs.addParam("searchCode",searchCode);
		// Every configuration whose searchCode is in the list reindexes the single record id.
		List<ComSearch> searchs =  JpaUtils.findAll("select a from ComSearch a where a.searchCode in :searchCode", paramLs);
		searchs.forEach(search->{
			addContentBySearch(id,search);
		});
	}

	private void addContentBySearch(String id, ComSearch search) {
		SearchInterface searchInterface;
		try {
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName(search.getEntityName());
			searchInterface = (SearchInterface) cls.newInstance();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new HdRunTimeException(e.getMessage());
		}
		// Deletes any document for the same record, configuration and search code. It then reuses
		// that condition as the new document's fields, so the next update finds the document
		// again.
		SearchBean sb = searchInterface.getSearchBean(id);
		Map<String, Object> condition = new HashMap<>();
		condition.put("id", sb.getId());
		condition.put("searchId", search.getSearchId());
		condition.put("searchCode", search.getSearchCode());
		esUtil.deleteData(condition);
		Map<String, Object> menuMap = getMenu(search.getMenuId());

		Map<String, Object> param = new HashMap<>();
		param.putAll(menuMap);
		param.putAll(condition);
		param.put("content", sb.getContent());
		if (sb.getIsOrgn()) {// 信息带机构，插入机构id
			param.put("orgnId", sb.getOrgnId());
		}
		esUtil.addIndex(HdUtils.generateUUID(), param);
	}
	
}
