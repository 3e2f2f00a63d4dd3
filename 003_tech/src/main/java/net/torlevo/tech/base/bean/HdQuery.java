/*
 * Holds a grid request (page, rows, sort, order and a raw query map) plus structured filter lists,
 * and turns them into WHERE fragments and bound parameters for JPQL or native SQL. Callers pass a
 * QueryParamLs and the base statement. The append methods return text to concatenate and register
 * each value in params under the placeholder name or position they wrote. There are two modes: the
 * flat adQueryLs joined by per-condition connectors, and, once vueGroupRel is set, a left and a
 * right group, each ANDed inside and joined by that connector. Names, operators, connectors and
 * sort order pass through the checked* whitelists, while specLs entries can remap a column to
 * another name and alias.
 */
package net.torlevo.tech.base.bean;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.torlevo.tech.dao.PageInfo;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.dao.SortParam;
import net.torlevo.tech.dao.SortParamLs;
import net.torlevo.tech.util.HdUtils;

import org.apache.commons.lang.StringUtils;

/**
 * minui查询格式
 */

public class HdQuery {

    private Integer page;// 当前页
    private Integer rows;// 当前页多少行数
    private String sort;// id ID-~~
    private String order;// asc desc
    private HashMap<?, ?> query;// 查询条件,参考：HdQueryParam

    /**
     * Returns null when no query map is set; values are cast to String, so a non-String entry
     * throws ClassCastException.
     */
    public String getStr(String key){
    	if(this.getQuery() == null){
    		return null;
    	}
    	return (String)this.getQuery().get(key);
    }
    /**
     * Chooses the parser by length: a value longer than 10 characters, such as the 16 of
     * yyyy-MM-dd HH:mm, goes to strToDateTime, and anything up to 10, such as yyyy-MM-dd, goes to
     * strToDate.
     */
    public Timestamp getTime(String key){
    	if(this.getQuery() == null){
    		return null;
    	}
    	String result = (String)this.getQuery().get(key);
    	if(HdUtils.strIsNull(result)){
    		return null;
    	}
    	
    	if(result.length() > 10){//yyyy-MM-dd HH:mm
    		return HdUtils.strToDateTime(result);
    	}
		return HdUtils.strToDate(result);
    }
    
    /**
     * Prepends the request's sort column to the existing sorts so that it ranks first; with no
     * sort set the list comes back unchanged, and each call prepends one more entry. A spec-mapped
     * column uses the spec's column and alias, while any other column is name-checked and gets the
     * fixed alias "a".
     */
    public SortParamLs genSorts() {
        if (this.getSort() == null || "".equals(this.getSort())) {
            return sorts;
        }
        HdQuerySpec spec = this.getSpecColumn(this.getSort());
        if(spec != null){
            sorts.getParams().add(0, new SortParam(spec.getNewColumn(), checkedOrder(this.getOrder()), spec.getAlias()));
        } else {
            sorts.getParams().add(0, new SortParam(checkedName(this.getSort()), checkedOrder(this.getOrder()), "a"));
        }
        return sorts;
    }

