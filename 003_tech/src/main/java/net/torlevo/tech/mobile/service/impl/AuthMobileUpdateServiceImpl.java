package net.torlevo.tech.mobile.service.impl;

import java.math.BigInteger;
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
        // 版本号逐段按数字比较（1.10 新于 1.9），文本排序做不到，故在此取最大者
        List<AuthMobileUpdate> list = JpaUtils.findAll(jpql,paramLs);
        return list.stream().max(Comparator.comparing(AuthMobileUpdate::getVersionNo,
                Comparator.nullsFirst(AuthMobileUpdateServiceImpl::compareVersion))).orElse(null);
    }

    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c = p.matches("\\d+") && q.matches("\\d+") ? new BigInteger(p).compareTo(new BigInteger(q)) : p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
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
