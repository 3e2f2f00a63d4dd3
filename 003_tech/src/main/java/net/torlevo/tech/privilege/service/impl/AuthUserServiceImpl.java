/*
 * Loads AuthUser rows through JpaUtils by primary key or by account. It also builds a paged grid
 * whose JPQL gains a clause for each optional HdQuery parameter that is present.
 */
package net.torlevo.tech.privilege.service.impl;

import java.util.List;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.privilege.entity.AuthUser;
import net.torlevo.tech.privilege.service.AuthUserService;
import net.torlevo.tech.springboot.core.HdGrid;
import net.torlevo.tech.util.HdUtils;

import org.springframework.stereotype.Component;

@Component
public class AuthUserServiceImpl implements AuthUserService {

    @Override
    public AuthUser find(String userId) {
        return JpaUtils.findById(AuthUser.class, userId);
    }

    @Override
    public AuthUser findByAccount(String account) {
        QueryParamLs paramLs = new QueryParamLs();
        paramLs.addParam("account", account);
        // If several rows share an account, the first one returned is used. The query has no order
        // by, so which row that is not fixed.
        List<AuthUser> userLs = JpaUtils.findAll("select a from AuthUser a where a.account = :account", paramLs);
        if (userLs.size() > 0) {
            return userLs.get(0);
        }
        return null;
    }

    /**
     * 过滤条件（都可不填）：name 按姓名或账号模糊查找，orgnId 为该机构及其下级机构的用户，excIds 为逗号分隔的要排除的用户id
     */
    @Override
    public HdGrid findcode(HdQuery hdQuery) {
        String jpql = "select a from AuthUser a where 1=1";
        QueryParamLs paramLs = new QueryParamLs();
        String name = hdQuery.getStr("name");
        if (HdUtils.strNotNull(name)) {
            // One parameter serves both fields: 'zh' becomes %zh% and matches any user whose name
            // or account contains it.
            jpql += " and (a.name like :name or a.account like :name)";
            paramLs.addParam("name", "%" + name + "%");
        }
        String orgnId = hdQuery.getStr("orgnId");
        if (HdUtils.strNotNull(orgnId)) {
            jpql += " and a.orgnId in(select o.orgnId from AuthOrgn o where o.recCode like :orgnId)";
            // Includes users of orgnId itself and of every organization whose recCode contains
            // |orgnId|, the same path match that AuthOrgnServiceImpl uses.
            paramLs.addParam("orgnId", "%|" + orgnId + "|%");
        }
        List<String> excIdLs = HdUtils.paraseStrs(hdQuery.getStr("excIds"));
        // The exclusion clause is added only when parsing excIds yields at least one id.
        if (excIdLs.size() > 0) {
            jpql += " and a.userId not in :excIdLs";
            paramLs.addParam("excIdLs", excIdLs);
        }
        // The HdQuery is passed along as well, and JpaUtils returns the HdGrid.
        return JpaUtils.findAll(jpql, paramLs, hdQuery);
    }
}