    /**
     * Returns a fragment starting with " and(" when the statement already contains " where "
     * (spaces included) and " where(" otherwise; an empty filter list yields "", so the caller can
     * append the result unconditionally. The leading 1=1 gives the first condition something to
     * follow its " and ".
     */
    public String appendJpql(QueryParamLs params, String jpql) {

        /* vue */
        if(HdUtils.strNotNull(vueGroupRel)){
            // When vueGroupRel is set, the grouped form replaces this one entirely and adQueryLs
            // is not read.
            return appendVueJpql(params, jpql);
        }
        
        if (adQueryLs == null || adQueryLs.size() == 0)
            return "";
        String result = "";

        if (jpql.contains(" where ")) {
            result = " and(1=1 ";
        } else {
            result = " where(1=1 ";
        }
        int index = 0;
        for (HdQueryParam adQuery : adQueryLs) {

            // index is bumped before use, so parameter names count from 1: the first condition on
            // name binds :name1 and the second, on age, binds :age2. The number keeps names unique
            // when the same column appears twice.
            if (index++ == 0) {
                result += " and ";
            }

            // queryColumn takes precedence over key; a blank alias falls back to this.alias.
            String column = StringUtils.isBlank(adQuery.getQueryColumn()) ? adQuery.getKey()
                    : adQuery.getQueryColumn();
            String innalias = StringUtils.isBlank(adQuery.getAlias()) ? this.alias : adQuery.getAlias();
            
            // A spec match replaces both column and alias and skips checkedName; otherwise both
            // must pass it, so a value like a.name or 1col throws IllegalArgumentException.
            HdQuerySpec spec = this.getSpecColumn(column);
            if(spec != null){
                column = spec.getNewColumn();
                innalias = spec.getAlias();
            }

            if (spec == null) {
                column = checkedName(column);
                innalias = checkedName(innalias);
            }
            // Throws for any operator outside QUERY_RELS; that lookup ignores case and outer
            // spaces, while the branches below match exact spellings.
            checkedRel(adQuery.getRel());
            if ("%like%".equals(adQuery.getRel())) {
                result += (innalias + "." + column + " " + "like" + " :" + column + index);
                // %like% is written as a plain like with the value wrapped, so abc binds as %abc%.
                params.addParam(column + index, "%" + adQuery.getValue() + "%");
            } else if ("is null".equals(adQuery.getRel())) {
                result += (innalias + "." + column + " is null");
            } else if ("not null".equals(adQuery.getRel())) {
                result += (innalias + "." + column + " is not null");
            } else if ("in".equals(adQuery.getRel()) || "not in".equals(adQuery.getRel())) {
                result += (innalias + "." + column + " " + adQuery.getRel() + " :" + column + index);

                // The value is split on commas into a list parameter, so 1,2,3 binds as [1, 2, 3];
                // a null value binds an empty list.
                List<String> inParam = adQuery.getValue() == null ? new ArrayList<String>(0)
                        : Arrays.asList(adQuery.getValue().split(","));
                params.addParam(column + index, inParam);
            } else {

                // A type containing "datebox" or "datetimebox" (neither name contains the other)
                // selects date or date-time parsing; any other value is bound as the raw string.
                result += (innalias + "." + column + " " + adQuery.getRel() + " :" + column + index);

                /* 按adQuery 类型重新转换  */
                if(adQuery.getType() != null && adQuery.getType().contains("datebox")){
                    //yyyy-MM-dd
                    params.addParam(column + index, HdUtils.strToDate(adQuery.getValue()));
                }
                else if(adQuery.getType() != null && adQuery.getType().contains("datetimebox")){
                    //yyyy-MM-dd HH:mm
                    params.addParam(column + index, HdUtils.strToDateTime(adQuery.getValue()));
                }
                else{
                    params.addParam(column + index, adQuery.getValue());
                }
            }
            // A condition's own conn joins it to the next one, so every conn except the last must
            // be and/or, or checkedConn throws; the last one is never read. Example: [name %like%
            // abc, conn or] followed by [age = 3] gives " where(1=1  and a.name like :name1 or
            // a.age = :age2)".
            if (index < this.adQueryLs.size()) {
                result += (" " + checkedConn(adQuery.getConn()) + " ");
            }
        }
        result += ")";
        return result;
    }
    
    
    /**
     * Same steps as appendJpql, but it writes #{name} placeholders, for example a.name like
     * #{name1}, and registers each value under the same name1-style key; the grouped form goes to
     * appendVueSql.
     */
    public String appendNativeSql(QueryParamLs params, String jpql) {

        /* vue */
        if(HdUtils.strNotNull(vueGroupRel)){
            return appendVueSql(params, jpql);
        }
        
        if (adQueryLs == null || adQueryLs.size() == 0)
            return "";
        StringBuilder result;

        if (jpql.contains(" where ")) {
            result = new StringBuilder(" and(1=1 ");
        } else {
            result = new StringBuilder(" where(1=1 ");
        }

        int index = 0;
        for (HdQueryParam adQuery : adQueryLs) {

            if (index++ == 0) {
                result.append(" and ");
            }

            String column = StringUtils.isBlank(adQuery.getQueryColumn()) ? adQuery.getKey()
                    : adQuery.getQueryColumn();
            String innalias = StringUtils.isBlank(adQuery.getAlias()) ? this.alias : adQuery.getAlias();
            
            HdQuerySpec spec = this.getSpecColumn(column);
            if(spec != null){
                column = spec.getNewColumn();
                innalias = spec.getAlias();
            }
            
            if (spec == null) {
                column = checkedName(column);
                innalias = checkedName(innalias);
            }
            checkedRel(adQuery.getRel());
            if ("%like%".equals(adQuery.getRel())) {
                result.append(innalias).append(".").append(column).append(" ").append("like").append(" #{")
                    .append(column).append(index).append("}");
                params.addParam(column + index, "%" + adQuery.getValue() + "%");
            } else if ("is null".equals(adQuery.getRel())) {
                result.append(innalias).append(".").append(column).append(" is null");
            } else if ("not null".equals(adQuery.getRel())) {
                result.append(innalias).append(".").append(column).append(" is not null");
            } else if ("in".equals(adQuery.getRel()) || "not in".equals(adQuery.getRel())) {
                result.append(innalias).append(".").append(column).append(" ").append(adQuery.getRel()).append(" #{")
                        .append(column).append(index).append("}");

                List<String> inParam = adQuery.getValue() == null ? new ArrayList<>(0)
                        : Arrays.asList(adQuery.getValue().split(","));
                params.addParam(column + index, inParam);
            } else {

                result.append(innalias).append(".").append(column).append(" ").append(adQuery.getRel()).append(" #{")
                    .append(column).append(index).append("}");

                /* 按adQuery 类型重新转换  */
                if(adQuery.getType() != null && adQuery.getType().contains("datebox")){
                    //yyyy-MM-dd
                    params.addParam(column + index, HdUtils.strToDate(adQuery.getValue()));
                }
                else if(adQuery.getType() != null && adQuery.getType().contains("datetimebox")){
                    //yyyy-MM-dd HH:mm
                    params.addParam(column + index, HdUtils.strToDateTime(adQuery.getValue()));
                }
                else{
                    params.addParam(column + index, adQuery.getValue());
                }
            }
            if (index < this.adQueryLs.size()) {
                result.append(" ").append(checkedConn(adQuery.getConn())).append(" ");
            }
        }
        result.append(")");
        return result.toString();
    }
    
    
    /**
     * Grouped native form. It returns "" when vueGroupRel is unset or both lists are empty, throws
     * if the connector is not and/or, and then writes left group, connector and right group inside
     * one outer pair of parentheses. Left [x = 5] and right [y = 6] with or give " where((a.x = ?
     * )or(a.y = ? ))", where the connector needs no spaces because parentheses surround it.
     */
    public String appendVueSql(QueryParamLs params, String jpql){
        if(HdUtils.strIsNull(vueGroupRel)){
            return "";
        }
        
        String result = "";
        
        if(this.vueleftQueryLs.size() == 0 && this.vuerightQueryLs.size() == 0){
            return "";
        }
        if (jpql.contains(" where ")) {
            result = " and(";
        } else {
            result = " where(";
        }
        
        /* 左侧查询 */
        checkedConn(this.vueGroupRel);
        result += oneSideSqlQuery(params, this.vueleftQueryLs, "L", 0);
        
        /* 左侧-右侧 连接 */
        if(this.vueleftQueryLs.size() > 0 && this.vuerightQueryLs.size() > 0){
            // The connector is added only when both sides have conditions, so a single non-empty
            // group stands alone.
            result += this.vueGroupRel;
        }
        
        /* 右侧查询 */
        result += oneSideSqlQuery(params, this.vuerightQueryLs, "R", this.vueleftQueryLs.size());
        
        result += ")";
        return result;
    }
    
