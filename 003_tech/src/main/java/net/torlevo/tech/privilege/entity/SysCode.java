/*
 * JPA entity for one row of the SYS_CODE lookup table, pairing a code value with its display name
 * under a code type.
 */
package net.torlevo.tech.privilege.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 代码表：某类型（codTyp）下的代码 fieldCod 及其名称 fieldNam
 */
@Entity
@Table(name = "SYS_CODE")
public class SysCode implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The primary key is codeId, not the pair of codTyp and fieldCod. The mapping itself therefore
	 * does not stop two rows from having the same type and code.
	 */
	@Id
	@Column(name = "CODE_ID")
	private String codeId;
	/** 代码类型，如 MSG_TYPE */
	@Column(name = "COD_TYP")
	private String codTyp;
	@Column(name = "FIELD_COD")
	private String fieldCod;
	@Column(name = "FIELD_NAM")
	private String fieldNam;
	@Column(name = "DESCRIPTION")
	private String description;
	/**
	 * Boxed Integer, so a row may have no position; rows without one hold null.
	 */
	@Column(name = "SORT_NO")
	private Integer sortNo;

	public String getCodeId() {
		return codeId;
	}

	public void setCodeId(String codeId) {
		this.codeId = codeId;
	}

	public String getCodTyp() {
		return codTyp;
	}

	public void setCodTyp(String codTyp) {
		this.codTyp = codTyp;
	}

	public String getFieldCod() {
		return fieldCod;
	}

	public void setFieldCod(String fieldCod) {
		this.fieldCod = fieldCod;
	}

	public String getFieldNam() {
		return fieldNam;
	}

	public void setFieldNam(String fieldNam) {
		this.fieldNam = fieldNam;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getSortNo() {
		return sortNo;
	}

	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}
}
