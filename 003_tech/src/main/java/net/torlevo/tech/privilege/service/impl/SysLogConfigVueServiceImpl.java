/*
 * Controls which entity classes and menus produce audit logs. SysLogConfig rows keyed by entyCode
 * drive needLog, whose answers are cached in "sysLogConfig", and every write to those rows evicts
 * that whole cache. SysLogTreeConfig rows list the menu ids to log. saveMenuConfig replaces them
 * all and evicts "sysLogMenuConfig", which caches needMenuLog. findSelTreeForLog marks the stored
 * menu ids as checked in the privilege menu tree.
 */
package net.torlevo.tech.privilege.service.impl;

import java.util.List;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.base.bean.HdTreeBean;
import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.privilege.entity.SysLogConfig;
import net.torlevo.tech.privilege.entity.SysLogTreeConfig;
import net.torlevo.tech.privilege.service.AuthPrivilegeService;
import net.torlevo.tech.privilege.service.SysLogConfigVueService;
import net.torlevo.tech.springboot.core.HdGrid;
import net.torlevo.tech.util.HdUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class SysLogConfigVueServiceImpl implements SysLogConfigVueService {

    @Autowired
    private AuthPrivilegeService authPrivilegeService;

    @Override
    public HdGrid find(HdQuery hdQuery) {
        String jpql = "select a from SysLogConfig a where 1=1 ";
        QueryParamLs paramLs = new QueryParamLs();
        String anyQuery = hdQuery.getStr("anyQuery");
        if (HdUtils.strNotNull(anyQuery)) {
            paramLs.addParam("anyQuery", "%" + anyQuery + "%");
            // One pattern, wrapped in % on both sides, is matched against both the entity name and
            // the entity code.
            jpql += " and (a.entyName like :anyQuery or a.entyCode like :anyQuery)";
        }
        return JpaUtils.findAll(jpql, paramLs, hdQuery);
    }

    @Override
    public SysLogConfig findone(String logId) {
        return JpaUtils.findById(SysLogConfig.class, logId);
    }

    @Override
    @Transactional
    @CacheEvict(value = "sysLogConfig",allEntries = true)
    public void removeAll(List<SysLogConfig> syslogconfigLs) {
        for (SysLogConfig sysLogConfig : syslogconfigLs) {
            JpaUtils.remove(SysLogConfig.class, sysLogConfig.getLogId());
        }
    }
    @Override
    @Transactional
    @CacheEvict(value = "sysLogConfig",allEntries = true)
    public void remove(String logId) {
        JpaUtils.remove(SysLogConfig.class, logId);
    }

    @Override
    @Transactional
    @CacheEvict(value = "sysLogConfig",allEntries = true)
    public HdMessageCode saveone(SysLogConfig syslogconfig) {
        if (HdUtils.strIsNull(syslogconfig.getLogId())) {
            syslogconfig.setLogId(HdUtils.genUuid());
            JpaUtils.save(syslogconfig);
        } else {
            JpaUtils.update(syslogconfig);
        }
        return HdUtils.genMsg(syslogconfig);
    }


    @Override
    @Cacheable("sysLogConfig")
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public int needLog(String classNam) {
        String jpql = " select a from SysLogConfig a where a.entyCode =:entyCode";
        QueryParamLs params = new QueryParamLs();
        params.addParam("entyCode", classNam);

        List<SysLogConfig> conLs = JpaUtils.findAll(jpql, params);
        if (conLs.size() <= 0) {
            return 0;
        }
        if ("1".equals(conLs.get(0).getIsLog())) {
            return 1;
        }
        return -1;
    }

    @Override
    public List<HdTreeBean> findSelTreeForLog() {
        List<HdTreeBean> result = null;
        // 获得所有的权限菜单树
        result = authPrivilegeService.authPrivilegeFindAllForTree(1);
        String jpql = "select a.menuId from SysLogTreeConfig a";
        QueryParamLs params = new QueryParamLs();
        List<String> selIdLs = JpaUtils.findAll(jpql, params);
        initCheckBox(result, selIdLs, 0);
        return result;
    }

    private void initCheckBox(List<HdTreeBean> result, List<String> selIdLs, int i) {
        // Recursion stops once i passes 5, so only the top six levels of the tree (i from 0 to 5)
        // can be marked.
        if (i > 5) {
            return;
        }
        for (HdTreeBean bean : result) {
            // Children are processed before their parent; the inner loop stops at the first
            // matching id.
            initCheckBox(bean.getChildren(), selIdLs, i + 1);
            for (String selId : selIdLs) {
                if (bean.getId().equals(selId)) {
                    bean.setChecked("Y");
                    break;
                }
            }
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    @CacheEvict(value = "sysLogMenuConfig",allEntries = true)
    public HdMessageCode saveMenuConfig(String privilegeIds) {
        // All existing menu configs are deleted before the new ids are inserted. Because
        // rollbackFor covers Exception, a checked exception during the inserts also restores the
        // deleted rows.
        List<String> privilegeIdLs = HdUtils.paraseStrs(privilegeIds);
        // 先全部删除
        removeLogMenuConfig();

        for (String privilegeId : privilegeIdLs) {
            SysLogTreeConfig config = new SysLogTreeConfig();
            config.setConfigId(HdUtils.genUuid());
            config.setMenuId(privilegeId);
            JpaUtils.save(config);
        }
        return HdUtils.genMsg();
    }

    private void removeLogMenuConfig() {
        String jpql = "delete from SysLogTreeConfig";
        QueryParamLs paramLs = new QueryParamLs();
        JpaUtils.execUpdate(jpql,paramLs);
    }

    @Override
    @Cacheable("sysLogMenuConfig")
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public boolean needMenuLog(String menuId) {
        String jpql = "select count(a) from SysLogTreeConfig a where a.menuId=:menuId";
        QueryParamLs paramLs = new QueryParamLs();
        paramLs.addParam("menuId", menuId);
        // Any count above zero means the menu is logged; the answer is cached per menuId until
        // saveMenuConfig evicts the cache.
        Long num = JpaUtils.single(jpql, paramLs);
        return num != 0;

    }

}
