/*
 * Carries one online user's account, the session id of their WebSocket connection and a
 * login-history record, so the online-user grid gets all three per row.
 */
package net.torlevo.tech.websocket.bean;

import net.torlevo.tech.privilege.entity.AuthUser;
import net.torlevo.tech.privilege.entity.SysLoginHist;

public class ComWebSocketUserBean {
	private AuthUser authUser;          //在线用户信息
	private String userSessionId;       //当前登录用户会话Id
	private SysLoginHist sysLoginHist;   //用户登录历史信息
	
	public ComWebSocketUserBean() {
		super();
	}

	/**
	 * CusWebSocketServiceImpl fills all three fields through this constructor, once per open
	 * connection; no argument is checked, so any may be null.
	 */
	public ComWebSocketUserBean(AuthUser authUser, String userSessionId,
			SysLoginHist sysLoginHist) {
		super();
		this.authUser = authUser;
		this.userSessionId = userSessionId;
		this.sysLoginHist = sysLoginHist;
	}

	public AuthUser getAuthUser() {
		return authUser;
	}

	public void setAuthUser(AuthUser authUser) {
		this.authUser = authUser;
	}

	public String getUserSessionId() {
		return userSessionId;
	}

	public void setUserSessionId(String userSessionId) {
		this.userSessionId = userSessionId;
	}

	public SysLoginHist getSysLoginHist() {
		return sysLoginHist;
	}

	public void setSysLoginHist(SysLoginHist sysLoginHist) {
		this.sysLoginHist = sysLoginHist;
	}
}
