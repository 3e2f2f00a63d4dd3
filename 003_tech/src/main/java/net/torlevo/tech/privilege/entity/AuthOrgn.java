package net.torlevo.tech.privilege.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 机构。recCode 是从根机构到本机构的id路径，每个id两边用 '|' 包住，如 "|1|2|"。
 */
@Entity
@Table(name = "AUTH_ORGN")
public class AuthOrgn implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@Column(name = "ORGN_ID")
	private String orgnId;
	/** 机构名称 */
	@Column(name = "NAME")
	private String name;
	/** id路径，如 |1|2| */
	@Column(name = "REC_CODE")
	private String recCode;
	/** 机构类型 */
	@Column(name = "ORGN_TYP")
	private String orgnTyp;
	/** 删除标志，'0' 有效 */
	@Column(name = "DEL_FLG")
	private String delFlg;

	public String getOrgnId() {
		return orgnId;
	}

	public void setOrgnId(String orgnId) {
		this.orgnId = orgnId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRecCode() {
		return recCode;
	}

	public void setRecCode(String recCode) {
		this.recCode = recCode;
	}

	public String getOrgnTyp() {
		return orgnTyp;
	}

	public void setOrgnTyp(String orgnTyp) {
		this.orgnTyp = orgnTyp;
	}

	public String getDelFlg() {
		return delFlg;
	}

	public void setDelFlg(String delFlg) {
		this.delFlg = delFlg;
	}
}
