package net.torlevo.tech.msg.service;

import net.torlevo.tech.msg.entity.MsgBean;

public interface RabbitService {

	void send(MsgBean bean);
}
