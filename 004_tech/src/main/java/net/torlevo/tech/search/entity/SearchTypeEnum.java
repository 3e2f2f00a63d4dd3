/*
 * Query kinds that ElasticsearchUtil.genBuilder turns into term, match, nested bool and terms
 * queries.
 */
package net.torlevo.tech.search.entity;

public enum SearchTypeEnum {
	TERM, MATCH, BOOL, TERMS;
}
