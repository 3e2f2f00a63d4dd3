/*
 * Maps a query column to a replacement written as alias.newColumn. It is a plain serializable
 * holder with a no-argument constructor and a three-argument one for direct use.
 */
package net.torlevo.tech.base.bean;

import java.io.Serializable;

/**
 * 查询列的特殊映射：column 写成 alias.newColumn
 */
public class HdQuerySpec implements Serializable {
	private static final long serialVersionUID = 1L;
	private String column;
	private String alias;
	private String newColumn;

	public HdQuerySpec() {
	}

	/**
	 * The arguments are stored as given, with no null or format checks.
	 */
	public HdQuerySpec(String column, String alias, String newColumn) {
		this.column = column;
		this.alias = alias;
		this.newColumn = newColumn;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getNewColumn() {
		return newColumn;
	}

	public void setNewColumn(String newColumn) {
		this.newColumn = newColumn;
	}
}
