/*
 * Generic JPA repository base class that a subclass completes by supplying the entity class and an
 * EntityManager. It offers single-row writes (create, edit, remove), lookups and counts, and a
 * Criteria-API builder for datagrid requests: keyword search, nested filter groups, a
 * group-membership filter, distinct, sorting and paging. It also has a string builder that wraps a
 * caller's SQL in filters bound by placeholders, plus raw native, JPQL and stored-procedure
 * execution. The shared resourceLocal flag decides whether each method begins and commits its own
 * transaction and closes the EntityManager in finally. In the string path, genQl drives the
 * list-based parseHdPredicates and parseHdClause, which append values to genParams in the same
 * order as their ? marks, so findByQl can bind them by position starting at 1.
 */
package net.torlevo.tech.springboot.core.repository;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Column;
import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Selection;

import net.torlevo.idev.hdmessagecode.HdMessageCode;
import net.torlevo.idev.hdmessagecode.HdMessageFactory;
import net.torlevo.tech.springboot.core.Config;
import net.torlevo.tech.springboot.core.HdEzuiDatagridData;
import net.torlevo.tech.springboot.core.HdEzuiQueryParams;
import net.torlevo.tech.springboot.core.HdEzuiSaveDatagridData;
import net.torlevo.tech.springboot.core.criterialquery.HdClause;
import net.torlevo.tech.springboot.core.criterialquery.HdConditions;
import net.torlevo.tech.springboot.core.criterialquery.HdPredicate;
import net.torlevo.tech.springboot.core.utils.SplitSql;

public abstract class HdAbstractRepository<T> {

    /**
     * Called at the start of every method. When resourceLocal is true the returned manager is
     * closed in that method's finally block, so in that mode the subclass must hand out a fresh
     * manager on each call.
     */
    protected abstract EntityManager getEntityManager();

    /**
     * Action labels passed to doLog by create, edit, remove and executeQl.
     */
    public static final String LOG_INSERT = "插入";//记录插入
    public static final String LOG_DELETE = "删除";//删除记录
    public static final String LOG_UPDATE = "更新";//更新记录

    /**
     * Selects how findByQl, countByQl and executeQl build their Query. Any other int falls to the
     * default branch, which treats the statement as JPQL, just like QL_JPQL.
     */
    public static final int QL_SQL = 1;//SQL，for execute and find
    public static final int QL_JPQL = 2;//JPQL，for execute and find
    public static final boolean IS_LOG = false;//是否记录DB operation log
    /**
     * Whitelist that parseHdClause checks against the trimmed operator. An operator that is not in
     * this list and is not like, not like, is null, is not null or in raises
     * IllegalArgumentException.
     */
    private static final List<String> SQL_OPERATIONS = Arrays.asList("=", ">", "<", ">=", "<=", "!=", "<>");//过滤条件允许的比较运算符

    /**
     * Root type for every Criteria query and for em.find. Its declared fields are also the column
     * whitelist in checkColumn and the place where the configured group field is looked up.
     */
    private final Class<T> entityClass;
    /**
     * When true, each writing method opens and commits its own transaction and every method closes
     * its EntityManager in finally. The default false leaves both the transaction and the
     * manager's lifecycle to the caller or container.
     */
    private boolean resourceLocal = false;

    public boolean isResourceLocal() {
        return resourceLocal;
    }

    public void setResourceLocal(boolean resourceLocal) {
        this.resourceLocal = resourceLocal;
    }

    /*
     * 构建函数
     * 
     * @param entityClass	实体类
     */
    public HdAbstractRepository(Class<T> entityClass) {
        this.entityClass = entityClass;
    }

    private void doLog(String action, T entity) {
    }

    private void doLog(String action, int qlType, String ql, ArrayList<?> qlParams) {
    }

    /*
     * 解析EzUI数据网格传过来的参数，获得与实体关联的属性
     * 
     * @param parse	EzUI数据网格传过来的参数值
     * @param r		实体表达式
     * @return 指定的JPA对象表达式
     */
    private Path parsePath(String parse, Root r) {
        // Splits on underscore, comma or dot and trims each piece, so "dept_name", "dept.name" and
        // "dept, name" all resolve to r.get("dept").get("name"). An attribute whose own name
        // contains an underscore therefore cannot be reached this way.
        String[] ps = parse.split("[_,\\.]");
        Path p = r.get(ps[0].trim());
        for (int i = 1; i < ps.length; i++) {
            p = p.get(ps[i].trim());
        }
        return p;
    }

