package net.torlevo.tech.com.entity;

import java.io.Serializable;

/**
 * One grid column as the client posts it (and gets it back): field, title, hidden ("true" hides
 * it) and adQuery (the editor of the advanced query, "false" leaves the column out of it).
 */
public class CusGridBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String field;
	private String title;
	private String hidden;
	private String adQuery;

	public String getField() {
		return field;
	}
	public void setField(String field) {
		this.field = field;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getHidden() {
		return hidden;
	}
	public void setHidden(String hidden) {
		this.hidden = hidden;
	}
	public String getAdQuery() {
		return adQuery;
	}
	public void setAdQuery(String adQuery) {
		this.adQuery = adQuery;
	}
}
