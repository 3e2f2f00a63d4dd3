/*
 * Declares the repository's data access operations: JPQL and native queries with optional sorting
 * and paging, single-value and by-id lookups, persist, merge and remove, bulk updates, and stored
 * procedure calls. Parameters travel in QueryParamLs, sort clauses in SortParamLs, and paging
 * input and totals in PageInfo.
 */
package net.torlevo.tech.dao;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;

public interface JpaBaseRepository {
	
	public List find(String jpql,QueryParamLs paramLs,SortParamLs sortParams,PageInfo pageInfo);
	
	public List findBySql(String nativeSql,QueryParamLs paramLs,Class cls);

	public List findBySql(String nativeSql, QueryParamLs paramLs,
			SortParamLs sortParams, PageInfo pageInfo, Class cls);

	public EntityManager getEntityManager();
	/**
	 * 存储过程?传参,返回列表
	 * @param procName
	 * @param lsParams
	 * @return
	 */
	public Object executeProcWithResult(String procName,List<Object> lsParams);
	void clear();
	void flush();
	Object single(String jpql, QueryParamLs paramLs);
	public <T> T findById(Class<T> clazz, Serializable id);
	public <T> List<T> findAll(String jpql,QueryParamLs paramLs);
	public <T> List<T> findAll(String jpql,QueryParamLs paramLs,PageInfo info);
	public <T> List<T> findAll(String jpql,QueryParamLs paramLs,SortParamLs sortParams,PageInfo info);
	void save(Object entity);
	void update(Object entity);
	void remove(Object obj);
	void remove(Class c,Serializable id);
	void updateAll(List entityLs);
	void removeAll(List entityLs);
	int execUpdate(String jpql,QueryParamLs params);
	int execNativeUpdate(String sql,QueryParamLs params);
	/**
	 * paramSize counts every placeholder: the first inParamLs entries are inputs, and the
	 * remaining positions are outputs whose values are appended to outLs.
	 */
	Object executeOracleProcWithResult(String procName, List<Object> lsParams,List<String> outLs,int paramSize);
}
