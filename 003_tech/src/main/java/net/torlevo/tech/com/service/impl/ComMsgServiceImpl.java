/*
 * Manages message templates (ComMsg), their recipient rows (ComMsgTo) and each user's received
 * records (ComMsgRec). saveone stores a template and rebuilds its ComMsgTo rows from the
 * comma-separated sendIds. sendMsg later reads those rows and, by the template's msgWayCode,
 * treats them as user, role or organisation ids, building one MsgBean per target and handing it to
 * MsgUtils. The read methods stamp redTim on records owned by the current user, and findRec
 * filters that user's records. The lookup methods feed role, user and organisation pickers, with
 * stored selections pre-checked in the organisation tree.
 */
package net.torlevo.tech.com.service.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.base.bean.HdRunTimeException;
import net.torlevo.tech.base.bean.HdTreeBean;
import net.torlevo.tech.com.entity.ComMsg;
import net.torlevo.tech.com.entity.ComMsgRec;
import net.torlevo.tech.com.entity.ComMsgTo;
import net.torlevo.tech.com.service.ComMsgService;
import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.msg.MsgUtils;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.msg.entity.MsgBean;
import net.torlevo.tech.privilege.entity.AuthRole;
import net.torlevo.tech.privilege.entity.AuthUser;
import net.torlevo.tech.privilege.service.AuthOrgnService;
import net.torlevo.tech.privilege.service.AuthUserService;
import net.torlevo.tech.springboot.core.HdGrid;
import net.torlevo.tech.util.HdUtils;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class ComMsgServiceImpl implements ComMsgService {
	@Autowired
	private AuthUserService authUserService;
	@Autowired
	private AuthOrgnService authOrgnService;

	@Override
	public HdGrid find(HdQuery hdQuery) {
		// No conditions are appended to the 1=1 base, so any filtering or paging comes only from
		// how JpaUtils.findAll applies hdQuery.
		String jpql = "select a from ComMsg a where 1=1 ";
		QueryParamLs paramLs = new QueryParamLs();

		return JpaUtils.findAll(jpql, paramLs, hdQuery);
	}

	@Override
	public HdGrid findUser(HdQuery hdQuery) {
		return authUserService.findcode(hdQuery);
	}

	@Override
	public HdGrid findRole(HdQuery hdQuery) {

		// The left join keeps roles whose orgnId has no matching AuthOrgn; those rows drop out
		// only once the recCode condition below is added, because o.recCode is then null.
		String jpql = "select a from AuthRole a left join AuthOrgn o on a.orgnId = o.orgnId where 1=1";
		QueryParamLs paramLs = new QueryParamLs();
		String name = hdQuery.getStr("name");
		if (HdUtils.strNotNull(name)) {
			paramLs.addParam("name", "%" + name + "%");
			jpql += " and a.name like :name";
		}
		String orgnId = hdQuery.getStr("orgnId");
		if (HdUtils.strNotNull(orgnId)) {
			// Matches when the organisation's recCode contains the id between pipe characters:
			// orgnId "A" becomes "%|A|%", which matches "|R|A|B|" but not "|R|AB|".
			jpql += " and o.recCode like :orgnId";
			paramLs.addParam("orgnId", "%|" + orgnId + "|%");
		}
		String excIds = hdQuery.getStr("excIds");
		List<String> excIdLs = HdUtils.paraseStrs(excIds);
		// Ids listed in excIds are left out of the result; with none, the not-in clause is skipped
		// and no empty list is bound.
		if (excIdLs.size() > 0) {
			jpql += " and a.roleId not in :excIdLs";
			paramLs.addParam("excIdLs", excIdLs);
		}
		return JpaUtils.findAll(jpql, paramLs, hdQuery);
	}

	@Override
	public ComMsg findone(String msgId) {
		return JpaUtils.findById(ComMsg.class, msgId);
	}

	@Override
	public ComMsgRec findoneRec(String recId) {
		return JpaUtils.findById(ComMsgRec.class, recId);
	}

	/**
	 * Returns every recipient row of one message; the send methods read each sendId as a user,
	 * role or organisation id depending on the message's msgWayCode.
	 */
	private List<ComMsgTo> findMsgTo(String msgId) {
		QueryParamLs paramLs = new QueryParamLs();
		paramLs.addParam("msgId", msgId);
		return JpaUtils.findAll("select a from ComMsgTo a where a.msgId = :msgId", paramLs);
	}

	@Override
	public HdGrid findRec(HdQuery hdQuery) {
		// Always limited to the current user's records; the optional filters below only narrow
		// that set.
		String jpql = "select a from ComMsgRec a where a.userId = :userId";
		QueryParamLs paramLs = new QueryParamLs();
		paramLs.addParam("userId", HdUtils.getCurUserId());
		// readFlg "1" keeps read records (redTim set) and "0" keeps unread ones; any other
		// non-empty value adds no condition.
		if (HdUtils.strNotNull(hdQuery.getStr("readFlg"))) {
			if ("1".equals(hdQuery.getStr("readFlg"))) {
				jpql += " and a.redTim is not null ";
			} else if ("0".equals(hdQuery.getStr("readFlg"))) {
				jpql += " and a.redTim is null ";
			}
		}
		if (HdUtils.strNotNull(hdQuery.getStr("anyQuery"))) {
			jpql += " and a.content like :content ";
			paramLs.addParam("content", "%" + hdQuery.getStr("anyQuery") + "%");
		}
		if (HdUtils.strNotNull(hdQuery.getStr("msgType"))) {
			jpql += " and a.msgTypeCode = :msgType ";
			paramLs.addParam("msgType", hdQuery.getStr("msgType"));
		}
		// recTime is applied only when it has exactly two entries, both parsed as date-times and
		// used as an inclusive range on sendTim; a list of one or three entries is ignored.
		List<String> timeList = (List<String>) hdQuery.getQuery().get("recTime");
		if (timeList != null && timeList.size() == 2) {
			jpql += " and ( a.sendTim >=:recTimeBegin and a.sendTim<=:recTimeEnd ) ";
			paramLs.addParam("recTimeBegin", HdUtils.strToDateTime(timeList.get(0)));
			paramLs.addParam("recTimeEnd", HdUtils.strToDateTime(timeList.get(1)));
		}
		return JpaUtils.findAll(jpql, paramLs, hdQuery);
	}

	@Override
	@Transactional
	public void removeAll(List<ComMsg> commsgLs) {
		// Each message goes through remove, so its recipient rows are deleted before the message
		// itself, all in one transaction.
		for (ComMsg msg : commsgLs) {
			remove(msg.getMsgId());
		}
	}

	@Override
	@Transactional
	public void remove(String msgId) {
		// Recipient rows are removed first so that no ComMsgTo is left pointing at a deleted
		// message.
		List<ComMsgTo> comMsgTos = findMsgTo(msgId);
		for (ComMsgTo comMsgTo : comMsgTos) {
			JpaUtils.remove(ComMsgTo.class, comMsgTo.getToId());
		}
		JpaUtils.remove(ComMsg.class, msgId);
	}

	@Override
	@Transactional
	public HdMessageCode saveone(ComMsg commsg) {
		// A blank msgId marks a new message, which gets a fresh UUID and is inserted; otherwise
		// the stored row is updated.
		if (HdUtils.strIsNull(commsg.getMsgId())) {
			commsg.setMsgId(HdUtils.genUuid());
			JpaUtils.save(commsg);
		} else {
			JpaUtils.update(commsg);
		}
		// The recipient list is replaced, not merged: every existing ComMsgTo row is deleted, then
		// one new row is inserted per id in sendIds, each with its own UUID.
		List<ComMsgTo> comMsgTos = findMsgTo(commsg.getMsgId());
		for (ComMsgTo comMsgTo : comMsgTos) {
			JpaUtils.remove(ComMsgTo.class, comMsgTo.getToId());
		}
		// StringUtils.split skips empty tokens: "u1,,u2" yields two recipients; no sendIds, none.
		for (String id : StringUtils.split(StringUtils.defaultString(commsg.getSendIds()), ",")) {
			ComMsgTo comMsgTo = new ComMsgTo();
			comMsgTo.setToId(HdUtils.genUuid());
			comMsgTo.setMsgId(commsg.getMsgId());
			comMsgTo.setSendId(id);
			JpaUtils.save(comMsgTo);
		}
		return HdUtils.genMsg();
	}

	/**
	 * Runs in its own new transaction (REQUIRES_NEW) and suspends any caller transaction. With a
	 * blank msgId the template is found by msgCode, and only a blank title, url or content in the
	 * caller's msgBean is filled from it. With a msgId the caller's msgBean is ignored and a new
	 * one is built wholly from the stored message. Either way msgType becomes "1" and msgWayCode
	 * picks the send method; any other way throws HdRunTimeException.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public HdMessageCode sendMsg(String msgId, String msgCode, MsgBean msgBean) {
		String msgWayCode = "";
		if (HdUtils.strIsNull(msgId)) {
			QueryParamLs params = new QueryParamLs();
			params.addParam("msgCode", msgCode);
			List<ComMsg> msgLs = JpaUtils.findAll("select a from ComMsg a where a.msgCode = :msgCode", params);
			// Takes the first message with this code; if none exists, get(0) throws
			// IndexOutOfBoundsException.
			ComMsg msg = msgLs.get(0);
			msgId = msg.getMsgId();
			if (HdUtils.strIsNull(msgBean.getTitle())) {
				msgBean.setTitle(msg.getTitle());
			}
			if (HdUtils.strIsNull(msgBean.getUrl())) {
				msgBean.setUrl(msg.getUrl());
			}
			if (HdUtils.strIsNull(msgBean.getContent())) {
				msgBean.setContent(msg.getContent());
			}
			msgBean.setMsgTypeCode(msg.getMsgTypeCode());
			msgBean.setMsgType("1");
			msgWayCode = msg.getMsgWayCode();
		} else {
			msgBean = new MsgBean();
			ComMsg msg = findone(msgId);
			msgBean.setTitle(msg.getTitle());
			msgBean.setUrl(msg.getUrl());
			msgBean.setContent(msg.getContent());
			msgBean.setMsgTypeCode(msg.getMsgTypeCode());
			msgBean.setMsgType("1");
			msgWayCode = msg.getMsgWayCode();
		}
		if (StringUtils.equals(msgWayCode, "BY_USER")) {
			sendByUser(msgBean, msgId);
		} else if (StringUtils.equals(msgWayCode, "BY_ROLE")) {
			sendByRole(msgBean, msgId);
		} else if (StringUtils.equals(msgWayCode, "BY_ORGN")) {
			sendByOrgn(msgBean, msgId);
		} else {
			throw new HdRunTimeException("消息发送方式错误");
		}
		return HdUtils.genMsg();
	}

	/**
	 * Targets every user whose orgnId is one of the message's sendIds. For each user the shared
	 * msgBean gets that user's id in msgId and a fresh msgRecId. Its properties are then copied
	 * into a new bean, so each MsgUtils.sendMsg call receives its own object.
	 */
	private void sendByOrgn(MsgBean msgBean, String msgId) {
		QueryParamLs params = new QueryParamLs();
		params.addParam("msgId", msgId);
		List<AuthUser> user = JpaUtils.findAll("select a from AuthUser a where a.orgnId in (select a.sendId from ComMsgTo a where a.msgId = :msgId)", params);
		for (AuthUser to : user) {
			MsgBean bean = new MsgBean();
			msgBean.setMsgId(to.getUserId());
			msgBean.setMsgRecId(HdUtils.genUuid());
			BeanUtils.copyProperties(msgBean, bean);
			MsgUtils.sendMsg(bean);
		}
	}

	/**
	 * Targets users holding any role listed in the message's sendIds; distinct stops a user with
	 * two such roles from getting two sends. Beans are built per user as in sendByOrgn.
	 */
	private void sendByRole(MsgBean msgBean, String msgId) {
		QueryParamLs params = new QueryParamLs();
		params.addParam("msgId", msgId);
		List<AuthUser> user = JpaUtils.findAll("select distinct a from AuthUser a left join AuthUserRole b on a.userId = b.authUserRolePK.userId where b.authUserRolePK.roleId in (select a.sendId from ComMsgTo a where a.msgId = :msgId)", params);
		for (AuthUser to : user) {
			MsgBean bean = new MsgBean();
			msgBean.setMsgId(to.getUserId());
			msgBean.setMsgRecId(HdUtils.genUuid());
			BeanUtils.copyProperties(msgBean, bean);
			MsgUtils.sendMsg(bean);
		}
	}

	/**
	 * Each sendId is used directly as the recipient id, with no lookup in AuthUser.
	 */
	private void sendByUser(MsgBean msgBean, String msgId) {
		List<ComMsgTo> comMsgTos = findMsgTo(msgId);
		for (ComMsgTo to : comMsgTos) {
			MsgBean bean = new MsgBean();
			msgBean.setMsgId(to.getSendId());
			msgBean.setMsgRecId(HdUtils.genUuid());
			BeanUtils.copyProperties(msgBean, bean);
			MsgUtils.sendMsg(bean);
		}
	}

	@Override
	public HdMessageCode read(ComMsgRec commsgrec) {
		// Only the recId of the argument is used; the record is reloaded so that redTim is set on
		// the stored row.
		commsgrec = JpaUtils.findById(ComMsgRec.class, commsgrec.getRecId());
		// A missing record and a record owned by another user raise the same error.
		if (commsgrec == null || !Objects.equals(commsgrec.getUserId(), HdUtils.getCurUserId())) {
			throw new HdRunTimeException("消息不存在");
		}
		commsgrec.setRedTim(HdUtils.getDateTime());
		JpaUtils.update(commsgrec);
		return HdUtils.genMsg();
	}

	/**
	 * Marks many records read in one bulk update, then returns in the message data how many of the
	 * current user's records are still unread.
	 */
	@Override
	public HdMessageCode read(List<ComMsgRec> comMsgRecs) {
		List<String> recIds = new ArrayList<>();
		for (ComMsgRec comMsgRec : comMsgRecs) {
			recIds.add(comMsgRec.getRecId());
		}
		QueryParamLs paramLs = new QueryParamLs();
		paramLs.addParam("redTim", HdUtils.getDateTime());
		paramLs.addParam("recIds", recIds);
		paramLs.addParam("userId", HdUtils.getCurUserId());
		// Because of the userId condition, ids that belong to other users are skipped without
		// error.
		JpaUtils.execUpdate("update ComMsgRec a set a.redTim=:redTim where a.recId in :recIds and a.userId = :userId", paramLs);
		QueryParamLs countParams = new QueryParamLs();
		countParams.addParam("userId", HdUtils.getCurUserId());
		List<Integer> count = JpaUtils.findAll("select count(1) from ComMsgRec a where a.redTim is null and a.userId = :userId", countParams);
		HdMessageCode code = HdUtils.genMsg();
		code.setData(count.get(0));
		return code;
	}

	@Override
	public HdGrid roleFind(HdQuery hdQuery) {
		String jpql = "select a from AuthRole a where 1=1 ";
		QueryParamLs paramLs = new QueryParamLs();

		return JpaUtils.findAll(jpql, paramLs, hdQuery);
	}

	@Override
	public HdGrid orgnFind(HdQuery hdQuery) {
		String jpql = "select a from AuthOrgn a where 1=1 ";
		QueryParamLs paramLs = new QueryParamLs();

		return JpaUtils.findAll(jpql, paramLs, hdQuery);
	}

	@Override
	public List<HdTreeBean> findOrgnByMsgId(String msgId) {
		// Builds the organisation tree and pre-checks the nodes stored as recipients of this
		// message; sendIds are used only when the message's way is BY_ORGN, otherwise no node is
		// checked.
		List<HdTreeBean> result = authOrgnService.findTree("1");
		String jpql = "select a.sendId from ComMsgTo a left join ComMsg b on a.msgId = b.msgId where a.msgId = :msgId and b.msgWayCode = 'BY_ORGN'";
		QueryParamLs params = new QueryParamLs();
		params.addParam("msgId", msgId);
		List<String> selOrgnIdLs = JpaUtils.findAll(jpql, params);
		initCheckBox(result, selOrgnIdLs, 0);
		return result;
	}

	@Override
	public List<AuthUser> findUserByMsgId(String msgId) {
		QueryParamLs paramLs = new QueryParamLs();
		paramLs.addParam("msgId", msgId);
		return JpaUtils.findAll("select a from AuthUser a where a.userId in(select a.sendId from ComMsgTo a where a.msgId = :msgId)", paramLs);
	}

	@Override
	public List<AuthRole> findRoleByMsgId(String msgId) {
		QueryParamLs paramLs = new QueryParamLs();
		paramLs.addParam("msgId", msgId);
		return JpaUtils.findAll("select a from AuthRole a where a.roleId in(select a.sendId from ComMsgTo a where a.msgId = :msgId)", paramLs);
	}

	/**
	 * Walks the tree depth-first and sets checked to "Y" on a node whose id is in selIdLs. Depth i
	 * starts at 0 and recursion stops once i passes 25, so nodes below the 26th level stay
	 * unchecked.
	 */
	private void initCheckBox(List<HdTreeBean> result, List<String> selIdLs, int i) {
		if (i > 25) {
			return;
		}
		for (HdTreeBean bean : result) {
			initCheckBox(bean.getChildren(), selIdLs, i + 1);
			for (String selId : selIdLs) {
				if (bean.getId().equals(selId)) {
					bean.setChecked("Y");
					break;
				}
			}
		}
	}

}
