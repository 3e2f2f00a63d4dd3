/*
 * Builds the online-user list by walking the shared static set of WebSocket connections and
 * pairing each one with the AuthUser kept in its Shiro session and a login-history record looked
 * up by user id. Entries are not merged, so a user with two open connections appears twice.
 */
package net.torlevo.tech.websocket.service.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.torlevo.tech.msg.WebSocketVueBean;
import net.torlevo.tech.privilege.entity.AuthUser;
import net.torlevo.tech.privilege.entity.SysLoginHist;
import net.torlevo.tech.privilege.service.SysLoginHistService;
import net.torlevo.tech.websocket.bean.ComWebSocketUserBean;
import net.torlevo.tech.websocket.service.CusWebSocketService;

import org.apache.shiro.session.Session;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CusWebSocketServiceImpl implements CusWebSocketService{
	
	@Autowired
	private SysLoginHistService sysLoginHistService;
	
	@Autowired
	private DefaultWebSessionManager sessionManager;
	

	@Override
	public List<ComWebSocketUserBean> getOnlineUsers() {
		Iterator<WebSocketVueBean> it = 
				net.torlevo.tech.msg.WebSocketVueBean.webSocketSet.iterator();
		List<ComWebSocketUserBean> resultList = new ArrayList<ComWebSocketUserBean>();
		while (it.hasNext()) {
			WebSocketVueBean webSocketVueBean = it.next(); 
			
			String userSessionId = webSocketVueBean.getUserSessionId();
			//从会话中读取登录用户
			Session session = sessionManager.getSessionDAO().readSession(userSessionId);
			// The session is expected to hold the logged-in AuthUser under the attribute "user";
			// when that attribute is absent the row carries a null user.
			AuthUser authUser = (AuthUser) session.getAttribute("user");
			
			// The record is found by the connection's own user id, not by the AuthUser read from
			// the session above.
			SysLoginHist sysLoginHist = sysLoginHistService
					.findRecentLogin("1", webSocketVueBean.getUserId());
			resultList.add(new ComWebSocketUserBean(authUser, userSessionId, sysLoginHist));
		}
		return resultList;
	}
}
