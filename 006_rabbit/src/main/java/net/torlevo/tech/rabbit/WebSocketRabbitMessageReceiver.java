package net.torlevo.tech.rabbit;

import cn.hutool.core.util.IdUtil;

import java.io.UnsupportedEncodingException;

import net.torlevo.tech.msg.WebSocketVueBean;
import net.torlevo.tech.msg.entity.MsgBean;
import net.torlevo.tech.util.HdUtils;
import net.torlevo.tech.util.JsonUtils;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.ExchangeTypes;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.annotation.Argument;
import org.springframework.amqp.rabbit.annotation.Exchange;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.QueueBinding;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.stereotype.Component;
import org.springframework.web.socket.TextMessage;

/**
 * 消息消费handle
 */
@Component
public class WebSocketRabbitMessageReceiver {

    private static final Logger log  = LoggerFactory.getLogger(WebSocketRabbitMessageReceiver.class);

    /**
     * Each instance declares its own auto-deleted queue bound with "#", so every running
     * application receives every message published to the exchange.
     */
    @RabbitListener(bindings = @QueueBinding(
            value = @Queue(value = "#{T(net.torlevo.tech.rabbit.WebSocketRabbitMessageReceiver).queueName()}", autoDelete = "true"
                    , arguments = {
                    // 消息最长存活时间(单位：毫秒)，10秒未消费，移除消息
                    @Argument(name = "x-message-ttl", value = "10000", type = "java.lang.Long"),
                    // 消息队列最大存活时间(单位：毫秒)，60秒无消费，删除队列
                    @Argument(name = "x-expires", value = "60000", type = "java.lang.Long")} //end arguments
            ) //end value
            , exchange = @Exchange(value = RabbitKey.Exchange.IDEV_MSG, type = ExchangeTypes.TOPIC), key = RabbitKey.RouteKey.ALL)
    )
    public void handle(Message message) {
        try {
            // UTF-8 is always supported by Java, so the catch below exists only because this
            // constructor declares the checked exception.
            String msg = new String(message.getBody(), "UTF-8");
            log.info("收到IDEV消息：" + msg);
            //1、接收到IDEV推送消息，转发到web端
            MsgBean msgBean = JsonUtils.parse(msg, MsgBean.class);
            //推送至对应用户的websocket会话
            for (WebSocketVueBean bean : WebSocketVueBean.webSocketSet) {
                // msgId holds a single user id here, because the sender splits comma-separated ids
                // and publishes one message per user. Every open session of that user gets a copy.
                if(bean.getUserId().equals(msgBean.getMsgId())){
                    try {
                        // A failed send to one session is logged, and the loop goes on with the
                        // remaining sessions.
                        bean.getSession().sendMessage(new TextMessage(HdUtils.toJson(msgBean)));
                    } catch (Exception e) {
                        log.error(ExceptionUtils.getStackTrace(e));
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            //未支持

            log.error(ExceptionUtils.getStackTrace(e));
        }
    }

    // One queue per running instance (JVM), as webSocketSet is static: Spring contexts sharing a
    // JVM (as in tests) consume from the same queue, so each message is pushed once.
    private static final String QUEUE_NAME = RabbitKey.Queue.IDEV_MSG_QUEUE + "_" + IdUtil.fastUUID();

    //队列名
    // static: a SpEL reference to this bean while it is being created is a circular reference (refused since Boot 2.6)
    public static String queueName(){
        // The random UUID suffix gives every application instance its own queue. With a shared
        // name, instances would compete for messages instead of each receiving all of them.
        String queueName = QUEUE_NAME;//加入UUID  区分每一个应用
        log.info(RabbitKey.Queue.IDEV_MSG_QUEUE + ": " + queueName);
        return queueName;
    }
}
