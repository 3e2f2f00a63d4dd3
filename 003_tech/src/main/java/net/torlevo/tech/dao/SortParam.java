package net.torlevo.tech.dao;

import java.io.Serializable;

/**
 * 排序字段：property 属性/列名，type ASC/DESC，alias 表别名（可空）
 */
public class SortParam implements Serializable {
	private static final long serialVersionUID = 1L;
	private String property;
	private String type;
	private String alias;

	public SortParam() {
	}

	public SortParam(String property, String type) {
		this.property = property;
		this.type = type;
	}

	public SortParam(String property, String type, String alias) {
		this.property = property;
		this.type = type;
		this.alias = alias;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
