/*
 * Narrows a task's candidate groups to the users of one organization. For each candidate group not
 * marked deleted, it queries users who hold that role and whose orgnId equals the process variable
 * workflow_orgnid. It then removes the group from the task and later adds the found users as
 * candidate users. If no user is found in total, it throws instead of adding any candidates.
 */
package net.torlevo.tech.workflow.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.torlevo.tech.base.bean.HdRunTimeException;
import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.util.HdUtils;
import net.torlevo.tech.util.SpringUtils;

import org.apache.log4j.Logger;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.delegate.TaskListener;
import org.flowable.identitylink.api.IdentityLink;
import org.flowable.identitylink.service.impl.persistence.entity.IdentityLinkEntityImpl;
import org.flowable.task.service.delegate.DelegateTask;

public class OrgInListener implements TaskListener {
	private static final long serialVersionUID = 1L;

	private static Logger LOG = Logger.getLogger(OrgInListener.class);

	@Override
	public void notify(DelegateTask delegateTask) {
		// 当前节点的所有候选人
		Set<IdentityLink> canLinkSets = delegateTask.getCandidates();
		RuntimeService runtimeService = SpringUtils.getBean(RuntimeService.class);
		Map<String, Object> varLs = runtimeService.getVariables(delegateTask.getProcessInstanceId());

		// A missing variable becomes the text "null" and is compared as such.
		String orgnId = varLs.get("workflow_orgnid") + "";

		// 查找的用户ID，合并
		List<String> findUserIdLs = new ArrayList<>();

		// 遍历候选组（角色）
		for (IdentityLink link : canLinkSets) {
			IdentityLinkEntityImpl impl = (IdentityLinkEntityImpl) link;

			if (impl.isDeleted()) {
				continue;
			}

			if (HdUtils.strNotNull(impl.getGroupId())) {
				String roleId = impl.getGroupId();

				List<String> userIdLs = findUserIdByRoleIdAndOrgId(roleId, orgnId);

				// Each group is removed right after its users are collected, and users found
				// through several groups are merged without removing duplicates.
				findUserIdLs.addAll(userIdLs);

				// 删除原有候选组
				delegateTask.deleteCandidateGroup(roleId);

			}
		}

		// Also thrown when the task has no candidate groups at all, since then nothing is queried;
		// otherwise the merged list becomes the task's candidate users.
		if (findUserIdLs.size() == 0) {
			throw new HdRunTimeException("传递失败,该角色未在本部门找到人员(OrgInListener)");
		}

		// 将这些用户添加为当前节点的候选人
		delegateTask.addCandidateUsers(findUserIdLs);
	}

	/**
	 * 根据角色ID，机构ID查询用户
	 * 
	 * @param roleId
	 * @param orgnId
	 * @return
	 */
	private List<String> findUserIdByRoleIdAndOrgId(String roleId, String orgnId) {
		// The subquery keeps only users of the organization who have a user-role row for the given
		// role.
		String jpql = " select a.userId from AuthUser a where a.orgnId=:orgnId"
				+ " and a.userId in(select role.authUserRolePK.userId "
				+ "from AuthUserRole role where role.authUserRolePK.roleId=:roleId)";
		QueryParamLs paramLs = new QueryParamLs();
		paramLs.addParam("orgnId", orgnId);
		paramLs.addParam("roleId", roleId);

		return JpaUtils.findAll(jpql, paramLs);
	}

}
