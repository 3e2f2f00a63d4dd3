/*
 * JPA entity for COM_MENU_HISTORY that keeps, per user and menu, the URL and title opened, a use
 * count, a weight and the last update time. Nothing in this class changes count or weight; they
 * are stored exactly as given.
 */
package net.torlevo.tech.com.entity;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 菜单使用记录: how often and how lately a user opened a menu.
 */
@Entity
@Table(name = "COM_MENU_HISTORY")
public class ComMenuHistory implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "HISTORY_ID")
	private String historyId;
	@Column(name = "MENU_ID")
	private String menuId;
	@Column(name = "USER_ID")
	private String userId;
	@Column(name = "URL")
	private String url;
	@Column(name = "TITLE")
	private String title;
	/**
	 * count is a boxed Integer, so a missing value is null rather than 0 and must be checked
	 * before arithmetic.
	 */
	@Column(name = "COUNT")
	private Integer count;
	/**
	 * weight is a Double with no range or default set in this class.
	 */
	@Column(name = "WEIGHT")
	private Double weight;
	/**
	 * Jackson writes and reads this field as a yyyy-MM-dd HH:mm:ss string in GMT+8, whatever the
	 * server's own time zone. This affects JSON only, not how the database column is stored.
	 */
	@JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
	@Column(name = "UPDATE_TIME")
	private Timestamp updateTime;

	public ComMenuHistory() {
	}
	public String getHistoryId() {
		return historyId;
	}
	public void setHistoryId(String historyId) {
		this.historyId = historyId;
	}
	public String getMenuId() {
		return menuId;
	}
	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Integer getCount() {
		return count;
	}
	public void setCount(Integer count) {
		this.count = count;
	}
	public Double getWeight() {
		return weight;
	}
	public void setWeight(Double weight) {
		this.weight = weight;
	}
	public Timestamp getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Timestamp updateTime) {
		this.updateTime = updateTime;
	}
}