    /**
     * Each group starts from cb.conjunction(), which is always true, and each clause is folded
     * onto it. A clause, or a whole group, is joined with or when its conjunction text is
     * non-empty and not "and" (case-insensitive), and with and otherwise. Example: groups A(and)
     * with x=1 and B(or) with y=2 give ((true AND (true AND x=1)) OR (true AND y=2)).
     */
    private Predicate parseHdPredicates(Root r, List<HdPredicate> hdPredicates) {
        EntityManager em = getEntityManager();
        try {

            CriteriaBuilder cb = em.getCriteriaBuilder();

            Predicate parentPredicate = cb.conjunction();
            for (HdPredicate hdPredicate : hdPredicates) {
                Predicate predicate = cb.conjunction();
                // Child groups are parsed first, so this group's own clauses are folded onto the
                // child result rather than onto a fresh conjunction.
                if (hdPredicate.getHdPredicates() != null && hdPredicate.getHdPredicates().size() > 0) {
                    predicate = parseHdPredicates(r, hdPredicate.getHdPredicates()); //递归循环
                }
                for (HdClause wc : hdPredicate.getHdClauses()) {
                    Path p = parsePath(wc.getColumn(), r);

                    // A null or empty operation falls to the else branch and means equality. A
                    // non-empty operation that matches none of the branches adds nothing to the
                    // predicate.
                    if (null != wc.getOperation() && !"".equals(wc.getOperation())) {
                        if ("=".equals(wc.getOperation())) {
                            predicate = (wc.getConjunction() != null && !wc.getConjunction().equals("") && !wc.getConjunction().equalsIgnoreCase("and")) ? cb.or(predicate, cb.equal(p, wc.getValue())) : cb.and(predicate, cb.equal(p, wc.getValue()));
                        } else if (">".equals(wc.getOperation())) {
                            predicate = (wc.getConjunction() != null && !wc.getConjunction().equals("") && !wc.getConjunction().equalsIgnoreCase("and")) ? cb.or(predicate, cb.greaterThan(p, wc.getValue())) : cb.and(predicate, cb.greaterThan(p, wc.getValue()));
                        } else if ("<".equals(wc.getOperation())) {
                            predicate = (wc.getConjunction() != null && !wc.getConjunction().equals("") && !wc.getConjunction().equalsIgnoreCase("and")) ? cb.or(predicate, cb.lessThan(p, wc.getValue())) : cb.and(predicate, cb.lessThan(p, wc.getValue()));
                        } else if (">=".equals(wc.getOperation())) {
                            predicate = (wc.getConjunction() != null && !wc.getConjunction().equals("") && !wc.getConjunction().equalsIgnoreCase("and")) ? cb.or(predicate, cb.greaterThanOrEqualTo(p, wc.getValue())) : cb.and(predicate, cb.greaterThanOrEqualTo(p, wc.getValue()));
                        } else if ("<=".equals(wc.getOperation())) {
                            predicate = (wc.getConjunction() != null && !wc.getConjunction().equals("") && !wc.getConjunction().equalsIgnoreCase("and")) ? cb.or(predicate, cb.lessThanOrEqualTo(p, wc.getValue())) : cb.and(predicate, cb.lessThanOrEqualTo(p, wc.getValue()));
                        } else if ("!=".equals(wc.getOperation()) || "<>".equals(wc.getOperation())) {
                            predicate = (wc.getConjunction() != null && !wc.getConjunction().equals("") && !wc.getConjunction().equalsIgnoreCase("and")) ? cb.or(predicate, cb.notEqual(p, wc.getValue())) : cb.and(predicate, cb.notEqual(p, wc.getValue()));
                        } else if ("like".equals(wc.getOperation())) {
                            // The value goes to LIKE exactly as given, so the caller supplies any
                            // % wildcards. The string-based parseHdClause, by contrast, wraps the
                            // value in % itself.
                            predicate = (wc.getConjunction() != null && !wc.getConjunction().equals("") && !wc.getConjunction().equalsIgnoreCase("and")) ? cb.or(predicate, cb.like(p, wc.getValue())) : cb.and(predicate, cb.like(p, wc.getValue()));
                        } else if ("notLike".equals(wc.getOperation())) {
                            predicate = (wc.getConjunction() != null && !wc.getConjunction().equals("") && !wc.getConjunction().equalsIgnoreCase("and")) ? cb.or(predicate, cb.notLike(p, wc.getValue())) : cb.and(predicate, cb.notLike(p, wc.getValue()));
                        } else if ("isNull".equals(wc.getOperation())) {
                            predicate = (wc.getConjunction() != null && !wc.getConjunction().equals("") && !wc.getConjunction().equalsIgnoreCase("and")) ? cb.or(predicate, cb.isNull(p)) : cb.and(predicate, cb.isNull(p));
                        } else if ("isNotNull".equals(wc.getOperation())) {
                            predicate = (wc.getConjunction() != null && !wc.getConjunction().equals("") && !wc.getConjunction().equalsIgnoreCase("and")) ? cb.or(predicate, cb.isNotNull(p)) : cb.and(predicate, cb.isNotNull(p));
                        } else if ("in".equals(wc.getOperation())) {
                            // The value is split on commas with no trimming and each piece is
                            // added as a String. For example, "a, b" gives the values "a" and "
                            // b".
                            CriteriaBuilder.In in = cb.in(p);
                            for (String v : wc.getValue().split(",")) {
                                in.value(v);
                            }
                            predicate = (wc.getConjunction() != null && !wc.getConjunction().equals("") && !wc.getConjunction().equalsIgnoreCase("and")) ? cb.or(predicate, in) : cb.and(predicate, in);
                        }
                    } else {
                        predicate = (wc.getConjunction() != null && !wc.getConjunction().equals("") && !wc.getConjunction().equalsIgnoreCase("and")) ? cb.or(predicate, cb.equal(p, wc.getValue())) : cb.and(predicate, cb.equal(p, wc.getValue()));
                    }
                }
                // The finished group predicate is combined into the running parent using the
                // group's own conjunction, following the same or-unless-"and" rule as the clauses.
                parentPredicate = hdPredicate.getConjunction() != null && !hdPredicate.getConjunction().equals("") && !hdPredicate.getConjunction().equalsIgnoreCase("and") ? cb.or(parentPredicate, predicate) : cb.and(parentPredicate, predicate);
            }
            return parentPredicate;
        } finally {
            if (resourceLocal) {
                em.close();
            }
        }
    }

