/*
 * A tree node for a client: id, display text, a parentId link, a state string, a checked flag and
 * a list of child nodes. A tree can therefore be nested directly or rebuilt from flat parentId
 * links.
 */
package net.torlevo.tech.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 树节点
 */
public class HdTreeBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String text;
	private String parentId;
	private String state;
	/** 选中标志，"Y" 为选中 */
	private String checked;
	/**
	 * Starts as an empty list rather than null, so children can be added to a new node at once.
	 * setChildren replaces the list reference, and it accepts null.
	 */
	private List<HdTreeBean> children = new ArrayList<HdTreeBean>();

	public HdTreeBean() {
	}

	/**
	 * Leaves state and checked null and children empty.
	 */
	public HdTreeBean(String id, String text, String parentId) {
		this.id = id;
		this.text = text;
		this.parentId = parentId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getChecked() {
		return checked;
	}

	public void setChecked(String checked) {
		this.checked = checked;
	}

	public List<HdTreeBean> getChildren() {
		return children;
	}

	public void setChildren(List<HdTreeBean> children) {
		this.children = children;
	}
}
