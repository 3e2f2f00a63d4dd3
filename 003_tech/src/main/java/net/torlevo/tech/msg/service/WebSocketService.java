package net.torlevo.tech.msg.service;

import net.torlevo.tech.msg.entity.MsgBean;

/**
 * 消息推送（实现：006 WebSocketServiceRabbitImpl，经RabbitMQ推送到WebSocket）
 */
public interface WebSocketService {

	/**
	 * 发送消息并保存接收记录，msgId为逗号分隔的用户id
	 */
	void sendMessage(MsgBean msgBean);

	/**
	 * 发送消息，不保存DB
	 */
	void sendMessageNoSave(MsgBean msgBean);
}