    /**
     * JPQL counterpart of appendVueSql with the same empty-input rules and the same group joining.
     * It uses named parameters that carry an L or R suffix, so left and right names never clash,
     * for example :name0L and :name0R.
     */
    public String appendVueJpql(QueryParamLs params, String jpql) {

        if(HdUtils.strIsNull(vueGroupRel)){
            return "";
        }
        
        String result = "";
        
        if(this.vueleftQueryLs.size() == 0 && this.vuerightQueryLs.size() == 0){
            return "";
        }
        if (jpql.contains(" where ")) {
            result = " and(";
        } else {
            result = " where(";
        }
        
        /* 左侧查询 */
        checkedConn(this.vueGroupRel);
        result += oneSideQuery(params, this.vueleftQueryLs, "L");
        
        /* 左侧-右侧 连接 */
        if(this.vueleftQueryLs.size() > 0 && this.vuerightQueryLs.size() > 0){
            result += this.vueGroupRel;
        }
        
        /* 右侧查询 */
        result += oneSideQuery(params, this.vuerightQueryLs, "R");
        
        result += ")";
        return result;
    }
    
    /** 条件查询分解 */
    private String oneSideQuery(QueryParamLs params, List<HdQueryParam> vueadQueryLs, String type){

        // Conditions inside one group are always joined by and, and their conn is never read; an
        // empty list returns "" so the caller can skip that side.
        if (vueadQueryLs.size() == 0){
            return "";
        }
        StringBuilder resultBuilder = new StringBuilder("(");
        for (int i = 0; i < vueadQueryLs.size(); i++) {
            // Parameter names use the zero-based list index plus the side letter, so the first
            // left condition on name binds :name0L.
            HdQueryParam adQuery = vueadQueryLs.get(i);
            String column = StringUtils.isBlank(adQuery.getQueryColumn()) ? adQuery.getKey()
                    : adQuery.getQueryColumn();
            String innalias = StringUtils.isBlank(adQuery.getAlias()) ? this.alias : adQuery.getAlias();
            
            HdQuerySpec spec = this.getSpecColumn(column);
            if(spec != null){
                column = spec.getNewColumn();
                innalias = spec.getAlias();
            }

            if (spec == null) {
                column = checkedName(column);
                innalias = checkedName(innalias);
            }
            checkedRel(adQuery.getRel());
            if ("%like%".equals(adQuery.getRel())) {
                resultBuilder.append(innalias).append(".").append(column).append(" ").append("like").append(" :")
                    .append(column).append(i).append(type);
                params.addParam(column + i + type, "%" + adQuery.getValue() + "%");
            } else if ("is null".equals(adQuery.getRel())) {
                resultBuilder.append(innalias).append(".").append(column).append(" is null");
            } else if ("not null".equals(adQuery.getRel())) {
                resultBuilder.append(innalias).append(".").append(column).append(" is not null");
            } else if ("in".equals(adQuery.getRel()) || "not in".equals(adQuery.getRel())) {
                resultBuilder.append(innalias).append(".").append(column).append(" ").append(adQuery.getRel()).append(" :")
                    .append(column).append(i).append(type);

                List<String> inParam = adQuery.getValue() == null ? new ArrayList<String>(0)
                        : Arrays.asList(adQuery.getValue().split(","));
                params.addParam(column + i + type, inParam);
            } else {// 字符 or 数字

                resultBuilder.append(innalias).append(".").append(column).append(" ").append(adQuery.getRel()).append(" :")
                    .append(column).append(i).append(type);

                /* 按adQuery 类型重新转换  */
                if(adQuery.getType() != null && adQuery.getType().contains("date") && !adQuery.getType().contains("datetime")){
                    //datebox; datetimebox 见下一分支
                    //yyyy-MM-dd
                    params.addParam(column + i + type, HdUtils.strToDate(adQuery.getValue()));
                }
                else if(adQuery.getType() != null && adQuery.getType().contains("datetime")){
                    params.addParam(column + i + type, HdUtils.strToDateTime(adQuery.getValue()));
                }
                else if(adQuery.getType() != null && adQuery.getType().contains("number")){
                    // A type containing "number" binds a Double, so 3 binds as 3.0; a null or
                    // non-numeric value throws.
                    params.addParam(column + i + type, Double.valueOf(adQuery.getValue()) );
                }
                else{//字符, numberbox 无法查询 != 无法过滤0
                    params.addParam(column + i + type, adQuery.getValue());
                }
            }
            // " and " goes only between conditions, never after the last one.
            if (i < vueadQueryLs.size() - 1) {
                resultBuilder.append(" and ");
            }
        }
        String result = resultBuilder.toString();
        result += ")";
        return result;
    }
    
