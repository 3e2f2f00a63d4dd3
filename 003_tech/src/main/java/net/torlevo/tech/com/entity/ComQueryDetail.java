/*
 * JPA entity for COM_QUERY_DETAIL that stores one saved condition: its key, operator and value,
 * the side it belongs to, and its sort position. It is tied to its plan only through the queryId
 * string.
 */
package net.torlevo.tech.com.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One condition of a ComQuery plan, on the left ("L") or right ("R") side.
 * KEY is a reserved word in MariaDB, so key and value are stored as QUERY_KEY and QUERY_VALUE.
 */
@Entity
@Table(name = "COM_QUERY_DETAIL")
public class ComQueryDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "DETAIL_ID")
	private String detailId;
	@Column(name = "QUERY_ID")
	private String queryId;
	@Column(name = "QUERY_KEY")
	private String key;
	/**
	 * The value is stored as text whatever the operator, so numbers and dates keep their original
	 * written form.
	 */
	@Column(name = "QUERY_VALUE")
	private String value;
	@Column(name = "REL")
	private String rel;
	/**
	 * position is a free string. Only L and R are described, and the entity does not reject other
	 * values.
	 */
	@Column(name = "POSITION")
	private String position;
	/**
	 * A boxed Integer that may be null, so unboxing it in a comparator throws a
	 * NullPointerException.
	 */
	@Column(name = "SORTER")
	private Integer sorter;

	public ComQueryDetail() {
	}
	public String getDetailId() {
		return detailId;
	}
	public void setDetailId(String detailId) {
		this.detailId = detailId;
	}
	public String getQueryId() {
		return queryId;
	}
	public void setQueryId(String queryId) {
		this.queryId = queryId;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getRel() {
		return rel;
	}
	public void setRel(String rel) {
		this.rel = rel;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public Integer getSorter() {
		return sorter;
	}
	public void setSorter(Integer sorter) {
		this.sorter = sorter;
	}
}
