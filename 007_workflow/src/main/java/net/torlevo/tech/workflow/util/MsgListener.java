/*
 * Sends a message to everyone who may work on a task when the listener fires. The recipients are
 * the assignee, the candidate users, and every user holding a candidate group's role, found by a
 * JPQL query on user-role rows. Each message links to a fixed path, carries a fixed title, and
 * takes its body from the process instance variable workflow_comment.
 */
package net.torlevo.tech.workflow.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.msg.MsgUtils;
import net.torlevo.tech.msg.entity.MsgBean;
import net.torlevo.tech.util.HdUtils;
import net.torlevo.tech.util.SpringUtils;

import org.apache.log4j.Logger;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.delegate.TaskListener;
import org.flowable.identitylink.api.IdentityLink;
import org.flowable.identitylink.service.impl.persistence.entity.IdentityLinkEntityImpl;
import org.flowable.task.service.delegate.DelegateTask;

public class MsgListener implements TaskListener {
	private static final long serialVersionUID = 1L;

	private static Logger LOG = Logger.getLogger(MsgListener.class);

	@Override
	public void notify(DelegateTask delegateTask) {
		// 发送消息
		// 获取当前环节的执行人和候选人
		List<String> sendUserIdLs = new ArrayList<>();

		// The assignee is added only when HdUtils.strNotNull accepts it, and candidates are
		// appended after it.
		String userId = delegateTask.getAssignee();
		if (HdUtils.strNotNull(userId)) {
			sendUserIdLs.add(userId);
		}

		Set<IdentityLink> canLinkSets = delegateTask.getCandidates();

		RuntimeService runtimeService = SpringUtils.getBean(RuntimeService.class);
		Map<String, Object> varLs = runtimeService.getVariables(delegateTask.getProcessInstanceId());

		List<String> roleIdLs = new ArrayList<>();
		for (IdentityLink link : canLinkSets) {
			// The cast gives access to isDeleted, so links already marked deleted are skipped.
			IdentityLinkEntityImpl impl = (IdentityLinkEntityImpl) link;
			if (impl.isDeleted()) {
				continue;
			}
			if (HdUtils.strNotNull(impl.getUserId())) {
				sendUserIdLs.add(impl.getUserId());
			}

			if (HdUtils.strNotNull(impl.getGroupId())) { // 说明是组（角色）
				roleIdLs.add(impl.getGroupId());
			}
		}

		// IDs are not de-duplicated: a user who is both assignee and candidate, or holds two
		// listed roles, gets one message per occurrence.
		if (roleIdLs.size() > 0) { // 根据角色来查询用户
			sendUserIdLs.addAll(getUserIdByRoleId(roleIdLs));
		}

		// 需要发送消息
		List<MsgBean> beanLs = new ArrayList<>();

		for (String sendUserId : sendUserIdLs) {// 为每个用户构建消息
			MsgBean bean = new MsgBean();
			bean.setMsgId(sendUserId);
			bean.setUrl("/flow/flowtask");// 消息链接
			bean.setTitle("您有一项任务需要处理");
			// A missing workflow_comment variable concatenates to the text "null".
			bean.setContent(varLs.get("workflow_comment") + "");

			beanLs.add(bean);
		}

		for (MsgBean bean : beanLs) {
			MsgUtils.sendMsg(bean);
		}
	}

	/**
	 * 根据角色ID查询用户
	 * 
	 * @param roleIdLs
	 * @return
	 */
	private List<String> getUserIdByRoleId(List<String> roleIdLs) {
		// Returns the user ID of each user-role row whose role is in the list.
		String jpql = "select role.authUserRolePK.userId " + "from AuthUserRole role "
				+ "where role.authUserRolePK.roleId in :roleIdLs";
		QueryParamLs paramLs = new QueryParamLs();
		paramLs.addParam("roleIdLs", roleIdLs);

		return JpaUtils.findAll(jpql, paramLs);
	}

}
