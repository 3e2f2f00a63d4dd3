package net.torlevo.tech.search.entity;

/**
 * How a SearchUnit joins the enclosing bool query.
 */
public enum SearchCondictionEnum {

	/**
	 * 必须匹配 AND
	 */
	MUST,

	/**
	 * 必须不匹配 NOT
	 */
	MUST_NOT,

	/**
	 * 可以匹配 OR
	 */
	SHOULD;
}
