/*
 * JPA entity for COM_FACE_REC holding one stored face feature string and the person it belongs to,
 * plus a transient distance filled in during recognition. Its natural order compares only that
 * distance, so sorting candidates puts the closest match first. The persisted fields play no part
 * in the comparison.
 */
package net.torlevo.tech.com.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 人脸特征。type：'0' 按文件名上传的人员，'1' 某用户登录用的人脸（userId）。
 * 排序按与待识别人脸的距离 compareRs 从小到大，越前越像。
 */
@Entity
@Table(name = "COM_FACE_REC")
public class ComFaceRec implements Serializable, Comparable<ComFaceRec> {
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "REC_ID")
	private String recId;
	@Column(name = "USER_ID")
	private String userId;
	@Column(name = "NAME")
	private String name;
	@Column(name = "WORK_NO")
	private String workNo;
	@Column(name = "TYPE")
	private String type;
	/** 特征值，逗号分隔的数字 */
	@Column(name = "REC_RESULT")
	private String recResult;
	/** 识别时与待识别人脸的距离，不入库 */
	@Transient
	private double compareRs;

	public ComFaceRec() {
	}

	public String getRecId() {
		return recId;
	}

	public void setRecId(String recId) {
		this.recId = recId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWorkNo() {
		return workNo;
	}

	public void setWorkNo(String workNo) {
		this.workNo = workNo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRecResult() {
		return recResult;
	}

	public void setRecResult(String recResult) {
		this.recResult = recResult;
	}

	public double getCompareRs() {
		return compareRs;
	}

	public void setCompareRs(double compareRs) {
		this.compareRs = compareRs;
	}

	@Override
	public int compareTo(ComFaceRec o) {
		// Double.compare puts NaN after every number and -0.0 before 0.0. Because equals is not
		// overridden, two different records at the same distance compare as 0 while still being
		// unequal, so a TreeSet would keep only one of them.
		return Double.compare(compareRs, o.compareRs);
	}
}
