package net.torlevo.tech.dao;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.EntityManager;

import net.torlevo.tech.base.bean.AuditEntityBean;
import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.springboot.core.HdGrid;
import net.torlevo.tech.util.HdUtils;
import net.torlevo.tech.util.SpringUtils;
import net.torlevo.tech.util.SystemConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* 项目名称: hdtech-base java服务器框架
* <br>
* @description: jpa的基本方法，所有服务应该优先使用这里的方法
* <br>
*/
public class JpaUtils {
	private static Logger log = LoggerFactory.getLogger(JpaUtils.class);
	/**
	 * <pre>
	 * 获取JpaBaseRepository的方法，如果想获取更多的EntityManager的方法，
	 * 请通过getBaseDao().getEntityManager()获取
	 * </pre>
	 * 
	 * @return
	 */
	public static JpaBaseRepository getBaseDao() {
		return (JpaBaseRepository) SpringUtils.getBean("jpaBaseRepositoryImpl");
	}

	/**
	 * <pre>
	 * 对于复杂的方法，可以在此类缺少的时候，手工使用getEntityManager()调用EntityManager的方法
	 * 对于此种方法，请优先查找本类中的方法，如没有符合需求的，则调用
	 * </pre>
	 * @return 
	 * Entitymanager
	 */
	public static EntityManager getEntityManager() {
		return getBaseDao().getEntityManager();
	}
	/**
	 * <pre>
	 * 通过id获取单个实体
	 * </pre>
	 * 
	 * @param clazz 实体类类型
	 * @param id 实体id
	 * @return 找到的类
	 */
	public static <T> T findById(Class<T> clazz, Serializable id) {
		return getBaseDao().findById(clazz, id);
	}
	/**
	 * <pre>
	 * 按jpql查询，参数通过QueryParamLs传入
	 * <br>
	 * 例：<br>
	 *    QueryParamLs sqlLs=new QueryParamLs();<br>
	 *    sqlLs.addParam("string","测试");<br>
	 * </pre>
	 * @param jpql 实体查询语句
	 * @param paramLs 参数对象
	 * @return 查询结果列表
	 */
	public static <T> List<T> findAll(String jpql,QueryParamLs paramLs){
		return findAll(jpql,paramLs,null,null);
	}
	/**
	 * <pre>
	 * <br>
	 * 查询结果支持分页和排序，分页和排序信息取自HdQuery<br>
	 * </pre>
	 * 
	 * @param jpql 实体查询语句
	 * @param paramLs 参数对象
	 * @param hdquery
	 * @return HdGrid 包含当前页数据和总行数
	 */
	@SuppressWarnings("rawtypes")
	public static HdGrid findAll(String jpql,QueryParamLs paramLs, HdQuery hdquery) {
		// hdquery must be non-null. paramLs is created if missing because it is handed on to
		// appendJpql and find.
		if(paramLs==null) {
			paramLs = new QueryParamLs();
		}
		// appendJpql gets the current statement and returns text that is added to its end. The
		// combined string is what gets run.
		jpql += hdquery.appendJpql(paramLs, jpql);
		HdGrid result = new HdGrid();
		List gridLs = null;
		// Page number and page size are copied into the PageInfo before find, since find does the
		// paging from that object.
		hdquery.getPageInfo().setCurPageNum(hdquery.getPage());
		hdquery.getPageInfo().setRowOfPage(hdquery.getRows());
		gridLs = find(jpql,paramLs, hdquery.genSorts(),hdquery.getPageInfo());
		result.setRows(gridLs);
		// Total is set only when the query filled in a row count; otherwise HdGrid keeps its own
		// default total.
		if(hdquery.getPageInfo().getAllRowNum()!=null) {
			result.setTotal(hdquery.getPageInfo().getAllRowNum().intValue());
		}
		return result;
	}
	/**
	 * <pre>
	 * 查询结果支持分页<br>
	 * </pre>
	 * @param jpql 实体查询语句
	 * @param paramLs 参数对象
	 * @param info 分页信息
	 * 其中curPageNum为当前页数
	 * rowOfPage为每页行数
	 */
	public static <T> List<T> findAll(String jpql,QueryParamLs paramLs,PageInfo info){
		return (List<T>) find(jpql,paramLs,null,info);
	}
	/**
	 * <pre>
	 * 查询结果支持分页和排序
	 * <br>QueryParamLs paramLs 为查询参数集合
	 * <br>PageInfo 为分页信息，其中curPageNum为当前页数，rowOfPage为每页行数
	 * </pre>
	 * @param jpql 实体查询语句
	 * @param paramLs 参数对象 
	 * @param sortParams 排序字段列表
	 * @param info 分页信息 
	 */
	public static <T> List<T> findAll(String jpql,QueryParamLs paramLs,SortParamLs sortParams,PageInfo info){
		return (List<T>) find(jpql,paramLs,sortParams,info);
	}
	/**
	 * <pre>
	 * 执行保存方法，如果是AuditEntityBean的子类，会自动填写recNam，recTim，updNam，updTim字段
	 * </pre>
	 * 
	 * @param entity 实体类
	 */
	public static void save(Object entity) {
		if(entity instanceof AuditEntityBean) {
			initAuditEntityBean(entity);
		}
		getBaseDao().save(entity);
	}
	/**
	 * Read once when the class loads. Only the exact string "true" picks the display name; any
	 * other value, or none, picks the account.
	 */
	private static final String SAVENEEDNAME = SystemConfig.getProperty("hd.idev.savename");
	/**
	 * Runs for update too; the creation fields recNam and recTim keep a value the entity already
	 * carries, since their setters only fill empty ones. Without a current user the names are left
	 * as they were.
	 */
	private static void initAuditEntityBean(Object entity) {
		AuditEntityBean bean = (AuditEntityBean)entity;
		
		if(HdUtils.getCurUser()!=null) {
			if("true".equals(SAVENEEDNAME)){
				bean.setRecNam(HdUtils.getCurUser().getName());
				bean.setUpdNam(HdUtils.getCurUser().getName());
			}else{
				bean.setRecNam(HdUtils.getCurUser().getAccount());
				bean.setUpdNam(HdUtils.getCurUser().getAccount());
			}
		}
		// getDateTime is called twice, so recTim and updTim come from separate calls.
		bean.setRecTim(HdUtils.getDateTime());
		bean.setUpdTim(HdUtils.getDateTime());
	}
	/**
	 * <pre>
	 * 执行更新方法，如果是AuditEntityBean的子类，会自动填写recNam，recTim，updNam，updTim字段
	 * </pre>
	 * 
	 * @param entity 实体类
	 */
	public static void update(Object entity) {
		if(entity instanceof AuditEntityBean) {
			initAuditEntityBean(entity);
		}
		getBaseDao().update(entity);
	}
	/**
	 * <pre>
	 * 批量执行更新方法，如果是AuditEntityBean的子类，会自动填写recNam，recTim，updNam，updTim字段
	 * </pre>
	 * @param entityLs 实体类
	 * void    返回类型
	 */
	public static void updateAll(List entityLs) {
		// All audit fields are filled before the single batch update; a null list throws here.
		for(Object entity : entityLs) {
			if(entity instanceof AuditEntityBean) {
				initAuditEntityBean(entity);
			}
		}
		getBaseDao().updateAll(entityLs);
	}
	/**
	 * <pre>
	 * 从数据库中删除
	 * </pre>
	 * 
	 * @param entity 实体类
	 */
	@Deprecated
	public static void remove(Object entity) {
		// merge returns a managed copy. JPA remove only accepts managed instances, so this also
		// works for detached entities.
		getBaseDao().remove(getEntityManager().merge(entity));
	}
	/**
	 * <pre>
	 * 按主键删除数据库中对应对象，业务逻辑中需要明确传入类类型
	 * </pre>
	 * @param cls 实体类的java类型
	 * @param id 实体类主键
	 * void    返回类型
	 */
	public static <T> void remove(Class<T> cls,Serializable id) {
		// A null id is only logged and ignored; no exception reaches the caller.
		if(id == null) {
			log.info("id is null,remove not continue");
			return;
		}
		getBaseDao().remove(cls, id);
	}
	/**
	 * <pre>
	 * 从数据库中逐个删除列表中的对象
	 * </pre>
	 * @param 	entityLs 实体list对象
	 */
	@Deprecated
	public static void removeAll(List entityLs) {
		for(Object entity : entityLs) {
			remove(entity);
		}
	}
	/**
	 * <pre>
	 * 执行jpql批量更新，执行前记录操作人、语句和参数日志
	 * <br>
	 * </pre>
	 * @param 	jpql 	实体类的jpql语句 
	 * 			paramLs 参数对
	 * @return 返回执行影响的行数
	 */
	public static int execUpdate(String jpql,QueryParamLs paramLs) {
		// Logging is wrapped so that a failure while building the log text never stops the update
		// below from running.
		try {
            String logParam = iterParams(paramLs); 
        if(HdUtils.getCurUser()!=null) {
			log.info("批量执行:"+HdUtils.getCurUser().getAccount()+","+jpql+""+logParam);
		}else{
			log.info("批量执行:"+jpql+""+logParam);
		}
		}catch(Exception e) {
			e.printStackTrace();
		}
		// Runs whether or not the logging above succeeded.
		return getBaseDao().execUpdate(jpql, paramLs);
	}
	/**
	 * <pre>
	 * 执行原生sql批量更新，执行前记录操作人、语句和参数日志
	 * <br>
	 * </pre>
	 * @param 	sql 	原生的sql语句 
	 * 			paramLs 参数对
	 * @return 返回执行影响的行数
	 */
	public static int execNativeUpdate(String sql,QueryParamLs paramLs) {
		// Same guard as execUpdate: a logging failure must not stop the native update.
		try {
            String logParam = iterParams(paramLs); 
        if(HdUtils.getCurUser()!=null) {
			log.info("批量执行:"+HdUtils.getCurUser().getAccount()+","+sql+""+logParam);
		}else{
			log.info("批量执行:"+sql+""+logParam);
		}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return getBaseDao().execNativeUpdate(sql, paramLs);
	}
	/**
	 * Produces ",name=>value" per parameter, e.g. ",a=>1,b=>2", or "" when paramLs is null.
	 */
	private static String iterParams(QueryParamLs paramLs) {
		StringBuilder sb = new StringBuilder();
		if(paramLs==null) {
			return "";
		}
	    for(QueryParam param : paramLs.getParamLs()) { 
	    	sb.append(","+param.getName()+"=>"+param.getValue());
	    }
	    return sb.toString();
	}
	/**
	 * <pre>
	 * 按jpql查询，支持排序和分页
	 * </pre>
	 * @param jpql 实体查询语句
	 * @param paramLs 参数对象
	 * @param sortParams 排序字段列表
	 * @param pageInfo 分页信息
	 * @return List    查询结果，返回了一个实体对象的list，需要转换后才可使用
	 */
	@SuppressWarnings("rawtypes")
	private static List find(String jpql,QueryParamLs paramLs,SortParamLs sortParams,PageInfo pageInfo){
		return getBaseDao().findAll(jpql,paramLs,sortParams,pageInfo);
	}
	/**
	 * <pre>
	 * 执行原生sql的查询，为防止sql注入，所有原生sql必须传参数列表
	 * 本方法不支持分页
	 * </pre>
	 * @param nativeSql	原生sql语句
	 * @param paramLs	参数列表
	 * @param cls		返回结果的类型，如HashMap.class或实体类
	 * @return List 查询结果
	 */
	public static List findBySql(String nativeSql,QueryParamLs paramLs, Class cls) {
		return getBaseDao().findBySql(nativeSql, paramLs, cls);
	}
	
	/**
	 * <pre>
	 * 执行原生sql的查询，为防止sql注入，所有原生sql必须传参数列表
	 * 分页和排序信息取自HdQuery
	 * </pre>
	 * @param nativeSql	原生sql语句
	 * @param paramLs	参数列表
	 * @param hdQuery	查询条件、分页和排序信息
	 * @param cls		返回结果的类型，如HashMap.class或实体类
	 * @return HdGrid
	 */
	public static HdGrid findBySql(String nativeSql,QueryParamLs paramLs, HdQuery hdQuery, Class cls) {
		HdGrid result = new HdGrid();
		// The PageInfo held by hdQuery is changed in place and later carries the row count used
		// for total.
		PageInfo page =hdQuery.getPageInfo();
		page.setCurPageNum(hdQuery.getPage());
		page.setRowOfPage(hdQuery.getRows());
		nativeSql+=hdQuery.appendNativeSql(paramLs, nativeSql);
		List gridLs = null;
		gridLs = getBaseDao().findBySql(nativeSql, paramLs,hdQuery.genSorts(), page, cls);
		result.setRows(gridLs);
		if(page.getAllRowNum()!=null) {
			result.setTotal(page.getAllRowNum().intValue());
		}
		return result;
	}
	/**
	 * <pre>
	 * 调用过程
	 * </pre>
	 * 
	 * @param procName 过程名称
	 * @param paramLs 过程参数
	 * @return Object
	 */
	public static Object executeProcWithResult(String procName,List<Object> paramLs) {
		return getBaseDao().executeProcWithResult(procName, paramLs);
	}
	/**
	 * <pre>
	 * 调用oracle过程
	 * </pre>
	 * @param procName 过程名
	 * @param inParamLs 入参列表
	 * @param result
	 * @param paramSize 参数个数
	 * @return Object
	 */
	public static Object executeOracleProcWithResult(String procName,List<Object> inParamLs,List<String> result,int paramSize) {
		return getBaseDao().executeOracleProcWithResult(procName, inParamLs, result, paramSize);
	}
	/**
	 * <pre>
	 * 调用oracle过程，参数个数取入参列表的长度
	 * </pre>
	 * @param procName
	 * <br>过程名
	 * @param inParamLs
	 * <br>入参列表
	 * @return
	 */
	public static Object executeOracleProcWithResult(String procName,List<Object> inParamLs) {
		// paramSize is taken from inParamLs.size(), so inParamLs must not be null; the result list
		// is passed as null.
		return getBaseDao().executeOracleProcWithResult(procName, inParamLs, null, inParamLs.size());
	}
	
	/**
	 * <pre>
	 * 清理缓存，防止重复获取最早的缓存数据
	 * </pre>
	 */
	public static void clear() {
		getBaseDao().clear();
	}
	
	
	/**
	 * <pre>
	 * 将缓存中的变更刷新到数据库
	 * </pre>
	 */
	public static void flush() {
		getBaseDao().flush();
	}
	/**
	 * <pre>
	 * 查单个属性或者单个对象
	 * </pre>
	 * @param jpql
	 * @param paramLs
	 */
	public static <T> T single(String jpql,QueryParamLs paramLs) {
		// Unchecked cast; a mismatched T only fails where the caller uses the value.
		return (T) getBaseDao().single(jpql, paramLs);
		} 
	/**
	 * <pre>
	 * 取字段上@Column注解的列名，先查本类再查直接父类，都没有带该注解的该字段时返回传入的名称
	 * </pre>
	 */
	public static String getColumnName(Class<?> cls,String column) {
	Field field = null;
	try {
		field = cls.getDeclaredField(column);
	} catch (NoSuchFieldException | SecurityException e) {}
	// A field without @Column counts as not found here.
	if(field!=null && field.getAnnotation(Column.class)!=null) {
		return field.getAnnotation(Column.class).name();
	}
	// Only the direct superclass is checked; fields declared higher up fall back to the given
	// name.
	Class<?> superclass = cls.getSuperclass(); 
	Field superField = null;
		try {
			superField = superclass.getDeclaredField(column);
		} catch (NoSuchFieldException | SecurityException e) {
		
		}
	if(superField!=null && superField.getAnnotation(Column.class)!=null) {
	 return superField.getAnnotation(Column.class).name();
	}
	 // No matching field in cls or its direct superclass: the name is returned unchanged.
	 return column;
	 }
	/**
	 * 空实现，不做任何处理
	 */
	public static void convertParamFromAdvancedQuery(QueryParamLs queryParamLs,HdQuery hdQuery) {
		
	}
}
