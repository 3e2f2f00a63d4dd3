/*
 * Spring WebSocket endpoint at /ws that keeps one WebSocketVueBean record per open connection in
 * the shared static webSocketSet. The handshake interceptor copies the token, the userDeviceId
 * parameter and the HTTP session id into the session attributes. Once a connection opens, the
 * handler reads those attributes back, optionally warns the same user's other connections, and
 * then adds the record. When a connection closes, records are removed by socket session id. The
 * interceptor must run first, because the handler depends on its attributes.
 */
package net.torlevo.tech.msg;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import net.torlevo.tech.msg.entity.MsgBean;
import net.torlevo.tech.util.HdTokenUtils;
import net.torlevo.tech.util.HdUtils;
import net.torlevo.tech.util.SystemConfig;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;
import org.springframework.web.socket.handler.TextWebSocketHandler;
import org.springframework.web.socket.server.HandshakeInterceptor;

public class WebSocketVueBean {

    /**
     * The set is copy-on-write, so loops over it see a snapshot and may remove entries while
     * connections open and close on other threads. The class does not override equals, so every
     * record is distinct, even for the same user.
     */
    public static CopyOnWriteArraySet<WebSocketVueBean> webSocketSet = new CopyOnWriteArraySet<WebSocketVueBean>();// 用来保存现有websocket


    private  String userId;// 用户名
    private WebSocketSession session;// 用户session
    private String httpSessionId;
    private String userSessionId;


    // 暴露WebSocket连接点接口
    @Configuration(proxyBeanMethods = false)
    @EnableWebSocket
    private static class Config implements WebSocketConfigurer {

        public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
            // A single handler instance serves every connection and holds no fields of its own.
            // The origin pattern "*" accepts connections from any origin.
            registry.addHandler(new MyHandler(), "/ws")
                    // 添加拦截器,将用户名保存到websocketSession中
                    .setAllowedOrigins("*").addInterceptors(new MyHandshakeInterceptor());

        }
    }

    // 定义WebSocket连接处理Handler
    private static class MyHandler extends TextWebSocketHandler {

        // 连接关闭时会触发
        @Override
        public void afterConnectionClosed(WebSocketSession session, CloseStatus status) throws Exception {
            for (WebSocketVueBean web : webSocketSet) {// for循环遍历webSocketSet
                // Records are matched by socket session id, so every record for the closed
                // connection is removed.
                if (web.getSession().getId().equals(session.getId())) {
                    webSocketSet.remove(web);
                }
            }
        }

        @Override
        public void afterConnectionEstablished(WebSocketSession session) throws Exception {

            // Concatenating with "" turns a missing attribute into the text "null" instead of
            // null, so the equals calls in doSingleUser receive non-null strings.
            String userId = session.getAttributes().get("userId")+"";
            String httpSessionId = session.getAttributes().get("httpSessionId")+"";
            // Only the exact value "true" turns the check on, and a missing property falls back to
            // "false".
            String isSingleUser = SystemConfig.getProperty("hd.idev.singleUser", "false");
            String whiteBill = SystemConfig.getProperty("hd.idev.singleUser.whiteBill", "");
            String userSessionId = session.getAttributes().get("userSessionId")+"";

            // This check runs before the new record is added, so the connection being opened is
            // not warned about itself.
            if("true".equals(isSingleUser)){//单用户配置是否开启
                doSingleUser(userId,httpSessionId,whiteBill);
            }

            WebSocketVueBean bean = new WebSocketVueBean();
            bean.setUserId(session.getAttributes().get("userId")+"");// 获取用户名
            bean.setHttpSessionId(session.getAttributes().get("httpSessionId")+"");// 获取HttpSessionId
            bean.setSession(session);// 将session保留
            bean.setUserSessionId(userSessionId);// 将userSessionId保留
            webSocketSet.add(bean);// 在线数加1
            super.afterConnectionEstablished(session);//用于处理完连接建立后的动作。

        }

        /**
         * 单用户登录控制
         */
        private void doSingleUser(String userId, String httpSessionId, String whiteBill) {

            //工号放在白名单里
            if(Arrays.asList(StringUtils.split(whiteBill,",")).contains(userId)){
                // The whitelist is comma-separated: with "a01,a02" and user a02, no warning is
                // sent. The empty default whitelists nobody.
                return;
            }

            doSingleUser(userId,httpSessionId);

        }

        /**
         * 挤掉工号
         */
        private void doSingleUser(String userId, String httpSessionId) {

            for (WebSocketVueBean bean : webSocketSet) {// for循环遍历webSocketSet
                if(bean.getUserId().equals(userId)){//同一个工号
                    // Connections of the same user from a different HTTP session get a JSON
                    // MsgBean of type "-2", while those sharing this HTTP session are left alone.
                    // The warned session is neither closed nor removed from the set here.
                    if(!httpSessionId.equals(bean.getHttpSessionId())){
                        MsgBean msgBean = new MsgBean();
                        msgBean.setMsgType("-2");
                        msgBean.setContent("该账号在其它地方登录,您已经退出系统!");
                        try {
                            bean.getSession().sendMessage(new TextMessage(HdUtils.toJson(msgBean)));//向用户提示信息

                        } catch (IOException e) {
                            // A failed send is only printed, and the loop moves on to the next
                            // record.
                            e.printStackTrace();
                        }
                    }
                }
            }

        }


        @Override
        protected void handleTextMessage(WebSocketSession session, TextMessage message) throws Exception {
            // Incoming text is only handed to the base class, and nothing here reads it.
            super.handleTextMessage(session, message);
        }
    }

    // 定义拦截器,实现HandshakeInterceptor接口
    private static class MyHandshakeInterceptor implements HandshakeInterceptor {
        @Override
        public boolean beforeHandshake(ServerHttpRequest request, ServerHttpResponse response, WebSocketHandler wsHandler, Map<String, Object> attributes) throws Exception {
            // The cast assumes a servlet-based request. The first element returned by
            // HdTokenUtils.getInfo for the token becomes the user id.
            String token = ((ServletServerHttpRequest)request).getServletRequest().getParameter("token");
            attributes.put("userId", HdTokenUtils.getInfo(token)[0]);
            String userDeviceId = ((ServletServerHttpRequest)request).getServletRequest().getParameter("userDeviceId");
            // userDeviceId needs at least three parts split on "_": for "a_b_c" the user session
            // id is "c". With fewer parts, the indexing throws before the handshake is accepted.
            String userSessionId = userDeviceId.split("_")[2];
            attributes.put("userSessionId", userSessionId);
            // getSession() creates an HTTP session if the request has none, so an id is always
            // available here.
            String httpSessionId = ((ServletServerHttpRequest)request).getServletRequest().getSession().getId();
            attributes.put("httpSessionId", httpSessionId);
            return true;// 返回true才会继续连接
        }

        @Override
        public void afterHandshake(ServerHttpRequest request, ServerHttpResponse response, WebSocketHandler wsHandler, Exception exception) {

        }
    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public WebSocketSession getSession() {
        return session;
    }

    public void setSession(WebSocketSession session) {
        this.session = session;
    }

    public String getHttpSessionId() {
        return httpSessionId;
    }

    public void setHttpSessionId(String httpSessionId) {
        this.httpSessionId = httpSessionId;
    }


    public String getUserSessionId() {
        return userSessionId;
    }

    public void setUserSessionId(String userSessionId) {
        this.userSessionId = userSessionId;
    }
}
