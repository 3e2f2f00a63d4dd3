/*
 * JPA entity for COM_MSG that stores a message's code, title, link, content, type code and
 * delivery-way code, and it extends AuditEntityBean. Recipients are not mapped as a relation; they
 * only come in through the transient sendIds string.
 */
package net.torlevo.tech.com.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import net.torlevo.tech.base.bean.AuditEntityBean;

/**
 * 消息配置：标题、内容、链接、消息类型，以及发送方式（BY_USER按用户、BY_ROLE按角色、BY_ORGN按机构）。
 * 接收对象保存在ComMsgTo中。
 */
@Entity
@Table(name = "COM_MSG")
public class ComMsg extends AuditEntityBean {

	private static final long serialVersionUID = 1L;
	@Id
	@Column(name = "MSG_ID")
	private String msgId;
	@Column(name = "MSG_CODE")
	private String msgCode;
	@Column(name = "TITLE")
	private String title;
	@Column(name = "URL")
	private String url;
	@Column(name = "CONTENT")
	private String content;
	@Column(name = "MSG_TYPE_CODE")
	private String msgTypeCode;
	/**
	 * Decides how the ids in sendIds are to be read. The entity itself does not check that the two
	 * agree.
	 */
	@Column(name = "MSG_WAY_CODE")
	private String msgWayCode;
	/**
	 * 接收对象id，逗号分隔（用户、角色或机构id，随发送方式），只在保存时提交
	 */
	@Transient
	private String sendIds;

	public ComMsg() {
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsgCode() {
		return msgCode;
	}

	public void setMsgCode(String msgCode) {
		this.msgCode = msgCode;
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

	public String getMsgTypeCode() {
		return msgTypeCode;
	}

	public void setMsgTypeCode(String msgTypeCode) {
		this.msgTypeCode = msgTypeCode;
	}

	public String getMsgWayCode() {
		return msgWayCode;
	}

	public void setMsgWayCode(String msgWayCode) {
		this.msgWayCode = msgWayCode;
	}

	public String getSendIds() {
		return sendIds;
	}

	public void setSendIds(String sendIds) {
		this.sendIds = sendIds;
	}
}
