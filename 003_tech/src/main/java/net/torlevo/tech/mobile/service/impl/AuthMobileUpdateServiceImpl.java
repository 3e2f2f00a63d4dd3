package net.torlevo.tech.mobile.service.impl;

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
        String jpql = "select a from AuthMobileUpdate a where 1=1 ";
        QueryParamLs paramLs = new QueryParamLs();
        HdGrid list = JpaUtils.findAll(jpql,paramLs,hdQuery);
        return list;
    }

    @Override
    public AuthMobileUpdate findone(String updateId) {
        AuthMobileUpdate authmobileupdate = JpaUtils.findById(AuthMobileUpdate.class,updateId);
        return authmobileupdate;
    }

    @Override
    public AuthMobileUpdate findLast() {
        String jpql = "select a from AuthMobileUpdate a order by a.versionNo desc";
        QueryParamLs paramLs = new QueryParamLs();
        HdQuery query = new HdQuery();
        query.setRows(1);
        query.setPage(1);
        HdGrid list = JpaUtils.findAll(jpql,paramLs,query);
        if(list.getRows().size()>0){
            return (AuthMobileUpdate)list.getRows().get(0);
        }
        return null;
    }

    @Override
    @Transactional
    public void removeAll(List<AuthMobileUpdate> authmobileupdateLs) {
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
        if(HdUtils.strIsNull(authmobileupdate.getUpdateId())){
            authmobileupdate.setUpdateId(HdUtils.genUuid());
            JpaUtils.save(authmobileupdate);
        }else{
            JpaUtils.update(authmobileupdate);
        }
        return HdUtils.genMsg(authmobileupdate);
    }
}
