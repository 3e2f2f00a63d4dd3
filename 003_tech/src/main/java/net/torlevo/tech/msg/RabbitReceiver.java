/*
 * Turns a JSON text message into a MsgBean with Jackson and pushes it out through the injected
 * WebSocketService, using a fresh ObjectMapper per call.
 */
package net.torlevo.tech.msg;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import net.torlevo.tech.msg.entity.MsgBean;
import net.torlevo.tech.msg.service.WebSocketService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RabbitReceiver {

    @Autowired
    private WebSocketService webSocketService;

    public void receive(String msg) {

        ObjectMapper mapper = new ObjectMapper();
        MsgBean msgBean = null;
        try {
            // The text is read as UTF-8 bytes. If parsing fails, the stack trace is printed and
            // the message is dropped without being sent.
            msgBean = mapper.readValue(msg.getBytes("utf-8"), MsgBean.class);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        webSocketService.sendMessage(msgBean);

    }
}
