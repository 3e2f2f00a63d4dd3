/*
 * Implements the repository over one injected JPA EntityManager that all its methods share. The
 * find and findBySql methods append optional sort clauses and bind parameters through JpqlUtil.
 * For paging, they either apply an explicit start/end window or run a count query, fill PageInfo's
 * totals and page number, and limit the main query to that page. The findAll overloads delegate to
 * find, and writes run under javax.transaction.Transactional. Stored procedures run either as a
 * native query or through a JDBC CallableStatement on the EntityManager's connection.
 */
package net.torlevo.tech.dao;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.transaction.Transactional;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Repository;

/**
 * 数据操作仓库基础类 复杂操作建议使用原生态sql操作；简单操作使用jpql; 核心原理必须把整个结果拿到
 * 
 * 
 */
@Repository
public class JpaBaseRepositoryImpl implements JpaBaseRepository {

	@PersistenceContext
	private EntityManager entityManager;

	public EntityManager getEntityManager() {

		return entityManager;

	}

	/**
	 * 完成page查询
	 * 
	 * @see PageInfo
	 * @param jpql
	 * @return
	 */
    @SuppressWarnings({"rawtypes", "unchecked" })

	public List find(String jpql, QueryParamLs paramLs, SortParamLs sortParams, PageInfo pageInfo) {
		List returnList = new ArrayList();
		// Sorting is appended before the query is built, so the derived count query also sees it
		// until deleteOuterOrderBy strips it.
		if (sortParams != null && sortParams.getParams().size() > 0) {
			jpql = JpqlUtil.addSortParam(jpql, sortParams);
		}
		Query query = entityManager.createQuery(jpql);
		JpqlUtil.setQueryParamList(query, paramLs);
		// A PageInfo with no page size, count query or start index means no paging, so the full
		// result is returned.
		if (pageInfo != null && pageInfo.getRowOfPage() == null && pageInfo.getPageHql() == null && pageInfo.getStartIndex() == null) {
			pageInfo = null;
		}
		if (pageInfo != null) {
			// An explicit window wins: start 20 and end 30 return up to 10 rows from offset 20,
			// with no count query and no totals set.
			if(pageInfo.getStartIndex() != null){
				query.setFirstResult(pageInfo.getStartIndex());
				query.setMaxResults(pageInfo.getEndIndex() - pageInfo.getStartIndex());
			}else{
				
				int totalCount = 0;
				if (pageInfo.getPageHql() == null) {
					String pageJpql = JpqlUtil.deleteOuterOrderBy(jpql);
					// The count query reuses the text from the first ' FROM ' (upper case, then
					// lower), so the JPQL must contain one of them. For example, 'select a FROM X
					// a where ...' becomes "select SQL('count(1)') FROM X a where ...", where
					// SQL() embeds native SQL in EclipseLink JPQL.
					int fromIndex = pageJpql.indexOf(" FROM ");
					if (fromIndex < 0) {
						fromIndex = pageJpql.indexOf(" from ");
					}
					pageJpql = "select SQL('count(1)')" + pageJpql.substring(fromIndex);
					Query pageQuery = entityManager.createQuery(pageJpql);
					JpqlUtil.setQueryParamList(pageQuery, paramLs);
					// The result is parsed from its string form, so any numeric type the provider
					// returns works.
					totalCount = Integer.valueOf(pageQuery.getSingleResult() + "");
				} else {
					// A caller-supplied count query binds its own getPageParams, not paramLs.
					Query innPageQuery = entityManager.createQuery(pageInfo.getPageHql());
					JpqlUtil.setQueryParamList(innPageQuery, pageInfo.getPageParams());
					totalCount = Integer.valueOf(innPageQuery.getSingleResult() + "");
				}
				pageInfo.setAllRowNum(totalCount);
				// With a page size of zero or less, only the row total is recorded and every row
				// is fetched.
				if (pageInfo.getRowOfPage() > 0) {
					int tpPageNum = 0;
					int allPageNum = 0;
					int startRowNo = 0;
					if (totalCount == 0) {
						pageInfo.setAllPageNum(0);
						pageInfo.setCurPageNum(0);
					} else {

						// Ceiling division: 57 rows at 10 per page leave remainder 7, giving 50 /
						// 10 = 5 full pages plus one, so 6 pages.
						tpPageNum = totalCount % pageInfo.getRowOfPage();
						allPageNum = (totalCount - tpPageNum) / pageInfo.getRowOfPage();
						if (tpPageNum > 0) {
							allPageNum++;
						}
						pageInfo.setAllPageNum(allPageNum);
						if (pageInfo.getCurPageNum() == 0) {
							pageInfo.setCurPageNum(1);
						}
						startRowNo = (pageInfo.getCurPageNum() - 1) * pageInfo.getRowOfPage();
						// A page past the end falls back to page 1: with 57 rows, page 7 starts at
						// row 60, which is at least 57, so offset 0 is used. With zero rows, the
						// offset stays 0 and page 0 is reported.
						if (totalCount <= startRowNo) {
							pageInfo.setCurPageNum(1);
							startRowNo = 0;
						}
					}
					query.setFirstResult(startRowNo);
					query.setMaxResults(pageInfo.getRowOfPage());
				}
			}
		}
		// Asks EclipseLink to return each row as a Map.
		if (paramLs != null && paramLs.isMap()) {
			query.setHint("eclipselink.result-type", "Map");
		}
		returnList = query.getResultList();
		return returnList;
	}