    /** 条件查询分解 */
    private String oneSideSqlQuery(QueryParamLs params, List<HdQueryParam> vueadQueryLs, String type, int startIndex){

        /* nativeSQL 应该从1开始*/
        if (vueadQueryLs.size() == 0){
            return "";
        }
        // Positions are startIndex + i + 1, so with startIndex 2 the list's first condition binds
        // position 3 and its second binds position 4. in and not in write ( ? ) and bind the whole
        // split list at that one position.
        String result = "(";
        for (int i = 0; i < vueadQueryLs.size(); i++) {
            HdQueryParam adQuery = vueadQueryLs.get(i);
            String column = StringUtils.isBlank(adQuery.getQueryColumn()) ? adQuery.getKey()
                    : adQuery.getQueryColumn();
            String innalias = StringUtils.isBlank(adQuery.getAlias()) ? this.alias : adQuery.getAlias();
            
            HdQuerySpec spec = this.getSpecColumn(column);
            if(spec != null){
                column = spec.getNewColumn();
                innalias = spec.getAlias();
            }

            if (spec == null) {
                column = checkedName(column);
                innalias = checkedName(innalias);
            }
            checkedRel(adQuery.getRel());
            if ("%like%".equals(adQuery.getRel())) {
                result += (innalias + "." + column + " " + "like" + " ? ");
                params.addParam(startIndex + i + 1, "%" + adQuery.getValue() + "%");
            } else if ("is null".equals(adQuery.getRel())) {
                result += (innalias + "." + column + " is null");
            } else if ("not null".equals(adQuery.getRel())) {
                result += (innalias + "." + column + " is not null");
            } else if ("in".equals(adQuery.getRel()) || "not in".equals(adQuery.getRel())) {
                result += (innalias + "." + column + " " + adQuery.getRel() + " ( ? )");

                params.addParam(startIndex + i + 1, adQuery.getValue() == null ? new ArrayList<String>(0)
                        : Arrays.asList(adQuery.getValue().split(",")));
            } else {// 字符 or 数字

                result += (innalias + "." + column + " " + adQuery.getRel() + " ? ");

                /* 按adQuery 类型重新转换  */
                if(adQuery.getType() != null && adQuery.getType().contains("date") && !adQuery.getType().contains("datetime")){
                    //datebox; datetimebox 见下一分支
                    //yyyy-MM-dd
                    params.addParam(startIndex + i + 1, HdUtils.strToDate(adQuery.getValue()));
                }
                else if(adQuery.getType() != null && adQuery.getType().contains("datetime")){
                    params.addParam(startIndex + i + 1, HdUtils.strToDateTime(adQuery.getValue()));
                }
                else if(adQuery.getType() != null && adQuery.getType().contains("number")){
                    params.addParam(startIndex + i + 1, Double.valueOf(adQuery.getValue()) );
                }
                else{//字符, numberbox 无法查询 != 无法过滤0
                    params.addParam(startIndex + i + 1, adQuery.getValue());
                }
            }
            if (i < vueadQueryLs.size() - 1) {
                result += (" and ");
            }
        }
        result += ")";
        return result;
    }

