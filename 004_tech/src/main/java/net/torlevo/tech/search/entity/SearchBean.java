/*
 * Holds one document for the search index: the record's id, its organisation id, whether it counts
 * as an organisation entry, and the text to be searched. isOrgn starts false for the no-arg
 * constructor; AuthUserSearch builds instances with the four-argument constructor and isOrgn true.
 */
package net.torlevo.tech.search.entity;

public class SearchBean {
	/** 主键 */
	private String id;
	/** 机构ID */
	private String orgnId;
	/** 是否是组织机构 */
	private Boolean isOrgn = false;
	/** 文本，要检索的内容 */
	private String content;

	public SearchBean() {
	}

	public SearchBean(String id, String orgnId, Boolean isOrgn, String content) {
		this.id = id;
		this.orgnId = orgnId;
		this.isOrgn = isOrgn;
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrgnId() {
		return orgnId;
	}

	public void setOrgnId(String orgnId) {
		this.orgnId = orgnId;
	}

	public Boolean getIsOrgn() {
		return isOrgn;
	}

	public void setIsOrgn(Boolean isOrgn) {
		this.isOrgn = isOrgn;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
