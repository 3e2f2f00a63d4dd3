/*
 * JPA entity mapped to COM_EX_COLUMN that describes one extra column defined for a table, keyed by
 * exColumnId. It holds the column's name, comment, type, required flag, length, scale and default
 * value, and it extends AuditEntityBean. The numeric settings are BigDecimal objects, so any of
 * them is null when the database column is empty.
 */
package net.torlevo.tech.com.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import net.torlevo.tech.base.bean.AuditEntityBean;

/**
 * 扩展列: one extension column of a table; ComExField.columnId points at exColumnId.
 */
@Entity
@Table(name = "COM_EX_COLUMN")
public class ComExColumn extends AuditEntityBean {

	private static final long serialVersionUID = 1L;
	@Id
	@Column(name = "EX_COLUMN_ID")
	private String exColumnId;
	@Column(name = "TABLE_NAME")
	private String tableName;
	@Column(name = "COLUMN_NAME")
	private String columnName;
	@Column(name = "COLUMN_COMMENT")
	private String columnComment;
	@Column(name = "COLUMN_TYPE")
	private String columnType;
	/**
	 * The required flag is a number, not a boolean. The entity does not restrict which values
	 * count as required.
	 */
	@Column(name = "COLUMN_REQUIRE")
	private BigDecimal columnRequire;
	/**
	 * Length and scale are BigDecimal, so compare them with compareTo, not equals. For example, 10
	 * and 10.0 are unequal under equals but compare as 0.
	 */
	@Column(name = "COLUMN_LEN")
	private BigDecimal columnLen;
	@Column(name = "COLUMN_SCALE")
	private BigDecimal columnScale;
	/**
	 * The default value is stored as text whatever columnType says.
	 */
	@Column(name = "DEFAULT_VALUE")
	private String defaultValue;

	public ComExColumn() {
	}
	public String getExColumnId() {
		return exColumnId;
	}
	public void setExColumnId(String exColumnId) {
		this.exColumnId = exColumnId;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	public String getColumnComment() {
		return columnComment;
	}
	public void setColumnComment(String columnComment) {
		this.columnComment = columnComment;
	}
	public String getColumnType() {
		return columnType;
	}
	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}
	/**
	 * Display name of the column type; the type name itself (no code table is known for it).
	 */
	public String getColumnTypeStr() {
		// Returns columnType unchanged, so this value and getColumnType always agree, null
		// included.
		return columnType;
	}
	public BigDecimal getColumnRequire() {
		return columnRequire;
	}
	public void setColumnRequire(BigDecimal columnRequire) {
		this.columnRequire = columnRequire;
	}
	public BigDecimal getColumnLen() {
		return columnLen;
	}
	public void setColumnLen(BigDecimal columnLen) {
		this.columnLen = columnLen;
	}
	public BigDecimal getColumnScale() {
		return columnScale;
	}
	public void setColumnScale(BigDecimal columnScale) {
		this.columnScale = columnScale;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
}
