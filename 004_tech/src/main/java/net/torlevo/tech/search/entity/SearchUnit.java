/*
 * One clause of a search: a field, a value, how it joins the other clauses (must, must-not or
 * should), which query kind builds it, and a boost. ElasticsearchUtil.genBoolBuilder adds each
 * unit to a bool query by its condition, and the boost is applied only when the unit becomes a
 * match query.
 */
package net.torlevo.tech.search.entity;

public class SearchUnit {

	/** 搜索字段 */
	private String field;

	/** 字段值 */
	private Object value;

	/** 条件 */
	private SearchCondictionEnum searchCondiction;

	/** 查询方式 */
	private SearchTypeEnum searchType;

	/** 权重 */
	private Float boost;

	/**
	 * Leaves searchType null, so it must be set before the unit reaches genBuilder, which switches
	 * on it.
	 */
	public SearchUnit() {
		this.boost = 1f;
		this.searchCondiction = SearchCondictionEnum.SHOULD;
	}

	/**
	 * Match-query clause joined as should, with the given boost.
	 */
	public SearchUnit(String field, Object value, Float boost) {
		super();
		this.field = field;
		this.value = value;
		this.searchCondiction = SearchCondictionEnum.SHOULD;
		this.searchType = SearchTypeEnum.MATCH;
		this.boost = boost;
	}

	/**
	 * Term-query clause with boost 1; genBuilder applies no boost to term queries.
	 */
	public SearchUnit(String field, Object value, SearchCondictionEnum searchCondiction) {
		super();
		this.field = field;
		this.value = value;
		this.searchCondiction = searchCondiction;
		this.searchType = SearchTypeEnum.TERM;
		this.boost = 1f;
	}

	public SearchUnit(String field, Object value, SearchCondictionEnum searchCondiction, SearchTypeEnum searchType) {
		super();
		this.field = field;
		this.value = value;
		this.searchCondiction = searchCondiction;
		this.searchType = searchType;
		this.boost = 1f;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Float getBoost() {
		return boost;
	}

	public void setBoost(Float boost) {
		this.boost = boost;
	}

	public SearchCondictionEnum getSearchCondiction() {
		return searchCondiction;
	}

	public void setSearchCondiction(SearchCondictionEnum searchCondiction) {
		this.searchCondiction = searchCondiction;
	}

	public SearchTypeEnum getSearchType() {
		return searchType;
	}

	public void setSearchType(SearchTypeEnum searchType) {
		this.searchType = searchType;
	}

}
