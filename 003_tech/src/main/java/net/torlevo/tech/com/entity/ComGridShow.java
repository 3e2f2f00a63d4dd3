/*
 * JPA entity for COM_GRID_SHOW that stores, for one user, one menu and one grid, how a single
 * property is shown: a show flag and a sort position. Only these stored fields come from the
 * database; the extra authHide value must be set after loading.
 */
package net.torlevo.tech.com.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 列表字段显示设置: one user's column order and visibility for a grid of a menu.
 */
@Entity
@Table(name = "COM_GRID_SHOW")
public class ComGridShow implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "SHOW_ID")
	private String showId;
	@Column(name = "MENU_ID")
	private String menuId;
	@Column(name = "GRID_ID")
	private String gridId;
	@Column(name = "USER_ID")
	private String userId;
	@Column(name = "PROPERTY")
	private String property;
	/**
	 * showFlg is a free string, and the entity does not define which values show the column.
	 */
	@Column(name = "SHOW_FLG")
	private String showFlg;
	/**
	 * sorter is a boxed Integer and may be null, so unboxing it in a comparison throws a
	 * NullPointerException.
	 */
	@Column(name = "SORTER")
	private Integer sorter;
	/**
	 * 1 when a role's column privilege hides the column; worked out on every read, not stored.
	 */
	@Transient
	private Integer authHide;

	public ComGridShow() {
	}
	public String getShowId() {
		return showId;
	}
	public void setShowId(String showId) {
		this.showId = showId;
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
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getProperty() {
		return property;
	}
	public void setProperty(String property) {
		this.property = property;
	}
	public String getShowFlg() {
		return showFlg;
	}
	public void setShowFlg(String showFlg) {
		this.showFlg = showFlg;
	}
	public Integer getSorter() {
		return sorter;
	}
	public void setSorter(Integer sorter) {
		this.sorter = sorter;
	}
	public Integer getAuthHide() {
		return authHide;
	}
	public void setAuthHide(Integer authHide) {
		this.authHide = authHide;
	}
}
