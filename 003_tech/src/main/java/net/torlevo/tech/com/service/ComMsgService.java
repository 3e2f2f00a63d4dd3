/*
 * Contract for ComMsg messages and their ComMsgRec records: grid search, lookup, save and removal
 * of messages; grid searches over users, roles and organisations; sending by message id and code
 * with a MsgBean; marking one record or a list as read through the overloaded read; and listing
 * the users, roles and organisation tree nodes linked to a message id.
 */
package net.torlevo.tech.com.service;

import java.util.List;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.base.bean.HdTreeBean;
import net.torlevo.tech.com.entity.ComMsg;
import net.torlevo.tech.com.entity.ComMsgRec;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.msg.entity.MsgBean;
import net.torlevo.tech.privilege.entity.AuthRole;
import net.torlevo.tech.privilege.entity.AuthUser;
import net.torlevo.tech.springboot.core.HdGrid;

public interface ComMsgService {
	HdGrid find(HdQuery hdQuery);
	ComMsg findone(String msgId);
	HdMessageCode saveone(ComMsg comMsg);
	void removeAll(List<ComMsg> comMsgLs);
	void remove(String msgId);
	HdGrid findUser(HdQuery hdQuery);
	HdGrid roleFind(HdQuery hdQuery);
	HdGrid orgnFind(HdQuery hdQuery);
	HdMessageCode sendMsg(String msgId, String msgCode, MsgBean msgBean);
	HdMessageCode read(List<ComMsgRec> comMsgRecs);
	HdGrid findRec(HdQuery hdQuery);
	HdMessageCode read(ComMsgRec comMsgRec);
	ComMsgRec findoneRec(String recId);
	List<HdTreeBean> findOrgnByMsgId(String msgId);
	HdGrid findRole(HdQuery hdQuery);
	List<AuthUser> findUserByMsgId(String msgId);
	List<AuthRole> findRoleByMsgId(String msgId);
}