    /**
     * Operator whitelist for checkedRel, stored in lowercase; "not null" is written out as is not
     * null, and "%like%" as like with a wrapped value.
     */
    private static final List<String> QUERY_RELS = Arrays.asList("=", "<>", "!=", ">", "<", ">=", "<=",
            "like", "not like", "%like%", "is null", "not null", "in", "not in");

    /**
     * Accepts identifiers that start with a letter or underscore and continue with letters, digits
     * or underscores, using Character's Unicode-aware tests. user_name and _x1 pass, while a.b,
     * 1x, a name with a space, or a null or empty name throw IllegalArgumentException.
     */
    private static String checkedName(String name) {
        if (StringUtils.isEmpty(name) || !(Character.isLetter(name.charAt(0)) || name.charAt(0) == '_')) {
            throw new IllegalArgumentException("Invalid query name: " + name);
        }
        for (int i = 1; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '_')) {
                throw new IllegalArgumentException("Invalid query name: " + name);
            }
        }
        return name;
    }

    /**
     * The value is trimmed and lowercased with Locale.ROOT only for the lookup, so " LIKE "
     * passes, yet the original string is returned unchanged.
     */
    private static String checkedRel(String rel) {
        if (rel == null || !QUERY_RELS.contains(rel.trim().toLowerCase(Locale.ROOT))) {
            throw new IllegalArgumentException("Invalid query operator: " + rel);
        }
        return rel;
    }

    /**
     * Null becomes "" and is rejected; after trimming, only and/or in any case pass, and the
     * untrimmed original is returned.
     */
    private static String checkedConn(String conn) {
        String value = conn == null ? "" : conn.trim();
        if (!"and".equalsIgnoreCase(value) && !"or".equalsIgnoreCase(value)) {
            throw new IllegalArgumentException("Invalid query connector: " + conn);
        }
        return conn;
    }

    /**
     * A null or blank order is returned as is; otherwise only asc or desc, in any case, are
     * accepted.
     */
    private static String checkedOrder(String order) {
        if (StringUtils.isBlank(order)) {
            return order;
        }
        String value = order.trim();
        if (!"asc".equalsIgnoreCase(value) && !"desc".equalsIgnoreCase(value)) {
            throw new IllegalArgumentException("Invalid sort order: " + order);
        }
        return order;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public List<HdQueryParam> getAdQueryLs() {
        return adQueryLs;
    }

    public void setAdQueryLs(List<HdQueryParam> adQueryLs) {
        this.adQueryLs = adQueryLs;
    }

    public List<HdQuerySpec> getSpecLs() {
        return specLs;
    }
    
    /**
     * Appends a spec for getSpecColumn to find; when several share a column, the one added
     * earliest wins because the search stops at the first match.
     */
    public void addSpecTs(String column, String alias, String newColumn){
        specLs.add(new HdQuerySpec(column, alias, newColumn));
    }

    public void setSpecLs(List<HdQuerySpec> specLs) {
        this.specLs = specLs;
    }
    
    /**
     * Linear, case-sensitive search by equals; a null result tells the builders to validate the
     * raw names instead.
     */
    public HdQuerySpec getSpecColumn(String column){
        for(HdQuerySpec spec: specLs){
            if(spec.getColumn().equals(column)){
                return spec;
            }
        }
        return null;
    }
    
    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public List<HdQueryParam> getVueleftQueryLs() {
        return vueleftQueryLs;
    }

    public void setVueleftQueryLs(List<HdQueryParam> vueleftQueryLs) {
        this.vueleftQueryLs = vueleftQueryLs;
    }

    public List<HdQueryParam> getVuerightQueryLs() {
        return vuerightQueryLs;
    }

    public void setVuerightQueryLs(List<HdQueryParam> vuerightQueryLs) {
        this.vuerightQueryLs = vuerightQueryLs;
    }

    public String getVueGroupRel() {
        return vueGroupRel;
    }

    public void setVueGroupRel(String vueGroupRel) {
        this.vueGroupRel = vueGroupRel;
    }

    public HdQuery() {
        super();
    }

    public SortParamLs getSorts() {
        return sorts;
    }

    public void setSorts(SortParamLs sorts) {
        this.sorts = sorts;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getRows() {
        return rows;
    }

    public void setRows(Integer rows) {
        this.rows = rows;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public HashMap<?,?> getQuery() {
        return query;
    }

    public void setQuery(HashMap<?,?> query) {
        this.query = query;
    }

    /**
     * Flat filter list, read only while vueGroupRel is unset; an empty list makes the append
     * methods return "".
     */
    private List<HdQueryParam> adQueryLs = new ArrayList<>();
    
    /* vue */
    /* 作为group条件 一部分 */
    private List<HdQueryParam> vueleftQueryLs = new ArrayList<HdQueryParam>();
    /**
     * Right group; it and the left list above are each ANDed inside and joined by vueGroupRel.
     */
    private List<HdQueryParam> vuerightQueryLs = new ArrayList<HdQueryParam>();
    /* 左侧 右侧 条件连接符 and or */
    private String vueGroupRel = null;
    
    private static final long serialVersionUID = 1L;

    // 查询表默认别名
    private String alias = "a";
    
    /**
     * Column remappings consulted by every builder and by genSorts; with the list empty, every
     * name goes through checkedName.
     */
    private List<HdQuerySpec> specLs = new ArrayList<HdQuerySpec>();
    /*
     * // 传递到后台
     * 1)page;pageSize;查询转为页码显示 2)query ;map;传递前端map
     * 3)sort(/+/for options collection && active field) ;field,field2;排序字段
     * 4)order;asc,desc;方向
     */
    private PageInfo pageInfo = new PageInfo();

    // 排序列表
    private SortParamLs sorts = new SortParamLs();
}
