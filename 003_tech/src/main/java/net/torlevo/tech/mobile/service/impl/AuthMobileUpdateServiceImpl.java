/*
 * Implements the mobile release service on top of the JpaUtils static helpers, with one JPQL query
 * per read. Writes are transactional. saveone chooses between insert and update by whether the
 * record already carries an id. findLast loads every row and picks the highest version in memory.
 */
package net.torlevo.tech.mobile.service.impl;

import cn.hutool.core.comparator.VersionComparator;

import java.util.Comparator;
import java.util.List;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.mobile.entity.AuthMobileUpdate;
import net.torlevo.tech.mobile.service.AuthMobileUpdateService;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.springboot.core.HdGrid;
import net.torlevo.tech.util.HdUtils;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class AuthMobileUpdateServiceImpl implements AuthMobileUpdateService {

    @Override
    public HdGrid find(HdQuery hdQuery) {
        // The always-true 1=1 leaves room for extra conditions. With an empty parameter list no
        // row is filtered out, and JpaUtils builds the grid from this query and hdQuery.
        String jpql = "select a from AuthMobileUpdate a where 1=1 ";
        QueryParamLs paramLs = new QueryParamLs();
        return JpaUtils.findAll(jpql,paramLs,hdQuery);
    }

    @Override
    public AuthMobileUpdate findone(String updateId) {
        return JpaUtils.findById(AuthMobileUpdate.class,updateId);
    }

    @Override
    public AuthMobileUpdate findLast() {
        String jpql = "select a from AuthMobileUpdate a order by a.versionNo desc";
        QueryParamLs paramLs = new QueryParamLs();
        // 版本号逐段按数字比较（1.10 新于 1.9），文本排序做不到，故在此取最大者
        List<AuthMobileUpdate> list = JpaUtils.findAll(jpql,paramLs);
        // With rows 1.9, 1.10 and 1.2 the result is 1.10, whatever order the query returned them
        // in. An empty table yields null.
        return list.stream().max(Comparator.comparing(AuthMobileUpdate::getVersionNo, VersionComparator.INSTANCE)).orElse(null);
    }

    @Override
    @Transactional
    public void removeAll(List<AuthMobileUpdate> authmobileupdateLs) {
        // Only each entry's updateId is used, and all removals run inside one transaction.
        for(AuthMobileUpdate authmobileupdate:authmobileupdateLs){
            JpaUtils.remove(AuthMobileUpdate.class,authmobileupdate.getUpdateId());
        }
    }

    @Override
    @Transactional
    public void remove(String updateId){
        JpaUtils.remove(AuthMobileUpdate.class,updateId);
    }

    @Override
    @Transactional
    public HdMessageCode saveone(AuthMobileUpdate authmobileupdate){
        // A blank id marks a new record. A UUID is assigned before the insert, so the returned
        // message is built from an entity that already carries its new id.
        if(HdUtils.strIsNull(authmobileupdate.getUpdateId())){
            authmobileupdate.setUpdateId(HdUtils.genUuid());
            JpaUtils.save(authmobileupdate);
        }else{
            JpaUtils.update(authmobileupdate);
        }
        return HdUtils.genMsg(authmobileupdate);
    }
}