	/**
	 * 跟原始查询直接关联
	 * 
	 * @param nativeSql
	 *            查询的sql为原始sql
	 * @param cls
	 *            为null时，返回list跟分页情况下没有
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public List findBySql(String nativeSql, QueryParamLs paramLs, Class cls) {
		Query query = null;
		// Without an entity class, rows come back raw; with one, each row maps to that class.
		if (cls == null) {
			query = getEntityManager().createNativeQuery(nativeSql);
		} else {
			query = getEntityManager().createNativeQuery(nativeSql, cls);
		}
		JpqlUtil.setQueryParamList(query, paramLs);
		if (paramLs != null && paramLs.isMap()) {
			query.setHint("eclipselink.result-type", "Map");
		}
		return query.getResultList();
	}

	/**
	 * 跟原始查询直接关联
	 * 
	 * @param nativeSql
	 *            查询的sql为原始sql
	 * @param cls
	 *            为null时，返回list跟分页情况下没有
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public List findBySql(String nativeSql, QueryParamLs paramLs, SortParamLs sortParams, PageInfo pageInfo, Class cls) {
		if (sortParams != null && sortParams.getParams().size() > 0) {
			nativeSql = JpqlUtil.addSortParam(nativeSql, sortParams);
		}
		Query query = null;
		if (cls == null) {
			query = getEntityManager().createNativeQuery(nativeSql);
		} else {
			query = getEntityManager().createNativeQuery(nativeSql, cls);
		}

		JpqlUtil.setQueryParamList(query, paramLs);
		
		if (pageInfo != null && pageInfo.getRowOfPage() == null && pageInfo.getPageHql() == null && pageInfo.getStartIndex() == null) {
			pageInfo = null;
		}

		if (pageInfo != null) {
			if (pageInfo.getStartIndex() != null) {
				query.setFirstResult(pageInfo.getStartIndex());
				query.setMaxResults(pageInfo.getEndIndex() - pageInfo.getStartIndex());
			} else {
				int totalCount = 0;
				if (pageInfo.getPageHql() == null) {
					String pageJpql = JpqlUtil.deleteOuterOrderBy(nativeSql);
					// The count wraps nativeSql as given, including any appended sort, as a
					// derived table: 'select * from T' becomes 'select count(1) from (select *
					// from T) temp '.
					pageJpql = "select count(1) from (" + nativeSql + ") temp ";
					Query pageQuery = getEntityManager().createNativeQuery(pageJpql);
					JpqlUtil.setQueryParamList(pageQuery, paramLs);
					totalCount = Integer.valueOf(pageQuery.getSingleResult() + "");
				} else {
					// This count query is created on JpaUtils.getEntityManager(), not on the
					// injected field.
					Query innPageQuery = JpaUtils.getEntityManager().createNativeQuery(pageInfo.getPageHql());
					JpqlUtil.setQueryParamList(innPageQuery, pageInfo.getPageParams());
					totalCount = Integer.valueOf(innPageQuery.getSingleResult() + "");
				}

				pageInfo.setAllRowNum(totalCount);
				if (pageInfo.getRowOfPage() > 0) {
					int tpPageNum = 0;
					int allPageNum = 0;
					int startRowNo = 0;
					if (totalCount == 0) {
						pageInfo.setAllPageNum(0);
						pageInfo.setCurPageNum(0);
					} else {

						tpPageNum = totalCount % pageInfo.getRowOfPage();
						allPageNum = (totalCount - tpPageNum) / pageInfo.getRowOfPage();
						if (tpPageNum > 0) {
							allPageNum++;
						}
						pageInfo.setAllPageNum(allPageNum);
						if (pageInfo.getCurPageNum() == 0) {
							pageInfo.setCurPageNum(1);
						}
						startRowNo = (pageInfo.getCurPageNum() - 1) * pageInfo.getRowOfPage();
						if (totalCount <= startRowNo) {
							pageInfo.setCurPageNum(1);
							startRowNo = 0;
						}
					}
					query.setFirstResult(startRowNo);
					query.setMaxResults(pageInfo.getRowOfPage());
				}
			}
		}
		// Here the Map hint follows cls rather than paramLs: without an entity class, every row is
		// a Map.
		if (cls == null) {
			query.setHint("eclipselink.result-type", "Map");
		}
		return query.getResultList();
	}

	/**
	 * 存储过程?传参,返回列表
	 * @param procName
	 * @param lsParams
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	@javax.transaction.Transactional
	public Object executeProcWithResult(String procName,List<Object> paramLs) {
		Object returnObject = null;
		// Builds a JDBC call escape with one ? per parameter: three parameters give '{call P
		// (?,?,?)}', while null or empty gives '{call P ()}'.
		String sql = "{call " + procName + " (";
		if(paramLs!=null){
			for(int i=0;i<paramLs.size();i++){
				if(i!=0){
					sql+=",";
				}
				sql+="?";
			}
		}
		sql+=")}";
		Query query = entityManager.createNativeQuery(sql);
		if(paramLs!=null){
			for(int i=0;i<paramLs.size();i++){
				 // Placeholders are 1-based, so list index i binds position i + 1.
				 query.setParameter(i + 1, paramLs.get(i));
			}
		}
		returnObject = query.getResultList();
		return returnObject;
	}
    
    public static void main(String[] args) {
    	// Prints '{call 111 (?,?,?)}', since leftPad fills width 5 with repeated '?,'.
    	System.out.println("{call " + "111" + " (" + StringUtils.leftPad("", 5,"?,") + ")}");
	}

	@Override
	public Object executeOracleProcWithResult(String procName, List<Object> inParamLs, List<String> outParamLs,int paramSize) {
        // A width of paramSize * 2 - 1 yields exactly paramSize placeholders: paramSize 3 gives
        // width 5, or '?,?,?'. With paramSize 0, the width is negative and the argument list is
        // empty.
        String sql = "{call " + procName + " (" + StringUtils.leftPad("", paramSize * 2 - 1, "?,") + ")}";
        // Only the statement is closed, below or with its result set. The connection stays with the
        // EntityManager.
        Connection con = getEntityManager().unwrap(Connection.class);
        CallableStatement callableStatement = null;
        try {
			callableStatement = con.prepareCall(sql);
			// Inputs bind positionally from 1, and an entry of any unlisted type, or null, is not
			// bound.
			for(int i = 0; i < inParamLs.size(); i++){
				Object o = inParamLs.get(i);
				if (o instanceof String) {
					callableStatement.setString(i + 1, (String) o);
				} else if (o instanceof Integer) {
					callableStatement.setInt(i + 1, (Integer) o);
				} else if (o instanceof BigDecimal) {
					callableStatement.setBigDecimal(i + 1, (BigDecimal) o);
				} else if (o instanceof Timestamp) {
					callableStatement.setTimestamp(i + 1, (Timestamp) o);
				} else if (o instanceof Date) {
					callableStatement.setDate(i + 1, (Date) o);
				}
			}
			// Each position after the inputs becomes a VARCHAR out parameter: with 2 inputs and
			// paramSize 4, these are positions 3 and 4.
			for (int i = inParamLs.size(); i < paramSize; i++) {
				callableStatement.registerOutParameter(i + 1, Types.VARCHAR);
			}
			callableStatement.execute();
			// Output values are read after execute and appended in position order.
			for(int i = inParamLs.size(); i < paramSize; i++){
				outParamLs.add(callableStatement.getString(i + 1));
			}
			ResultSet resultSet = callableStatement.getResultSet();
			if (resultSet != null) {
				// The statement closes with the returned result set, not below.
				callableStatement.closeOnCompletion();
				// Dropping the reference keeps the finally block from closing the statement under
				// the open result set.
				callableStatement = null;
			}
			return resultSet;
		} catch (SQLException e) {
			// SQL failures are rethrown unchecked, keeping the cause.
			throw new RuntimeException(e);
		} finally {
			// A close failure is only printed, so it does not replace the result or an earlier
			// exception.
			try {
				if (null != callableStatement)
					callableStatement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
    
	@Override
	public void clear() {
		// Detaches every managed entity, so any changes to them that have not been flushed are not
		// written.
		entityManager.clear();
	}

	
	@Override
	public void flush(){
		entityManager.flush();
	}
	
	/**
	 * 提取单个值
	 * @param jpql
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Object single(String jpql, QueryParamLs paramLs){
		// getSingleResult throws when the query yields no row or more than one.
		Query query = entityManager.createQuery(jpql);
		JpqlUtil.setQueryParamList(query, paramLs);
		return query.getSingleResult(); 
	}
	
	@Override
	public <T> T findById(Class<T> clazz, Serializable id) {
		// Returns null when no row has that id.
		return entityManager.find(clazz, id);
	}

	
	@Override
	public <T> List<T> findAll(String jpql,QueryParamLs paramLs) {
		return find(jpql, paramLs, null, null);
	}

	@Override
	public <T> List<T> findAll(String jpql,QueryParamLs paramLs,  PageInfo info) {
		return find(jpql, paramLs, null, info);
	}

	@Override
	public <T> List<T> findAll(String jpql,QueryParamLs paramLs, SortParamLs sortParams, PageInfo info) {
		return find(jpql, paramLs, sortParams, info);
	}
	@javax.transaction.Transactional
	@Override
	public void save(Object entity) {
		getEntityManager().persist(entity);
	}

	@javax.transaction.Transactional
	@Override
	public void update(Object entity) {
		// merge copies the state onto a managed instance and leaves the passed object unmanaged.
		getEntityManager().merge(entity);
	}

	@javax.transaction.Transactional
	@Override
	public void updateAll(List entityLs) {
		// An empty list does nothing, and a null list throws NullPointerException in the loop.
		for(Object entity:entityLs){
			update(entity);
		}
	}

	@javax.transaction.Transactional
	@Override
	public void removeAll(List entityLs) {
		for(Object entity:entityLs){
			remove(entity);
		}
	}

	@javax.transaction.Transactional
	@Override
	public void remove(Object obj) {
		// JPA requires a managed entity here, so a detached one is rejected.
		getEntityManager().remove(obj);
	}

	@javax.transaction.Transactional
	@Override
	public void remove(Class c,Serializable id) {
		// Looks the entity up first so that remove receives a managed instance.
		remove(findById(c, id));
	}
	
	/**
	 * 执行更新
	 */
	@SuppressWarnings("rawtypes")
	@javax.transaction.Transactional
	@Override
	public int execUpdate(String jpql, QueryParamLs params) {
		Query query = entityManager.createQuery(jpql);
		JpqlUtil.setQueryParamList(query, params);
		// Returns the number of rows changed. Bulk statements bypass the persistence context, so
		// managed entities keep their old state until refreshed or cleared.
		return query.executeUpdate();
	}

	@javax.transaction.Transactional
	@Override
	public int execNativeUpdate(String sql, QueryParamLs params) {
		Query query = entityManager.createNativeQuery(sql);
		JpqlUtil.setQueryParamList(query, params);
		// Returns the row count the database reports for the native statement.
		return query.executeUpdate();
	}

}
