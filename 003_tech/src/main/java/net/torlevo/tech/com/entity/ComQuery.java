/*
 * JPA entity for COM_QUERY naming one user's saved query plan for a grid of a menu. Only the ids
 * and the name are persisted. The conditions arrive in the transient hdQuery, which is null on any
 * row read back, and they are kept as ComQueryDetail rows that point back by queryId without a
 * mapped relation.
 */
package net.torlevo.tech.com.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import net.torlevo.tech.base.bean.HdQuery;

/**
 * 查询方案: a user's named query plan for a grid of a menu; its conditions are ComQueryDetail rows.
 */
@Entity
@Table(name = "COM_QUERY")
public class ComQuery implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "QUERY_ID")
	private String queryId;
	@Column(name = "USER_ID")
	private String userId;
	/**
	 * menuId, gridId and userId together say where a plan applies. No uniqueness is declared on
	 * them or on name, so two plans may share a name.
	 */
	@Column(name = "MENU_ID")
	private String menuId;
	@Column(name = "GRID_ID")
	private String gridId;
	@Column(name = "NAME")
	private String name;
	/**
	 * The conditions as posted (left and right lists); request data, not stored.
	 */
	@Transient
	private HdQuery hdQuery;

	public ComQuery() {
	}
	public String getQueryId() {
		return queryId;
	}
	public void setQueryId(String queryId) {
		this.queryId = queryId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getMenuId() {
		return menuId;
	}
	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}
	public String getGridId() {
		return gridId;
	}
	public void setGridId(String gridId) {
		this.gridId = gridId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public HdQuery getHdQuery() {
		return hdQuery;
	}
	public void setHdQuery(HdQuery hdQuery) {
		this.hdQuery = hdQuery;
	}
}
