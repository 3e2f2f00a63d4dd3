/*
 * JPA entity for COM_PDF_PRINT_SETTING that stores one column key and label to print for a page
 * URL, and it extends AuditEntityBean. Each row is a separate record under id, and the entity
 * defines no ordering among the columns of one URL.
 */
package net.torlevo.tech.com.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import net.torlevo.tech.base.bean.AuditEntityBean;

/**
 * Pdf打印设置: one printed column (key and label) of the page at url.
 */
@Entity
@Table(name = "COM_PDF_PRINT_SETTING")
public class ComPdfPrintSetting extends AuditEntityBean {
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID")
	private String id;
	/**
	 * The URL is plain text, and the entity does not normalise it, so two spellings of one page
	 * count as different keys.
	 */
	@Column(name = "URL")
	private String url;
	@Column(name = "COLUMN_KEY")
	private String columnKey;
	@Column(name = "COLUMN_NAME")
	private String columnName;

	public ComPdfPrintSetting() {
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getColumnKey() {
		return columnKey;
	}
	public void setColumnKey(String columnKey) {
		this.columnKey = columnKey;
	}
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
}
