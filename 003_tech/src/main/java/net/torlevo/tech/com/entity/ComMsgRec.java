/*
 * Maps one record of COM_MSG_REC: the user id it belongs to, the sender's name, title, type code,
 * link, content, and its two timestamps. Apart from the plain accessors, the only derived value is
 * getMsgTypeName, which resolves msgTypeCode through HdUtils.
 */
package net.torlevo.tech.com.entity;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import net.torlevo.tech.util.HdUtils;

@Entity
@Table(name="COM_MSG_REC")
public class ComMsgRec {
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "REC_ID")
	private String recId;
	/**
	 * updatable=false keeps JPA from writing this column on updates, so the send time stays as
	 * inserted; Jackson writes it as minute-precision text in GMT+8, dropping the seconds.
	 */
	@JsonFormat(timezone = "GMT+8", pattern="yyyy-MM-dd HH:mm")
	@Column(name = "SEND_TIM",updatable = false)
	private Timestamp sendTim;
	/**
	 * Same GMT+8 minute format as sendTim, but this column is included in updates.
	 */
	@JsonFormat(timezone = "GMT+8", pattern="yyyy-MM-dd HH:mm")
	@Column(name = "RED_TIM")
	private Timestamp redTim;
	@Column(name = "USER_ID")
	private String userId;

	@Column(name = "SEND_NAM")
	private String sendNam;

	@Column(name = "TITLE")
	private String title;
	@Column(name = "MSG_TYPE_CODE")
	private String msgTypeCode;
	@Column(name = "URL")
	private String url;
	@Column(name = "CONTENT")
	private String content;

	
	public String getSendNam() {
		return sendNam;
	}

	public void setSendNam(String sendNam) {
		this.sendNam = sendNam;
	}

	public String getRecId() {
		return recId;
	}

	public void setRecId(String recId) {
		this.recId = recId;
	}

	public Timestamp getSendTim() {
		return sendTim;
	}

	public void setSendTim(Timestamp sendTim) {
		this.sendTim = sendTim;
	}

	public Timestamp getRedTim() {
		return redTim;
	}

	public void setRedTim(Timestamp redTim) {
		this.redTim = redTim;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Derived display value: looks up msgTypeCode under code group "MSG_TYPE" via HdUtils; nothing
	 * is stored for it.
	 */
	public String getMsgTypeName(){
		return HdUtils.getSysCodeName("MSG_TYPE", this.msgTypeCode );
	}
	public ComMsgRec() {
	}

	public String getMsgTypeCode() {
		return msgTypeCode;
	}

	public void setMsgTypeCode(String msgTypeCode) {
		this.msgTypeCode = msgTypeCode;
	}

	public ComMsgRec(String recId, Timestamp sendTim, Timestamp redTim, String userId, String title, String msgTypeCode, String url, String content) {
		super();
		this.recId = recId;
		this.sendTim = sendTim;
		this.redTim = redTim;
		this.userId = userId;
		this.title = title;
		this.msgTypeCode = msgTypeCode;
		this.url = url;
		this.content = content;
	}
}
