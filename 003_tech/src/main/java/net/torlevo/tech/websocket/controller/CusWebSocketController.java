/*
 * Serves two endpoints over the shared static set of WebSocket connections: one returns the online
 * users as grid rows, the other pushes a forced-logout notice as JSON text to each connection
 * whose user session id matches the request. A third public method, not mapped to a URL, writes a
 * login-history row for a user looked up by id.
 */
package net.torlevo.tech.websocket.controller;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.msg.WebSocketVueBean;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.msg.entity.MsgBean;
import net.torlevo.tech.privilege.entity.AuthUser;
import net.torlevo.tech.privilege.entity.SysLoginHist;
import net.torlevo.tech.privilege.service.AuthUserService;
import net.torlevo.tech.springboot.core.HdGrid;
import net.torlevo.tech.util.HdUtils;
import net.torlevo.tech.websocket.bean.ComWebSocketUserBean;
import net.torlevo.tech.websocket.service.CusWebSocketService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.socket.TextMessage;

/**
 * 当前在线用户查询类
 *
 */
@RestController
@RequestMapping("webresources/login/websocket/CusWebSocket")
public class CusWebSocketController {
	
	@Autowired
	private CusWebSocketService cusWebSocketService;
	@Autowired
	private AuthUserService authUserService;

	/**
	 * 查询在线用户列表
	 * @return HdGrid
	 */
    @RequestMapping(value = "/getOnlineUsers", method=RequestMethod.POST)
	public HdGrid find() {
    	// The rows come straight from the service, one per connection, so an empty connection set
    	// yields an empty grid.
    	List<ComWebSocketUserBean> list = cusWebSocketService.getOnlineUsers();
	    HdGrid hdGrid = new HdGrid();
	    hdGrid.setRows(list);
	    return hdGrid;
	}
    
	/**
	 * 强制下线
	 * @param userSessionId
	 * @return HdMessageCode
	 */
    @RequestMapping(value="/offlineUser", method=RequestMethod.POST)
	public HdMessageCode offlineUser(String userSessionId){
    	Iterator<WebSocketVueBean> it = net.torlevo.tech.msg.WebSocketVueBean.webSocketSet.iterator();
 		while (it.hasNext()) {
 			//从Set集合获取对应userSessionId的session，发送下线通知
 			net.torlevo.tech.msg.WebSocketVueBean webSocketVueBean = it.next(); 			
 			// Every matching connection is notified and the loop never stops early, so several
 			// connections sharing one session id each get the notice.
 			if(webSocketVueBean.getUserSessionId().equals(userSessionId)){
 				MsgBean msgBean = new MsgBean();
    	    	msgBean.setMsgType("-2");
    	    	msgBean.setContent("您已被强制下线，5秒后回到登录页");
    			try {
    				//向页面发送下线通知
    				webSocketVueBean.getSession().sendMessage(new TextMessage(HdUtils.toJson(msgBean)));
				} catch (IOException e) {
					e.printStackTrace();
				}
 			}
 		}
    	// This reply is built whether or not any connection matched, so the caller cannot tell
    	// from it if anyone was reached.
    	HdMessageCode msg = HdUtils.genMsg();
    	msg.setMessage("您已被强制下线，5秒后回到登录页");
	    return msg;
	}
    
    /**
     * 记录被踢下线的操作日志
     * @param userSessionId
     * @param userId 
     * @return void
     */
	public void logoutUser(String userSessionId, String userId){
    	
    	AuthUser user = authUserService.find(userId);
        SysLoginHist sysLoginHist = new SysLoginHist();
		sysLoginHist.setId(HdUtils.genUuid());
		sysLoginHist.setUserId(user.getUserId());
		sysLoginHist.setUserNam(user.getName());
		sysLoginHist.setLoginTim(HdUtils.getDateTime());
		//T平板,M移动,P电脑
		sysLoginHist.setTerminal("P");
		// The client's address and browser are not known here, so fixed placeholders are stored
		// instead.
		sysLoginHist.setIp("?");
		sysLoginHist.setBrowser("?");
		sysLoginHist.setInoutId("0");
		sysLoginHist.setSuccessId("1");
		sysLoginHist.setRecNam("System");
		sysLoginHist.setUpdNam("System");
		JpaUtils.save(sysLoginHist);	//保存登录历史信息
	}
}
