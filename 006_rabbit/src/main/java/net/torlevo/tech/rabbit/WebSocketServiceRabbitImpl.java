package net.torlevo.tech.rabbit;

import net.torlevo.tech.msg.entity.MsgBean;
import net.torlevo.tech.msg.service.WebSocketService;
import net.torlevo.tech.util.JsonUtils;

import org.apache.commons.lang3.StringUtils;
import org.springframework.amqp.AmqpException;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessagePostProcessor;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component(value = "WebSocketServiceRabbitImpl")
public class WebSocketServiceRabbitImpl implements WebSocketService {

    @Autowired
    private RabbitTemplate rabbitTemplate;
    /**
     * 发送消息到多个或者一个人
     *
     * @param msgBean 消息，msgId为逗号分隔的用户id
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void sendMessage(MsgBean msgBean) {
        // A null or blank msgId means there are no recipients, so nothing is sent.
        if(StringUtils.isBlank(msgBean.getMsgId())){
            return;
        }
        // StringUtils.split drops empty tokens, so "u1,,u2" yields ["u1","u2"]. Surrounding spaces
        // are kept.
        String[] userArr = StringUtils.split(msgBean.getMsgId(), ",");
        for(String userId : userArr){
            // The same bean is mutated and reused for each user. After the loop, its msgId holds
            // only the last user id.
            msgBean.setMsgId(userId);
            sendMessageNoSave(msgBean);
        }
    }

    //发送消息，不保存DB
    public void sendMessageNoSave(MsgBean msgBean) {
        // 发送消息
        rabbitTemplate.convertAndSend(RabbitKey.Exchange.IDEV_MSG, msgBean.getMsgTypeCode(), JsonUtils.toJson(msgBean), new MessagePostProcessor() {
            // The routing key is msgTypeCode. Receivers bind with "#", so every type code reaches
            // every queue.
            @Override
            public Message postProcessMessage(Message message) throws AmqpException {
                message.getMessageProperties().getHeaders().put("expiration", "10000");//10秒过期
                return message;
            }
        });
    }

    //发送消息，这是远程发送时用到的
    public void sendMessageRemote(MsgBean msgBean) {
        sendMessageNoSave(msgBean);
    }
}
