package net.torlevo.tech.privilege.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 菜单权限，按 parentId 组成树：根菜单没有上级，三级菜单的上级还有上级。
 */
@Entity
@Table(name = "AUTH_PRIVILEGE")
public class AuthPrivilege implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@Column(name = "PRIVILEGE_ID")
	private String privilegeId;
	/** 上级菜单，根菜单为空 */
	@Column(name = "PARENT_ID")
	private String parentId;
	/** 菜单名称 */
	@Column(name = "TEXT")
	private String text;
	/** 英文名称 */
	@Column(name = "EN_TEXT")
	private String enText;
	/** 页面地址 */
	@Column(name = "URL")
	private String url;
	/** 状态，'open' 为启用 */
	@Column(name = "STATE")
	private String state;

	public String getPrivilegeId() {
		return privilegeId;
	}

	public void setPrivilegeId(String privilegeId) {
		this.privilegeId = privilegeId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getEnText() {
		return enText;
	}

	public void setEnText(String enText) {
		this.enText = enText;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
