/*
 * Mapped superclass that gives entities audit columns for who created and last updated a row and
 * when, plus transient scratch fields that are never persisted. Creator name and time are
 * write-once: their columns are left out of UPDATE statements and their setters ignore later
 * values. LoggerEntityListener and OptLockListener receive the lifecycle callbacks of every
 * subclass.
 */
package net.torlevo.tech.base.bean;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.EntityListeners;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import org.apache.commons.lang.StringUtils;

/**
 * 数据表默认字段
 */
@MappedSuperclass
@EntityListeners({LoggerEntityListener.class, OptLockListener.class})
public class AuditEntityBean implements Serializable{
	private static final long serialVersionUID = 1L;
	@Column(name = "REC_NAM", updatable=false)
	private String recNam;//创建人员用户名
	@Column(name = "REC_TIM", updatable=false )
	private Timestamp recTim;
	@Column(name = "UPD_NAM")
		private String updNam;//更新人员用户名
	@JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm")
	@Column(name = "UPD_TIM")
	
	private Timestamp updTim;
	// Maps the UPD_TIM column a second time, read-only, as a Long; only updTim writes that column.
	@Column(name = "UPD_TIM", updatable=false, insertable=false)
	private Long idevVersionUse;//版本号
	

	@Transient
	private Object _obj;
	// Starts as an empty map, so get_map returns non-null unless set_map stores null.
	@Transient
	private Map<String, Object> _map = new HashMap<>();
	
	@Transient
	private boolean _isCK;
	public boolean is_isCK() {
		return _isCK;
	}

	public void set_isCK(boolean _isCK) {
		this._isCK = _isCK;
	}
	
	public AuditEntityBean(){
		
	}
	
	public String getRecNam() {
		return recNam;
	}

	public void setRecNam(String recNam) {
		// Ignored once a non-empty name is held; an empty string still counts as unset.
		if(StringUtils.isEmpty(this.recNam)){
			this.recNam = recNam;
		}
	}

	public String getUpdNam() {
		return updNam;
	}

	public void setUpdNam(String updNam) {
			this.updNam = updNam;
	}

	@JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm")
	public Timestamp getRecTim() {
		return recTim;
	}

	public void setRecTim(Timestamp recTim) {
		// Keeps the first value assigned; later calls are ignored once recTim is non-null.
		if(this.recTim == null){
			this.recTim = recTim;
		}
	}

	public Timestamp getUpdTim() {
		return updTim;
	}

	public void setUpdTim(Timestamp updTim) {
		this.updTim = updTim;
	}

	public Long getIdevVersionUse() {
		return idevVersionUse;
	}

	public void setIdevVersionUse(Long idevVersionUse) {
		this.idevVersionUse = idevVersionUse;
	}

	public Object get_obj() {
		return _obj;
	}

	public void set_obj(Object _obj) {
		this._obj = _obj;
	}

	public Map<String, Object> get_map() {
		return _map;
	}

	public void set_map(Map<String, Object> _map) {
		this._map = _map;
	}

}
