/*
 * Saves, loads and deletes named query schemes for the current user, keyed by menuId and gridId.
 * Each ComQuery owns ComQueryDetail rows, one per condition, tagged L or R and numbered by sorter.
 * saveone writes these rows from the two lists in HdQuery, and findDetail splits them back into
 * the same two lists. Before saveone updates or remove deletes an existing scheme, isOwnQuery
 * checks that it belongs to the current user.
 */
package net.torlevo.tech.com.service.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.transaction.Transactional;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.base.bean.HdQueryParam;
import net.torlevo.tech.com.entity.ComQuery;
import net.torlevo.tech.com.entity.ComQueryDetail;
import net.torlevo.tech.com.service.ComQueryService;
import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.util.HdUtils;

import org.springframework.stereotype.Component;

@Component
public class ComQueryServiceImpl implements ComQueryService {
    @Override
    public List<ComQuery> find(String menuId, String gridId) {
        // Lists only the current user's schemes for one menu and grid.
        String jpql = "select a from ComQuery a where a.userId=:userId and a.menuId=:menuId and a.gridId=:gridId";
        QueryParamLs paramLs = new QueryParamLs();
        paramLs.addParam("userId", HdUtils.getCurUserId());
        paramLs.addParam("menuId", menuId);
        paramLs.addParam("gridId", gridId);
        return JpaUtils.findAll(jpql, paramLs);
    }

    @Override
    @Transactional
    public HdMessageCode saveone(ComQuery comQuery, HdQuery hdQuery) {
        HdMessageCode msg = HdUtils.genMsg();
        // Looks for a scheme with the same user, menu, grid and name; a match blocks only
        // creation, because updates carry a queryId.
        String jpql = "select a from ComQuery a where a.userId=:userId and a.menuId=:menuId and a.gridId=:gridId and a.name = :name";
        QueryParamLs paramLs = new QueryParamLs();
        paramLs.addParam("userId", HdUtils.getCurUserId());
        paramLs.addParam("menuId", comQuery.getMenuId());
        paramLs.addParam("gridId", comQuery.getGridId());
        paramLs.addParam("name", comQuery.getName());
        List<ComQuery> result = JpaUtils.findAll(jpql, paramLs);
        // 存在同名的，并且不是更新操作
        if (result != null && !result.isEmpty() && comQuery.getQueryId() == null) {
            msg.setCode("-1");
            msg.setMessage("方案名称重复");
            return msg;
        }
        // An update is refused with code -1 when the id is unknown or belongs to another user.
        if (comQuery.getQueryId() != null && !isOwnQuery(comQuery.getQueryId())) {
            msg.setCode("-1");
            msg.setMessage("方案不存在");
            return msg;
        }
        // userId always comes from the session and overwrites whatever the client sent.
        comQuery.setUserId(HdUtils.getCurUserId());
        if (comQuery.getQueryId() == null) {
            comQuery.setQueryId(HdUtils.genUuid());
            JpaUtils.save(comQuery);
        } else {
            JpaUtils.update(comQuery);
        }
        // queryId is set by this point, so old details are always cleared before new ones are
        // written; for a new scheme nothing is deleted.
        if (comQuery.getQueryId() != null) {
            String delSql = "delete from ComQueryDetail a where a.queryId = :queryId";
            QueryParamLs paramLs1 = new QueryParamLs();
            paramLs1.addParam("queryId", comQuery.getQueryId());
            JpaUtils.execUpdate(delSql, paramLs1);
        }
        List<HdQueryParam> leftLs = hdQuery.getVueleftQueryLs();
        List<HdQueryParam> rightLs = hdQuery.getVuerightQueryLs();
        // sorter keeps counting across both lists: two left conditions and one right condition get
        // 1, 2 and 3, and findDetail's order by sorter restores that order.
        int index = 1;
        for (HdQueryParam param : leftLs) {
            ComQueryDetail detail = new ComQueryDetail();
            detail.setDetailId(HdUtils.genUuid());
            detail.setQueryId(comQuery.getQueryId());
            detail.setKey(param.getKey());
            detail.setValue(param.getValue());
            detail.setRel(param.getRel());
            detail.setPosition("L");
            detail.setSorter(index++);
            JpaUtils.save(detail);
        }
        for (HdQueryParam param : rightLs) {
            ComQueryDetail detail = new ComQueryDetail();
            detail.setDetailId(HdUtils.genUuid());
            detail.setQueryId(comQuery.getQueryId());
            detail.setKey(param.getKey());
            detail.setValue(param.getValue());
            detail.setRel(param.getRel());
            detail.setPosition("R");
            detail.setSorter(index++);
            JpaUtils.save(detail);
        }
        msg.setData(comQuery);
        return msg;
    }

    /**
     * Details are deleted before the scheme itself; a scheme the current user does not own gets
     * code -1 and nothing is removed.
     */
    @Override
    @Transactional
    public HdMessageCode remove(ComQuery comQuery) {
        if (!isOwnQuery(comQuery.getQueryId())) {
            HdMessageCode msg = HdUtils.genMsg();
            msg.setCode("-1");
            msg.setMessage("方案不存在");
            return msg;
        }
        String jpql = "delete from ComQueryDetail a where a.queryId=:queryId";
        QueryParamLs paramLs = new QueryParamLs();
        paramLs.addParam("queryId", comQuery.getQueryId());
        JpaUtils.execUpdate(jpql, paramLs);
        JpaUtils.remove(ComQuery.class, comQuery.getQueryId());
        return HdUtils.genMsg();
    }

    /**
     * Returns a two-element array of left conditions, then right ones, each in sorter order; rows
     * with any other position are left out.
     */
    @Override
    public Object[] findDetail(String queryId) {
        String jpql = "select a from ComQueryDetail a where a.queryId=:queryId order by a.sorter";
        QueryParamLs paramLs = new QueryParamLs();
        paramLs.addParam("queryId", queryId);
        List<ComQueryDetail> detailLs = JpaUtils.findAll(jpql, paramLs);

        List<ComQueryDetail> left = new ArrayList<>();
        List<ComQueryDetail> right = new ArrayList<>();
        for (ComQueryDetail detail : detailLs) {
            if ("L".equals(detail.getPosition())) {
                left.add(detail);
            } else if ("R".equals(detail.getPosition())) {
                right.add(detail);
            }
        }
        return new Object[] { left, right };
    }

    /**
     * False for a null id, a missing scheme, or a scheme whose userId differs from the current
     * user's.
     */
    private boolean isOwnQuery(String queryId) {
        if (queryId == null) {
            return false;
        }
        ComQuery stored = JpaUtils.findById(ComQuery.class, queryId);
        return stored != null && Objects.equals(stored.getUserId(), HdUtils.getCurUserId());
    }

}
