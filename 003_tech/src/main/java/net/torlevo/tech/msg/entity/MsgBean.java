package net.torlevo.tech.msg.entity;

import java.io.Serializable;

/**
 * 推送给 WebSocket / RabbitMQ 的消息
 */
public class MsgBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 接收人用户id，多个以逗号分隔 */
	private String msgId;
	/** 消息接收记录id */
	private String msgRecId;
	private String title;
	private String url;
	private String content;
	/** 消息类别 */
	private String msgType;
	/** 消息类型代码，RabbitMQ 的路由键 */
	private String msgTypeCode;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsgRecId() {
		return msgRecId;
	}

	public void setMsgRecId(String msgRecId) {
		this.msgRecId = msgRecId;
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

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsgTypeCode() {
		return msgTypeCode;
	}

	public void setMsgTypeCode(String msgTypeCode) {
		this.msgTypeCode = msgTypeCode;
	}
}
