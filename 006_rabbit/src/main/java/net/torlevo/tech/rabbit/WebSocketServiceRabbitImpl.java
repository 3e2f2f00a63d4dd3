/*
 * Publishes message beans as JSON to the IDEV_MSG topic exchange, routed by message type code,
 * with a ten-second expiry. The listener binds with "#", so it receives every publish and pushes
 * it to sessions whose user id equals msgId. sendMessage runs in its own new transaction and turns
 * a comma-separated recipient list into one saved receipt row and one publish per recipient. The
 * other two methods only publish.
 */
package net.torlevo.tech.rabbit;

import net.torlevo.tech.com.entity.ComMsgRec;
import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.msg.entity.MsgBean;
import net.torlevo.tech.msg.service.WebSocketService;
import net.torlevo.tech.privilege.entity.AuthUser;
import net.torlevo.tech.util.HdUtils;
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

@Component(value = "webSocketServiceImpl")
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
        // A null or blank recipient list saves nothing and publishes nothing.
        if(StringUtils.isBlank(msgBean.getMsgId())){
            return;
        }
        // Commons Lang split drops empty tokens, so "u1,,u2" yields two recipients.
        String[] userArr = StringUtils.split(msgBean.getMsgId(), ",");
        // Read before the loop, because each pass overwrites msgRecId on the same bean.
        String msgRecId = msgBean.getMsgRecId();
        AuthUser curUser = HdUtils.getCurUser();
        for(String userId : userArr){
            // The caller's bean is rewritten for each recipient, so each publish carries a single
            // user id. After the loop the bean holds the last recipient's values.
            msgBean.setMsgId(userId);
            // 保存接收记录：一个接收人一条，记录id用msgRecId（多个接收人时各用新id），随消息推送给前端
            msgBean.setMsgRecId(HdUtils.strNotNull(msgRecId) && userArr.length == 1 ? msgRecId : HdUtils.genUuid());
            ComMsgRec rec = new ComMsgRec(msgBean.getMsgRecId(), HdUtils.getDateTime(), null, userId, msgBean.getTitle(), msgBean.getMsgTypeCode(), msgBean.getUrl(), msgBean.getContent());
            // With no current user, the sender name stays null.
            rec.setSendNam(curUser == null ? null : curUser.getName());
            JpaUtils.save(rec);
            sendMessageNoSave(msgBean);
        }
    }

    //发送消息，不保存DB
    public void sendMessageNoSave(MsgBean msgBean) {
        // 发送消息
        rabbitTemplate.convertAndSend(RabbitKey.Exchange.IDEV_MSG, msgBean.getMsgTypeCode(), JsonUtils.toJson(msgBean), new MessagePostProcessor() {
            @Override
            public Message postProcessMessage(Message message) throws AmqpException {
                // Per-message TTL in milliseconds, given as a string as AMQP requires.
                message.getMessageProperties().setExpiration("10000");//10秒过期
                return message;
            }
        });
    }

    //发送消息，这是远程发送时用到的
    public void sendMessageRemote(MsgBean msgBean) {
        // Same as sendMessageNoSave: publishes without writing a receipt row.
        sendMessageNoSave(msgBean);
    }
}
