/*
 * Static entry points that fetch a messaging bean from the Spring context by name on each call and
 * forward the MsgBean to it. Direct sends, with or without saving, go to the websocket service.
 * Sends keyed by a message code go to the common message service, which is passed null as its
 * first argument.
 */
package net.torlevo.tech.msg;

import java.util.List;

import net.torlevo.tech.com.service.ComMsgService;
import net.torlevo.tech.msg.entity.MsgBean;
import net.torlevo.tech.msg.service.WebSocketService;
import net.torlevo.tech.util.SpringUtils;

public class MsgUtils {


    public static void sendMsg(MsgBean msgBean){
        WebSocketService webSocketService = null;
            webSocketService = (WebSocketService)SpringUtils.getBean("webSocketServiceImpl");

        webSocketService.sendMessage(msgBean);
    }

    public static void sendMsg(String msgCode, MsgBean msgBean){
        ComMsgService comMsgService = null;
        comMsgService = (ComMsgService)SpringUtils.getBean("comMsgServiceImpl");
        comMsgService.sendMsg(null, msgCode, msgBean);
    }

    @Deprecated
    public static void sendMsg(List<MsgBean> msgBeanLs){
        // Each bean goes through the single-message overload, so the bean lookup repeats for every
        // message.
        for(MsgBean bean:msgBeanLs){
            sendMsg(bean);
        }
    }

    public static void sendMsgNoSave(MsgBean msgBean){

        WebSocketService webSocketService = null;
        webSocketService = (WebSocketService)SpringUtils.getBean("webSocketServiceImpl");

        webSocketService.sendMessageNoSave(msgBean);
    }

}
