/*
 * Each row stores one column that a user chose for one grid, scoped by gridSelId and userId. The
 * service reads the rows for one grid and user in sortCode order to rebuild the column list. On
 * save it deletes all of those rows and inserts one new row per chosen field. The record and
 * update name and time columns are mapped, but the shown service never sets them.
 */
package net.torlevo.tech.com.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * The persistent class for the SYS_CUS_GRID database table.
 * 
 */
@Entity
@Table(name = "SYS_CUS_GRID")
@NamedQuery(name = "SysCusGrid.findAll", query = "SELECT s FROM SysCusGrid s")
public class SysCusGrid implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Primary key, filled with HdUtils.genUuid() when the service saves a row.
	 */
	@Id
	@Column(name = "GRID_ID")
	private String gridId;

	/**
	 * Holds a column field name; the service matches it against CusGridBean.getField() to pick the
	 * selected columns.
	 */
	@Column(name = "GRID_FIELID")
	private String gridFielid;

	/**
	 * Identifies which grid the choice belongs to, taken from the request's gridSelId.
	 */
	@Column(name = "GRID_SEL_ID")
	private String gridSelId;

	@Column(name = "REC_NAM")
	private String recNam;

	@Column(name = "REC_TIM")
	private Timestamp recTim;

	/**
	 * Zero-based position set on save, with the first chosen field getting 0; queries order by it,
	 * so it fixes the column order.
	 */
	@Column(name = "SORT_CODE")
	private BigDecimal sortCode;

	@Column(name = "UPD_NAM")
	private String updNam;

	@Column(name = "UPD_TIM")
	private Timestamp updTim;

	/**
	 * Set from the current user on save, and every read and delete filters on it, so choices are
	 * kept per user.
	 */
	@Column(name = "USER_ID")
	private String userId;

	/**
	 * JPA needs a public or protected no-argument constructor to build entities from query
	 * results.
	 */
	public SysCusGrid() {
	}

	public String getGridId() {
		return this.gridId;
	}

	public void setGridId(String gridId) {
		this.gridId = gridId;
	}

	public String getGridFielid() {
		return this.gridFielid;
	}

	public void setGridFielid(String gridFielid) {
		this.gridFielid = gridFielid;
	}

	public String getGridSelId() {
		return this.gridSelId;
	}

	public void setGridSelId(String gridSelId) {
		this.gridSelId = gridSelId;
	}

	public String getRecNam() {
		return this.recNam;
	}

	public void setRecNam(String recNam) {
		this.recNam = recNam;
	}

	public Timestamp getRecTim() {
		return this.recTim;
	}

	public void setRecTim(Timestamp recTim) {
		this.recTim = recTim;
	}

	public BigDecimal getSortCode() {
		return this.sortCode;
	}

	public void setSortCode(BigDecimal sortCode) {
		this.sortCode = sortCode;
	}

	public String getUpdNam() {
		return this.updNam;
	}

	public void setUpdNam(String updNam) {
		this.updNam = updNam;
	}

	public Timestamp getUpdTim() {
		return this.updTim;
	}

	public void setUpdTim(Timestamp updTim) {
		this.updTim = updTim;
	}

	public String getUserId() {
		return this.userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
