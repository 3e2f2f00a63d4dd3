package net.torlevo.tech.dao;

import java.io.Serializable;

/**
 * 查询参数：name 为参数名（全数字时为 ? 的位置，从1起），value 为值（List 用于 in）
 */
public class QueryParam implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private Object value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