    /**
     * Runs the statement text unchanged as a native update, inside its own transaction in
     * resource-local mode. Any exception is printed and reported as the string "failed" instead of
     * being thrown, so the caller only sees "success" or "failed".
     */
    public String logExecuteSql(String sql) {
        EntityManager em = getEntityManager();
        try {
            if (resourceLocal) {
                em.getTransaction().begin();
            }

            em.createNativeQuery(sql).executeUpdate();

            if (resourceLocal) {
                em.getTransaction().commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "failed";
        } finally {
            if (resourceLocal && em != null) {
                em.close();
            }
        }
        return "success";
    }

    /*插入一条记录
     * 
     * @param entity	待插入实体
     */
    public void create(T entity) {
        // Delegates with logging switched off.
        create(entity, false);
    }

    /*插入一条记录
     * 
     * @param entity	待插入实体
     * @param isLog	是否记录日志
     */
    public void create(T entity, boolean isLog) {
        // In resource-local mode the persist is committed here. Otherwise it joins whatever
        // transaction the caller or container has open. If persist throws, the exception
        // propagates and the finally block still closes the manager.
        EntityManager em = getEntityManager();
        try {
            if (resourceLocal) {
                em.getTransaction().begin();
            }

            if (isLog) {
                doLog(LOG_INSERT, entity);
            }
            em.persist(entity);

            if (resourceLocal) {
                em.getTransaction().commit();
            }
        } finally {
            if (resourceLocal && em != null) {
                em.close();
            }
        }
    }

    /*修改一条记录
     * 
     * @param entity	待修改实体
     */
    public void edit(T entity) {
        // Delegates with logging switched off.
        edit(entity, false);
    }

    /*修改一条记录
     * 
     * @param entity	待修改实体
     * @param isLog	是否记录日志
     */
    public void edit(T entity, boolean isLog) {
        EntityManager em = getEntityManager();
        try {
            if (resourceLocal) {
                em.getTransaction().begin();
            }

            if (isLog) {
                doLog(LOG_UPDATE, entity);
            }
            // merge copies the given state onto a managed instance and returns that instance. The
            // argument itself stays detached.
            em.merge(entity);

            if (resourceLocal) {
                em.getTransaction().commit();
            }
        } finally {
            if (resourceLocal && em != null) {
                em.close();
            }
        }

    }

    /*删除一条记录
     * 
     * @param entity	待删除实体
     */
    public void remove(T entity) {
        // Delegates with logging switched off.
        remove(entity, false);
    }

    /*删除一条记录
     * 
     * @param entity	待删除实体
     * @param isLog	是否记录日志
     */
    public void remove(T entity, boolean isLog) {
        EntityManager em = getEntityManager();
        try {
            if (resourceLocal) {
                em.getTransaction().begin();
            }

            if (isLog) {
                doLog(LOG_DELETE, entity);
            }
            // Merging first turns a detached entity into a managed one, because JPA remove only
            // accepts managed instances.
            em.remove(em.merge(entity));//delete实体

            if (resourceLocal) {
                em.getTransaction().commit();
            }
        } finally {
            if (resourceLocal && em != null) {
                em.close();
            }
        }
    }

    /*根据id序号，查找一个实体
     * 
     * @param id	待查实体序号
     * @return	根据id序号查找的实体
     */
    public T find(Object id) {
        EntityManager em = getEntityManager();
        try {
            // JPA find returns null when no row has this id.
            return em.find(entityClass, id);
        } finally {
            if (resourceLocal) {
                em.close();
            }
        }
    }

    /*查找所有实体
     * 
     * @return	所有实体列表
     */
    public List<T> findAll() {
        EntityManager em = getEntityManager();
        try {
            CriteriaQuery cq = em.getCriteriaBuilder().createQuery();
            cq.select(cq.from(entityClass));
            // The refresh hint asks the persistence provider to reload rows from the database
            // instead of returning cached entity state.
            return em.createQuery(cq).setHint("eclipselink.refresh", "True").getResultList();

        } finally {
            if (resourceLocal) {
                em.close();
            }
        }
    }

    /*分页查找实体
     * 
     * @param range	分页索引[开始位置，结束位置]
     * @return	分页查找结果实体列表
     */
    public List<T> findRange(int[] range) {
        EntityManager em = getEntityManager();
        try {
            CriteriaQuery cq = em.getCriteriaBuilder().createQuery();
            cq.select(cq.from(entityClass));
            Query q = em.createQuery(cq);
            // Both ends of the range are inclusive. For example, [10, 19] gives first result 10
            // and at most 10 rows. The array must hold at least two elements.
            q.setMaxResults(range[1] - range[0] + 1);
            q.setFirstResult(range[0]);
            return q.setHint("eclipselink.refresh", "True").getResultList();
        } finally {
            if (resourceLocal) {
                em.close();
            }
        }
    }

    /*统计所有实体的数量
     * 
     * @return	所有实体的数量
     */
    public int count() {
        EntityManager em = getEntityManager();
        try {
            CriteriaQuery cq = em.getCriteriaBuilder().createQuery();
            Root<T> rt = cq.from(entityClass);
            cq.select(em.getCriteriaBuilder().count(rt));
            Query q = em.createQuery(cq);
            // The count arrives as a Long, and intValue truncates it if it exceeds
            // Integer.MAX_VALUE.
            return ((Long) q.getSingleResult()).intValue();
        } finally {
            if (resourceLocal) {
                em.close();
            }
        }
    }

    /**
     * Builds one CriteriaQuery and uses it twice: first with a count selection to get the total,
     * then re-selected for the rows and given ordering and paging. The where clause is the keyword
     * predicate ANDed with the filter predicate, and the filter may itself be wrapped by the group
     * filter. params is modified here: the andClause group is inserted at position 0 of its
     * hdPredicates, so reusing the same params object inserts that group again on the next call.
     */
    public HdEzuiDatagridData ezuiFind(HdEzuiQueryParams params) {

        EntityManager em = getEntityManager();
        try {

            CriteriaBuilder cb = em.getCriteriaBuilder();
            CriteriaQuery cq = cb.createQuery();
            // A non-empty showColumns switches the rows from whole entities to maps keyed by the
            // trimmed column paths.
            boolean hasShowColumns = params.getShowColumns() != null && !params.getShowColumns().equals("");

            Root r = cq.from(entityClass);

            //解析搜索字段
            Predicate likePredicate = null;
            // Keyword search ignores case because both the column and q are upper-cased, and q is
            // wrapped in %. The columns are ORed together. Example: q "ab" with columns
            // "name,code" gives UPPER(name) LIKE '%AB%' OR UPPER(code) LIKE '%AB%'.
            if (params.getQ() != null && !"".equals(params.getQ()) && params.getQueryColumns() != null && !params.getQueryColumns().equals("")) {
                for (String lc : params.getQueryColumns().split(",")) {
                    Path p = parsePath(lc, r);
                    if (likePredicate == null) {
                        likePredicate = cb.or(cb.like(cb.upper(p), "%" + params.getQ().toUpperCase() + "%"));
                    } else {
                        likePredicate = cb.or(likePredicate, cb.like(cb.upper(p), "%" + params.getQ().toUpperCase() + "%"));
                    }
                }
            }

            if (null != params.getHdConditions() && null != params.getHdConditions().getAndClause()) {
                // The flat andClause list becomes a group with conjunction "and" placed first, so
                // every other group is combined after it.
                HdPredicate hdPredicate = new HdPredicate();
                hdPredicate.setConjunction("and");
                hdPredicate.setHdClauses(params.getHdConditions().getAndClause());
                if (null == params.getHdConditions().getHdPredicates()) {
                    List<HdPredicate> hdPredicates = new ArrayList<>();
                    hdPredicates.add(hdPredicate);
                    params.getHdConditions().setHdPredicates(hdPredicates);
                } else {
                    params.getHdConditions().getHdPredicates().add(0, hdPredicate);
                }
            }

            //解析过滤条件
            Predicate predicate = null;
            if (null != params.getHdConditions() && null != params.getHdConditions().getHdPredicates()) {
                predicate = parseHdPredicates(r, params.getHdConditions().getHdPredicates());
            }

            //split the group
            if (params != null && params.getHdConditions() != null && params.getHdConditions().getGroups() != null && Config.getInstance().getGroup() != null) {

                Field f = null;
                try {
                    f = entityClass.getDeclaredField(Config.getInstance().getGroup());
                } catch (Exception ex) {
                    f = null;
                }

                if (f != null) {
                    // Each group g becomes INSTR(groupField, g) > 0, a substring test that the
                    // database must provide under that function name. The first group is folded in
                    // with and and the rest with or, so a row matches if any listed group matches.
                    // Example: "A,B" gives INSTR(f,'A')>0 OR INSTR(f,'B')>0.
                    Predicate filterPredicate = predicate;//用户过滤条件，须与组条件整体做与运算
                    predicate = null;
                    String[] groups = params.getHdConditions().getGroups().split(",");
                    int i = 0;
                    for (String g : groups) {
                        if (i == 0) {
                            if (predicate == null) {
                                predicate = cb.and(cb.greaterThan(cb.function("INSTR", Integer.class, r.get(Config.getInstance().getGroup()), cb.literal(g)), 0));
                            } else {
                                predicate = cb.and(predicate, cb.greaterThan(cb.function("INSTR", Integer.class, r.get(Config.getInstance().getGroup()), cb.literal(g)), 0));
                            }
                        } else {
                            if (predicate == null) {
                                predicate = cb.or(cb.greaterThan(cb.function("INSTR", Integer.class, r.get(Config.getInstance().getGroup()), cb.literal(g)), 0));
                            } else {
                                predicate = cb.or(predicate, cb.greaterThan(cb.function("INSTR", Integer.class, r.get(Config.getInstance().getGroup()), cb.literal(g)), 0));
                            }

                        }
                        i++;
                    }
                    //是否显示空字段等因数
                    if (predicate == null) {
                        // Rows whose group field is null are always ORed in alongside the group
                        // matches.
                        predicate = cb.or(cb.isNull(r.get(Config.getInstance().getGroup())));
                    } else {
                        predicate = cb.or(predicate, cb.isNull(r.get(Config.getInstance().getGroup())));
                    }
                    if (filterPredicate != null) {
                        // Result: userFilter AND (group matches OR group field is null).
                        predicate = cb.and(filterPredicate, predicate);
                    }

                }
            }

            if (likePredicate != null && predicate != null) {
                // Passing two predicates to where ANDs them together.
                cq.where(likePredicate, predicate);
            } else if (predicate != null) {
                cq.where(predicate);
            } else if (likePredicate != null) {
                cq.where(likePredicate);
            }

            //distinct
            //Step 1 --get the count
            Query query;
            int count;
            // The count must run before the selection is replaced, because the same cq object is
            // reused for the row query.
            if (hasShowColumns) {
                List<Selection<?>> ms = new LinkedList<>();
                // For a distinct count over several columns, the columns are concatenated into one
                // expression. With columns a,b this counts distinct a||b, so the rows ("x","yz")
                // and ("xy","z") count as one.
                Expression<String> expression = null;
                for (String sc : params.getShowColumns().split(",")) {
                    Path p = parsePath(sc, r);
                    // The alias is the raw trimmed path text, and it becomes the key in each
                    // result map.
                    ms.add(p.alias(sc.trim()));
                    if (null == expression) {
                        expression = p;
                    } else {
                        expression = cb.concat(expression, p);
                    }
                }

                if (null != params.getHdConditions() && params.getHdConditions().isDistinct()) {
                    cq.multiselect(cb.countDistinct(expression));
                } else {
                    // Without distinct, the total is the number of matching root rows.
                    cq.multiselect(cb.count(r));
                }
                query = em.createQuery(cq);

                count = ((Long) query.getSingleResult()).intValue();
                //Step 2 -- add showColumns and then query again
                if (null != params.getHdConditions() && params.getHdConditions().isDistinct()) {
                    cq.multiselect(ms).distinct(true);
                } else {
                    cq.multiselect(ms);
                }
            } else {
                // With no showColumns, the count and the later selection work on whole root
                // entities.
                if (null != params.getHdConditions() && params.getHdConditions().isDistinct()) {
                    cq.select(cb.countDistinct(r));
                } else {
                    cq.select(cb.count(r));
                }
                query = em.createQuery(cq);
                count = ((Long) query.getSingleResult()).intValue();

                if (null != params.getHdConditions() && params.getHdConditions().isDistinct()) {
                    cq.select(r).distinct(true);
                } else {
                    cq.select(r);
                }
            }

            //添加order方式
            List<Order> order = new ArrayList<>();
            // Entries from orderByClause come first. The grid's sort is appended after them, so it
            // acts as a secondary key.
            if (params.getHdConditions() != null && params.getHdConditions().getOrderByClause() != null) {
                for (HdClause wc : params.getHdConditions().getOrderByClause()) {
                    Path p = parsePath(wc.getColumn(), r);
                    // An operation of "asc" in any case, or an empty one, sorts ascending;
                    // anything else sorts descending. A null operation throws at toLowerCase.
                    if (wc.getOperation().toLowerCase().equals("asc") || wc.getOperation().equals("")) {
                        order.add(cb.asc(p));
                    } else {
                        order.add(cb.desc(p));
                    }

                }
            }
            if (params.getSort() != null && !"".equals(params.getSort())) {
                Path p = parsePath(params.getSort(), r);
                // When sort is set, getOrder must be non-null. Any value other than "asc" sorts
                // descending.
                if (params.getOrder().toLowerCase().equals("asc")) {
                    order.add(cb.asc(p));
                } else {
                    order.add(cb.desc(p));
                }
            }
            cq.orderBy(order);

            HdEzuiDatagridData dg = new HdEzuiDatagridData();
            query = em.createQuery(cq);

            // 设置分页应用
            if (params.getPage() != null && params.getRows() != null) {
                // Pages are numbered from 1. Page 3 with 20 rows gives first result 40 and at most
                // 20 rows. Because the count ran before paging, the total is the full match count.
                query.setFirstResult((params.getPage() - 1) * params.getRows());
                query.setMaxResults(params.getRows());
            }
            if (hasShowColumns) {
                // The Map result-type hint makes each multiselect row a map keyed by its alias.
                dg.setRows(query.setHint("eclipselink.result-type", "Map").setHint("eclipselink.refresh", "True").getResultList());
            } else {
                dg.setRows(query.setHint("eclipselink.refresh", "True").getResultList());
            }

            
            dg.setTotal(count);

            return dg;

        } finally {
            if (resourceLocal) {
                em.close();
            }
        }
    }

    /**
     * Delegates to SplitSql and does not touch the EntityManager.
     */
    public Map<String, Map> findDb(String sql) {
        return SplitSql.findDb(sql);
    }

    /*根据sql或jpql和参数，查找实体
     * 
     * @param qlType	查询的语言类型:QL_SQL or QL_JPQL
     * @param ql	查询语句
     * @param qlParams	查询参数
     * @param cls	查询结果实体的类型，如果cls==null将返回map
     * @return	查找的结果实体列表
     */
    public List<?> findByQl(int qlType, String ql, ArrayList<?> qlParams, Class<?> cls) {
        // Parameters are bound by position from 1 in list order, so the statement's placeholders
        // must match the list one for one. A null or empty list binds nothing.
        EntityManager em = getEntityManager();
        try {
            Query query = null;

            switch (qlType) {
                case QL_SQL:
                    if (cls == null) {
                        query = em.createNativeQuery(ql);//不能添加参数类，否则返回List<Map>
                        query.setHint("eclipselink.result-type", "Map");
                    } else {
                        query = em.createNativeQuery(ql, cls);//必须添加参数类，否则只能返回List<Object[]>
                    }
                    break;
                case QL_JPQL:
                    query = em.createQuery(ql);
                    break;
                // Any qlType other than QL_SQL is created as a JPQL query.
                default:
                    query = em.createQuery(ql);
                    break;
            }
            if (qlParams != null && qlParams.size() > 0) {
                for (int i = 0; i < qlParams.size(); i++) {
                    query.setParameter(i + 1, qlParams.get(i));
                }
            }

            return query.getResultList();
        } finally {
            if (resourceLocal) {
                em.close();
            }
        }
    }

    /*根据sql或jpql和参数，查找实体
     * 
     * @param qlType	查询的语言类型:QL_SQL or QL_JPQL
     * @param ql	查询语句
     * @param qlParams	查询参数
     * @param cls	查询结果实体的类型，如果cls==null将返回map
     * @param ezuiQueryParam	EzUI数据网格参数
     * @return	查找的结果实体列表
     */
    public HdEzuiDatagridData findByQl(int qlType, String ql, HdEzuiQueryParams ezuiQueryParam, ArrayList<?> qlParams, Class<?> cls) {
        // Wraps ql through genQl, then binds the caller's parameters first and the generated ones
        // after them. The total is the size of the unpaged result list, so the statement runs
        // twice: once loading every matching row to count them, and once with paging applied.
        HdEzuiDatagridData dg = new HdEzuiDatagridData();
        EntityManager em = getEntityManager();
        try {
            // Copying keeps the caller's list unchanged while genQl appends to it.
            ArrayList<Object> genParams = qlParams == null ? new ArrayList<>() : new ArrayList<>(qlParams);//SQL语句参数在前，genQl追加过滤条件的参数
            String genQl = genQl(ql, ezuiQueryParam, genParams);

            Query query = null;
            switch (qlType) {
                case QL_SQL:
                    if (cls == null) {
                        query = em.createNativeQuery(genQl);//不能添加参数类，否则返回List<Map>
                        query.setHint("eclipselink.result-type", "Map");
                    } else {
                        query = em.createNativeQuery(genQl, cls);//必须添加参数类，否则只能返回List<Object[]>
                    }

                    break;
                case QL_JPQL:
                    query = em.createQuery(genQl);
                    break;
                default:
                    query = em.createQuery(genQl);
                    break;
            }

            if (genParams.size() > 0) {
                for (int i = 0; i < genParams.size(); i++) {
                    query.setParameter(i + 1, genParams.get(i));
                }
            }
            dg.setTotal(query.getResultList().size());
            // Pages are numbered from 1, as in ezuiFind. The page setting must be read before the
            // second getResultList call.
            if (ezuiQueryParam.getPage() != null && ezuiQueryParam.getRows() != null) {
                query.setFirstResult((ezuiQueryParam.getPage() - 1) * ezuiQueryParam.getRows());
                query.setMaxResults(ezuiQueryParam.getRows());
            }
            dg.setRows(query.getResultList());
            return dg;
        } finally {
            if (resourceLocal) {
                em.close();
            }
        }
    }

    /*根据sql或jpql和参数，统计实体的数量
     * 
     * @param qlType	查询的语言类型:QL_SQL or QL_JPQL
     * @param ql	查询语句
     * @param qlParams	查询参数
     * @return	实体的数量
     */
    public int countByQl(int qlType, String ql, ArrayList<?> qlParams) {
        // Expects a single scalar result, parsed through its toString. Integral Long, Integer or
        // BigDecimal values parse; text with a decimal point, such as "5.0", throws
        // NumberFormatException.
        EntityManager em = getEntityManager();
        try {
            Query query = null;
            switch (qlType) {
                case QL_SQL:
                    query = em.createNativeQuery(ql);
                    break;
                case QL_JPQL:
                    query = em.createQuery(ql);
                    break;
                default:
                    query = em.createQuery(ql);
                    break;
            }
            if (qlParams != null && qlParams.size() > 0) {
                for (int i = 0; i < qlParams.size(); i++) {
                    query.setParameter(i + 1, qlParams.get(i));
                }
            }
            return Integer.valueOf(query.getSingleResult().toString());
        } finally {
            if (resourceLocal) {
                em.close();
            }
        }

    }

    /*根据sql或jpql和参数，执行Sql或者Jpql操作
     * 
     * @param qlType	查询的语言类型:QL_SQL or QL_JPQL
     * @param ql	查询语句
     * @param qlParams	查询参数
     * @param isLog	是否记录日志
     * @return	影响的记录数，失败时返回-1
     */
    public int executeQl(int qlType, String ql, ArrayList<?> qlParams, boolean isLog) {
        // Returns the number of affected rows, or -1 on any exception. The exception is printed
        // rather than rethrown. In resource-local mode the commit comes after the logging step.
        EntityManager em = getEntityManager();
        try {
            if (resourceLocal) {
                em.getTransaction().begin();
            }
            Query query = null;

            switch (qlType) {
                case QL_SQL:
                    query = em.createNativeQuery(ql);
                    break;
                case QL_JPQL:
                    query = em.createQuery(ql);
                    break;
                default:
                    query = em.createQuery(ql);
                    break;
            }
            if (qlParams != null && !qlParams.isEmpty()) {
                for (int i = 0; i < qlParams.size(); i++) {
                    query.setParameter(i + 1, qlParams.get(i));
                }
            }
            int ret = query.executeUpdate();
            // Logging happens only when rows changed. The three keyword checks on the lower-cased
            // statement are independent, so a statement containing several of those words is
            // logged once per match.
            if (ret > 0 && isLog) {
                if (ql.toLowerCase().contains("insert")) {
                    doLog(LOG_INSERT, qlType, ql, qlParams);
                }
                if (ql.toLowerCase().contains("update")) {
                    doLog(LOG_INSERT, qlType, ql, qlParams);
                }
                if (ql.toLowerCase().contains("delete")) {
                    doLog(LOG_INSERT, qlType, ql, qlParams);
                }
            }

            if (resourceLocal) {
                em.getTransaction().commit();
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (resourceLocal && em != null) {
                em.close();
            }
        }
    }

    /*执行存储过程，并设置参数 以及 输出参数
     * 
     * @param procedure	存储过程调用语句
     * @param params	参数
     * @param outindexs	输出参数索引
     * @return	输出参数索引与输出值的映射
     * @throws java.lang.Exception
     */
    @Deprecated
    public Map<Integer, Object> executeSql(String procedure, List params, int[] outindexs) throws Exception {

        // Runs through plain JDBC on the connection unwrapped from the EntityManager. params[i]
        // binds to JDBC parameter i+1. An Integer whose zero-based index appears in outindexs is
        // not bound as input; it is registered as an OUT parameter, and its value is used as the
        // java.sql.Types code. The result map is keyed by those same zero-based indexes.
        Map<Integer, Object> result = new HashMap();

        CallableStatement call = null;
        Connection conn = null;
        EntityManager em = getEntityManager();

        try {
            conn = em.unwrap(java.sql.Connection.class);
            call = conn.prepareCall(procedure);
            boolean hasOutPara = false; // 标识
            // The null check inside the loop condition means null params binds no parameters.
            for (int i = 0; (params != null && i < params.size()); i++) {
                hasOutPara = false;
                Object value = params.get(i);
                // 参数是Integer且索引在outindexs中时，作为输出参数注册，其值为SQL类型
                if (value instanceof Integer) {
                    if (outindexs != null && outindexs.length > 0) {
                        for (int index : outindexs) {
                            if (index == i) {
                                hasOutPara = true;
                                break;
                            }
                        }
                    }
                }
                if (hasOutPara) {
                    call.registerOutParameter(i + 1, (Integer) value);
                } else if (value instanceof String) {
                    call.setString(i + 1, (String) value);
                } else if (value instanceof Date) {
                    // A java.util.Date is converted through its millisecond value and bound as an
                    // SQL DATE.
                    call.setDate(i + 1, new java.sql.Date(((Date) value).getTime()));
                } else if (value instanceof Integer) {
                    call.setInt(i + 1, (Integer) value);
                } else if (value instanceof Float) {
                    call.setFloat(i + 1, (Float) value);
                } else if (value instanceof Long) {
                    call.setLong(i + 1, (Long) value);
                } else if (value instanceof Double) {
                    call.setDouble(i + 1, (Double) value);
                } else if (value instanceof BigDecimal) {
                    call.setBigDecimal(i + 1, (BigDecimal) value);
                } else {
                    call.setObject(i + 1, value);
                }
            }
            call.executeUpdate();
            // 执行完调用获取输出参数的值，这里一样是遍历
            if (outindexs != null && outindexs.length > 0) {
                // Each OUT index is read back at out+1, matching the binding offset above.
                for (int out : outindexs) {
                    Object rs = call.getObject(out + 1);//这里返回值可能是多种类型，字符串，数字 结果集
                    // 游标的类型为结果集
                    if (rs instanceof ResultSet) {
                        Map<String, Object> row = null;
                        List list = new ArrayList();
                        ResultSet resultSet = (ResultSet) rs;
                        ResultSetMetaData meta = resultSet.getMetaData();
                        while (resultSet.next()) {
                            row = new HashMap();
                            for (int i = 0; i < meta.getColumnCount(); i++) {
                                row.put(meta.getColumnName(i + 1), resultSet.getObject(i + 1));
                            }
                            list.add(row);
                        }
                        resultSet.close();
                        result.put(new Integer(out), list);
                    } else { // 否则输出参数为整数或者其他
                        result.put(out, rs);
                    }
                }
            }
            call.close();
            return result;
        } catch (Exception e) {
            // Logs the failure, closes the statement while ignoring any error from that close, and
            // rethrows the original exception.
            Logger.getLogger(HdAbstractRepository.class.getName()).log(Level.WARNING, "[HdAbstractFacade.executProcedure]调用procedure方法失败,错误信息：{0}", e);
            try {
                if (call != null) {
                    call.close();
                }
            } catch (Exception logEx) {
            }
            throw e;
        } finally {
            if (resourceLocal) {
                em.close();
            }
        }
    }

    /*根据SQL语句和参数，查找实体
     * 
     * @param sql	SQL语句
     * @param params	EzUI查询参数
     * @param qlParams	SQL语句参数
     * @param cls	查询结果实体的类型
     * @return 实体列表
     */
    public HdEzuiDatagridData findBySql(String sql, HdEzuiQueryParams params, ArrayList<?> qlParams, Class<?> cls) {
        return findByQl(QL_SQL, sql, params, qlParams, cls);
    }

    /*根据SQL语句和参数，查找实体
     * 
     * @param sql	SQL语句
     * @param params	EzUI查询参数
     * @param qlParams	SQL语句参数
     * @return 实体列表
     */
    public HdEzuiDatagridData findBySql(String sql, HdEzuiQueryParams params, ArrayList<?> qlParams) {
        return findByQl(QL_SQL, sql, params, qlParams, null);
    }

    /*根据SQL语句和参数，查找实体
     * 
     * @param sql	SQL语句
     * @param sqlParams	SQL语句参数
     * @return
     */
    public List<?> findBySql(String sql, ArrayList<?> sqlParams) {
        return findByQl(QL_SQL, sql, sqlParams, null);
    }

    /*根据SQL语句和参数，查找实体
     * 
     * @param sql	SQL语句
     * @param sqlParams	SQL语句参数
     * @return
     */
    public List<?> findBySql(String sql, ArrayList<?> sqlParams, Class<?> cls) {
        return findByQl(QL_SQL, sql, sqlParams, cls);
    }

    /*根据SQL语句和参数，执行SQL操作
     * 
     * @param sql	sql语句
     * @param sqlParams	sql语句参数
     * @param isLog	是否记录日志
     * @return	影响的记录数
     */
    public int executeSql(String sql, ArrayList<?> sqlParams, boolean isLog) {
        return executeQl(QL_SQL, sql, sqlParams, isLog);
    }

    /*根据JPQL语句和参数，查找
     * 
     * @param jpql	jpql语句
     * @param jpqlParams	JPQL语句参数
     * @return
     */
    public List<?> findByJpql(String jpql, ArrayList<?> jpqlParams) {
        return findByQl(QL_JPQL, jpql, jpqlParams, null);
    }

    /*执行jpql
     * 
     * @param jpql	jpql语句
     * @param jpqlParams	jpql语句参数
     * @return
     */
    public int executeJpql(String jpql, ArrayList<?> jpqlParams, boolean isLog) {
        return executeQl(QL_JPQL, jpql, jpqlParams, isLog);
    }

    /*
     * 根据EzUI查询参数，生成最终SQL语句
     * 
     * @param ql	初始SQL语句
     * @param ezuiQueryParam	EzUI查询参数
     * @param genParams	SQL语句参数，过滤条件的值按?的顺序追加于此
     * @return	最终SQL语句
     */
    public String genQl(String ql, HdEzuiQueryParams ezuiQueryParam, List<Object> genParams) {
        // Produces "select [distinct] * from (ql) " followed by optional where, group by and order
        // by parts. Filter values are never put into the text: each becomes a ? and its value is
        // appended to genParams. Sort and queryColumns names, and clause columns, pass through
        // checkColumn. Column names from groupByClause and orderByClause are appended as given.
        StringBuilder SQL = new StringBuilder();
        String mysql = SQL.toString();
        if (ezuiQueryParam.getHdConditions() != null) {
            HdConditions hdcondition = new HdConditions();
            hdcondition = ezuiQueryParam.getHdConditions();
            SQL.append("select ");
            SQL.append(hdcondition.isDistinct() ? " distinct " : "");
            SQL.append(" * from (");
            SQL.append(ql);
            SQL.append(") ");

            // When hdPredicates is present, andClause and orClause are ignored. When it is absent,
            // andClause comes first and orClause follows in parentheses.
            if (hdcondition.getHdPredicates() != null && hdcondition.getHdPredicates().size() != 0) {
                if (hdcondition.getHdPredicates().get(0).getHdClauses() != null && !"".equals(hdcondition.getHdPredicates().get(0).getHdClauses())) {
                    SQL.append("where ");
                    SQL.append(parseHdPredicates(hdcondition.getHdPredicates(), true, genParams));
                }
            } else if (hdcondition.getAndClause() != null || hdcondition.getOrClause() != null) {
                SQL.append("where ");
                if (hdcondition.getAndClause() != null) {
                    List<HdClause> list = hdcondition.getAndClause();
                    SQL = parseHdClause(SQL, list, genParams);
                }
                if (hdcondition.getOrClause() != null) {
                    // Example: andClause [a = 1] with orClause [b = 2, c = 3 (or)] gives roughly
                    // "where a = ? and ( b = ? or c = ? )" and appends 1, 2, 3 to genParams.
                    SQL.append(hdcondition.getAndClause() != null ? " and ( " : " ( ");
                    List<HdClause> list = hdcondition.getOrClause();
                    SQL = parseHdClause(SQL, list, genParams);
                    SQL.append(" ) ");
                }
            }

            if (hdcondition.getGroupByClause() != null) {
                List<HdClause> list = hdcondition.getGroupByClause();
                // Group-by columns are joined with commas. An entry with a null column adds only
                // its comma.
                SQL.append(" group by ");
                for (int i = 0; i < list.size(); i++) {
                    HdClause hdClause = list.get(i);
                    if (i != 0) {
                        SQL.append(",");
                    }
                    if (hdClause.getColumn() != null) {
                        SQL.append(hdClause.getColumn() + "");
                    }
                }
            }

            if (hdcondition.getOrderByClause() != null) {
                List<HdClause> list = hdcondition.getOrderByClause();
                SQL.append(" order by ");
                for (int i = 0; i < list.size(); i++) {
                    if (i != 0) {
                        SQL.append(",");
                    }
                    if (list.get(i).getColumn() != null) {
                        SQL.append(list.get(i).getColumn());
                    }
                }
            }

            if (ezuiQueryParam.getSort() != null) {
                // The sort column is appended after existing order-by columns with a comma, and
                // the direction added next applies to that last column. Example: orderBy [name],
                // sort "code", order "desc" gives " order by name,code desc".
                if (SQL.indexOf("order by") == -1) {
                    SQL.append(" order by ");
                } else {
                    SQL.append(",");
                }
                SQL.append(checkColumn(ezuiQueryParam.getSort()));
            }
            if (ezuiQueryParam.getOrder() != null) {
                if (SQL.indexOf("order by") == -1) {
                    SQL.append(" order by ");
                }
                // Any order text other than "desc" (case-insensitive, trimmed) becomes asc.
                SQL.append("desc".equalsIgnoreCase(ezuiQueryParam.getOrder().trim()) ? " desc" : " asc");
            }
            mysql = SQL.toString();
        } else {
            // With no conditions, only keyword search is applied. Each queryColumns entry passes
            // checkColumn and is ORed with like. Example: columns "name,code" and q "ab" give
            // "where name like ? or code like ? " and append "%ab%" twice.
            SQL.append("select * from ");
            SQL.append("(");
            SQL.append(ql);
            SQL.append(") ");
            if (ezuiQueryParam.getQ() != null && !"".equals(ezuiQueryParam.getQ()) && ezuiQueryParam.getQueryColumns() != null && !ezuiQueryParam.getQueryColumns().equals("")) {

                SQL.append("where ");
                for (int i = 0; i < ezuiQueryParam.getQueryColumns().split(",").length; i++) {
                    if (i != ezuiQueryParam.getQueryColumns().split(",").length - 1) {
                        SQL.append(checkColumn(ezuiQueryParam.getQueryColumns().split(",")[i])).append(" like ").append("? or ");
                    } else {
                        SQL.append(checkColumn(ezuiQueryParam.getQueryColumns().split(",")[i])).append(" like ").append("? ");
                    }
                    genParams.add("%" + ezuiQueryParam.getQ() + "%");
                }
            }

            if (ezuiQueryParam.getSort() != null) {
                // No leading space is needed here, because the text before it always ends with a
                // space: either ") " or "? ".
                SQL.append("order by ");
                SQL.append(checkColumn(ezuiQueryParam.getSort()));
            }
            if (ezuiQueryParam.getOrder() != null) {
                if (SQL.indexOf("order by") == -1) {
                    SQL.append("order by ");
                }
                SQL.append("desc".equalsIgnoreCase(ezuiQueryParam.getOrder().trim()) ? " desc" : " asc");
            }
        }
        return SQL.toString();
    }

    /**
     * 将过滤条件组解析为SQL条件语句
     *
     * @param hdPredicates
     * @param isFirst
     * @param genParams	过滤条件的值按?的顺序追加于此
     * @return
     */
    private StringBuilder parseHdPredicates(List<HdPredicate> hdPredicates, boolean isFirst, List<Object> genParams) {
        // With isFirst true, the first group gets no leading conjunction and each later group is
        // prefixed by its own conjunction, or " and " by default. With isFirst false, every group,
        // the first included, gets that prefix. Nested groups are parsed recursively with isFirst
        // true and wrapped in parentheses, and a group with more than one clause is parenthesized
        // too.
        StringBuilder SQL = new StringBuilder();

        for (int i = 0; i < hdPredicates.size(); i++) {
            HdPredicate hdPredicate = hdPredicates.get(i);
            if (isFirst) {
                if (i != 0) {
                    SQL.append(((hdPredicate.getConjunction() != null) && (!"".equals(hdPredicate.getConjunction()))) ? hdPredicate.getConjunction() : " and ");
                }
            } else {

                SQL.append(((hdPredicate.getConjunction() != null) && (!"".equals(hdPredicate.getConjunction()))) ? hdPredicate.getConjunction() : "and");

            }
            if (hdPredicate.getHdPredicates() != null && hdPredicate.getHdPredicates().size() > 0) {
                SQL.append("(").append(parseHdPredicates(hdPredicate.getHdPredicates(), true, genParams)).append(")");//递归调用，嵌套组加括号追加在已有条件之后
                // After a nested group, the group's own conjunction is written again so that its
                // own clauses follow it.
                SQL.append(((hdPredicate.getConjunction() != null) && (!"".equals(hdPredicate.getConjunction()))) ? hdPredicate.getConjunction() : "");
            }

            List<HdClause> wcs = hdPredicate.getHdClauses();
            if (wcs != null) {
                // A single clause is written without parentheses.
                if (wcs.size() > 1) {
                    SQL.append("(");
                }
                SQL = parseHdClause(SQL, wcs, genParams);
            }

            if (wcs != null && wcs.size() > 1) {
                SQL.append(")");
                SQL.append(" ");
            }

        }
        return SQL;
    }

    /**
     * 将过滤条件追加到SQL语句
     *
     * @param SQL
     * @param listwc
     * @param genParams	过滤条件的值按?的顺序追加于此
     * @return
     */
    private StringBuilder parseHdClause(StringBuilder SQL, List<HdClause> listwc, List<Object> genParams) {

        // The first clause has no conjunction; each later clause is prefixed by its own
        // conjunction, or " and ". A clause with an empty column or operation adds no condition
        // text, but its conjunction is still written. A null column or operation throws at
        // isEmpty.
        for (int i = 0; i < listwc.size(); i++) {
            HdClause wc = listwc.get(i);
            if (i != 0) {
                SQL.append(((wc.getConjunction() != null) && (!"".equals(wc.getConjunction()))) ? " " + wc.getConjunction() + " " : " and ");
            }
            if (!wc.getColumn().isEmpty() && !wc.getOperation().isEmpty()) {
                String column = checkColumn(wc.getColumn());
                // like and not like wrap the value in %...%, so callers pass the bare text.
                if ("like".equalsIgnoreCase(wc.getOperation()) || "not like".equalsIgnoreCase(wc.getOperation())) {
                    SQL.append(column + " " + wc.getOperation() + " ?");
                    genParams.add("%" + wc.getValue() + "%");
                } else if ("is null".equalsIgnoreCase(wc.getOperation()) || "is not null".equalsIgnoreCase(wc.getOperation())) {
                    SQL.append(column + " " + wc.getOperation());
                } else if ("in".equalsIgnoreCase(wc.getOperation())) {
                    String[] values = wc.getValue().split(",");
                    // in gets one ? per comma-separated value. Example: "1,2,3" gives "col in
                    // (?,?,?) " and appends "1", "2", "3" as strings in that order.
                    SQL.append(column + " " + wc.getOperation() + " (" + String.join(",", Collections.nCopies(values.length, "?")) + ") ");
                    genParams.addAll(Arrays.asList(values));
                } else if (SQL_OPERATIONS.contains(wc.getOperation().trim())) {
                    // The operator is trimmed both for the whitelist lookup and in the emitted
                    // text.
                    SQL.append(column + " " + wc.getOperation().trim() + " ? ");
                    genParams.add(wc.getValue());
                } else {
                    throw new IllegalArgumentException("Unknown operation: " + wc.getOperation());
                }

            }
        }

        return SQL;

    }

    /**
     * 检查列名是否为实体的字段名或列名（白名单），防止SQL注入
     *
     * @param column
     * @return 实体中已知的字段名或列名
     */
    private String checkColumn(String column) {
        // Checks each field of entityClass in declaration order, first by field name and then by
        // its @Column name, both ignoring case and trimmed. It returns the entity's own spelling
        // of the match. Inherited fields are not checked, and a name with no match throws.
        for (Field f : entityClass.getDeclaredFields()) {
            Column c = f.getAnnotation(Column.class);
            if (f.getName().equalsIgnoreCase(column.trim())) {
                return f.getName();
            } else if (c != null && c.name().equalsIgnoreCase(column.trim())) {
                return c.name();
            }
        }
        throw new IllegalArgumentException("Unknown column: " + column);
    }

    /*呈交EzUI数据网格改变的数据，包括删除，插入，修改
     * 
     * @param esdg	EzUI数据网格改变的数据
     * @return	HdMessageCode
     */
    public HdMessageCode save(HdEzuiSaveDatagridData<T> esdg) {
        // Applies deletes, then inserts, then updates, each through the one-row methods, so in
        // resource-local mode each row commits on its own. A failure partway leaves earlier rows
        // applied and returns a message built from the exception instead of throwing.
        HdMessageCode msg;
        try {
            //delete
            for (T e : esdg.getDeletedRows()) {
                remove(e);
            }
            //insert
            for (T e : esdg.getInsertedRows()) {
                create(e);
            }
            //update
            for (T e : esdg.getUpdatedRows()) {
                edit(e);
            }

            // This message is returned only when every row has been processed without an
            // exception.
            msg = HdMessageFactory.getInstance().getHdMessageCode("dbPersistSuccess");
        } catch (Exception e) {
            e.printStackTrace();
            msg = HdMessageFactory.getInstance().getHdMessageCode(e);
        }
        return msg;
    }
}
