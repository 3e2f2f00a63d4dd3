/*
 * JPA entity for COM_MSG_TO that links a message, by its msgId string, to one recipient id under
 * its own toId key. There is no mapped relation to ComMsg, so nothing here cascades or checks that
 * the message exists.
 */
package net.torlevo.tech.com.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 消息的接收对象：一行一个用户、角色或机构id（随ComMsg的发送方式）
 */
@Entity
@Table(name = "COM_MSG_TO")
public class ComMsgTo {

	@Id
	@Column(name = "TO_ID")
	private String toId;
	@Column(name = "MSG_ID")
	private String msgId;
	@Column(name = "SEND_ID")
	private String sendId;

	public ComMsgTo() {
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getSendId() {
		return sendId;
	}

	public void setSendId(String sendId) {
		this.sendId = sendId;
	}
}
