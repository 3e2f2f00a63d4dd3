/*
 * Builds an organization tree from a single query. Every organization with delFlg '0' whose
 * recCode path contains |orgnId| is loaded and turned into a node keyed by its id. Each node is
 * then linked under the node that its path names as its parent.
 */
package net.torlevo.tech.privilege.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torlevo.tech.base.bean.HdTreeBean;
import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.privilege.entity.AuthOrgn;
import net.torlevo.tech.privilege.service.AuthOrgnService;

import org.springframework.stereotype.Component;

@Component
public class AuthOrgnServiceImpl implements AuthOrgnService {

    /**
     * 机构 orgnId 及其有效（delFlg '0'）的下级机构组成的树，列表里只有根节点 orgnId；
     * 上下级取自 recCode：|1|2| 的上级是 1。
     */
    @Override
    public List<HdTreeBean> findTree(String orgnId) {
        QueryParamLs paramLs = new QueryParamLs();
        // The bars around orgnId keep id 1 from matching 11 or 21: for orgnId 1, |1|2| matches but
        // |11|2| does not.
        paramLs.addParam("recCode", "%|" + orgnId + "|%");
        // All nodes exist before the linking loop, so this ordering does not affect which links
        // are made. It only fixes the order in which children are added.
        List<AuthOrgn> orgnLs = JpaUtils.findAll("select a from AuthOrgn a where a.recCode like :recCode and a.delFlg = '0' order by a.recCode", paramLs);
        Map<String, HdTreeBean> nodes = new HashMap<>();
        for (AuthOrgn orgn : orgnLs) {
            nodes.put(orgn.getOrgnId(), new HdTreeBean(orgn.getOrgnId(), orgn.getName(), parentOf(orgn.getRecCode())));
        }
        List<HdTreeBean> result = new ArrayList<>();
        for (AuthOrgn orgn : orgnLs) {
            HdTreeBean node = nodes.get(orgn.getOrgnId());
            // A node whose parent is missing from the map, for example because the parent is
            // deleted, is neither attached nor returned. If orgnId's own row is not found with
            // delFlg '0', the result is empty.
            HdTreeBean parent = orgnId.equals(orgn.getOrgnId()) ? null : nodes.get(node.getParentId());
            if (parent != null) {
                parent.getChildren().add(node);
            } else if (orgnId.equals(orgn.getOrgnId())) {
                result.add(node);
            }
        }
        return result;
    }

    private String parentOf(String recCode) {
        // For |1|2| the substring is 1|2|, which split turns into [1, 2] because it drops the
        // trailing empty string, so the parent is 1. For |1| it gives [1], so there is no parent.
        // recCode must be non-null and start with a bar.
        String[] ids = recCode.substring(1).split("\\|");
        return ids.length > 1 ? ids[ids.length - 2] : null;
    }
}
