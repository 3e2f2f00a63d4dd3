/*
 * Lists, loads, saves and removes SysCodeRule records for the current user's organisation. find
 * returns rules whose corpId equals the user's orgnId or is null. When that finds nothing, it
 * creates two default rules typed "DEV_KND_COD" and "MAT_KND_COD", saves them and returns them as
 * the rows. saveone inserts with a new UUID when the id is blank and updates otherwise.
 */
package net.torlevo.tech.privilege.service.impl;

import java.util.ArrayList;
import java.util.List;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.privilege.entity.SysCodeRule;
import net.torlevo.tech.privilege.service.SysCodeRuleService;
import net.torlevo.tech.springboot.core.HdGrid;
import net.torlevo.tech.util.HdUtils;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
public class SysCodeRuleServiceImpl implements SysCodeRuleService{
    @Override
    public HdGrid find(HdQuery hdQuery) {
        String jpql = "select a from SysCodeRule a where 1=1 and (a.corpId = :corpId or a.corpId is null)";
        QueryParamLs paramLs = new QueryParamLs();
        paramLs.addParam("corpId", HdUtils.getCurUser().getOrgnId());
        HdGrid list = JpaUtils.findAll(jpql, paramLs, hdQuery);
        // The defaults are saved on the first empty view, so later calls find them in the query.
        // Only the grid's rows are replaced; its other fields keep the values from the query.
        if(CollectionUtils.isEmpty(list.getRows())){
            List rows = new ArrayList<>();
            SysCodeRule entity = new SysCodeRule();
            entity.setCorpId(HdUtils.getCurUser().getOrgnId());
            entity.setCodTyp("DEV_KND_COD");
            saveone(entity);
            rows.add(entity);

            entity = new SysCodeRule();
            entity.setCorpId(HdUtils.getCurUser().getOrgnId());
            entity.setCodTyp("MAT_KND_COD");
            saveone(entity);
            rows.add(entity);

            list.setRows(rows);
        }
        return list;
    }

    @Override
    public SysCodeRule findone(String id) {
        return JpaUtils.findById(SysCodeRule.class, id);
    }

    @Override
    public HdMessageCode saveone(SysCodeRule sysCodeRule) {
        // A blank id makes this an insert with a generated UUID; any other id is treated as an
        // existing row to update.
        if (HdUtils.strIsNull(sysCodeRule.getId())) {
            sysCodeRule.setId(HdUtils.genUuid());
            JpaUtils.save(sysCodeRule);
        } else {
            JpaUtils.update(sysCodeRule);
        }
        return HdUtils.genMsg(sysCodeRule);
    }

    @Override
    public HdMessageCode remove(String id){
        JpaUtils.remove(SysCodeRule.class, id);
        return HdUtils.genMsg();
    }
}
