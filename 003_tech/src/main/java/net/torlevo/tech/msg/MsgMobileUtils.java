/*
 * Sends a MsgBean through the JPushService bean, which is looked up from the Spring context by the
 * name JPushServiceImpl on every call.
 */
package net.torlevo.tech.msg;

import net.torlevo.tech.msg.entity.MsgBean;
import net.torlevo.tech.msg.service.JPushService;
import net.torlevo.tech.util.SpringUtils;

public class MsgMobileUtils {


    public static void sendMsg(MsgBean msgBean){
        JPushService jPushService = null;
        jPushService = (JPushService)SpringUtils.getBean("JPushServiceImpl");
        jPushService.sendMessage(msgBean);
    }
}
