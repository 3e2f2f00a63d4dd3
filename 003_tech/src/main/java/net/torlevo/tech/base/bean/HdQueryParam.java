/*
 * Holds one advanced-query condition as plain serializable strings. The class only stores the
 * parts: it does not check the operator, connector or value, and it builds no SQL.
 */
package net.torlevo.tech.base.bean;

import java.io.Serializable;

/**
 * 高级查询的一个条件：key/queryColumn 列，alias 表别名，rel 运算符，value 值，type 控件类型，conn 与下一条件的连接符
 */
public class HdQueryParam implements Serializable {
	private static final long serialVersionUID = 1L;
	private String key;
	private String queryColumn;
	private String alias;
	private String rel;
	/**
	 * The value is held as text whatever control type is named, so it carries no numeric or date
	 * type of its own.
	 */
	private String value;
	private String type;
	private String conn;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getQueryColumn() {
		return queryColumn;
	}

	public void setQueryColumn(String queryColumn) {
		this.queryColumn = queryColumn;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getRel() {
		return rel;
	}

	public void setRel(String rel) {
		this.rel = rel;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getConn() {
		return conn;
	}

	public void setConn(String conn) {
		this.conn = conn;
	}
}
