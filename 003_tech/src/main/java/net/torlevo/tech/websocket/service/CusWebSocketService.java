/*
 * Declares the single lookup that lists users with open WebSocket connections.
 */
package net.torlevo.tech.websocket.service;

import java.util.List;

import net.torlevo.tech.websocket.bean.ComWebSocketUserBean;

public interface CusWebSocketService {

	/**
	 * 查找登录用户信息
	 * @return  在线用户信息列表
	 */
	public List<ComWebSocketUserBean> getOnlineUsers();
	
}
