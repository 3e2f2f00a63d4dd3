/*
 * Spring component that provides an implementation of RabbitService, whose send method accepts a
 * MsgBean.
 */
package net.torlevo.tech.msg;

import net.torlevo.tech.msg.entity.MsgBean;
import net.torlevo.tech.msg.service.RabbitService;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class RabbitServiceImpl implements RabbitService {
    private static Logger LOG = Logger.getLogger(RabbitServiceImpl.class);

    @Override
    public void send(MsgBean bean) {

    }
}
