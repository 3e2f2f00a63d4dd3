/*
 * Stores per-URL column lists for PDF printing, with one ComPdfPrintSetting row per column. save
 * replaces the whole list for a URL at once, findByUrl reads it back, and the other methods handle
 * single rows by id.
 */
package net.torlevo.tech.com.service.impl;

import java.util.List;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.com.entity.ComPdfPrintSetting;
import net.torlevo.tech.com.entity.CommonSaveBean;
import net.torlevo.tech.com.service.ComPdfPrintSettingService;
import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.springboot.core.HdGrid;
import net.torlevo.tech.util.HdUtils;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ComPdfPrintSettingServiceImpl implements ComPdfPrintSettingService{

	@Override
	public HdGrid find(HdQuery hdQuery) {
		// No conditions are appended, so the result depends only on how JpaUtils.findAll applies
		// hdQuery.
		String jpql = "select a from ComPdfPrintSetting a where 1=1 ";
		QueryParamLs paramLs = new QueryParamLs();
		
		return JpaUtils.findAll(jpql, paramLs, hdQuery);
	}

    @Override
    public ComPdfPrintSetting findone(String id) {
        return JpaUtils.findById(ComPdfPrintSetting.class, id);
    }

    @Override
    @Transactional
    public void removeAll(List<ComPdfPrintSetting> compdfprintsettingLs) {
        for (ComPdfPrintSetting compdfprintsetting : compdfprintsettingLs) {
            JpaUtils.remove(ComPdfPrintSetting.class, compdfprintsetting.getId());
        }
    }

    @Override
    @Transactional
    public void remove(String id) {
        JpaUtils.remove(ComPdfPrintSetting.class, id);
    }

    /**
     * Replaces, not merges: all rows for the url are deleted, then one row per column is inserted
     * with a new UUID, the label as columnName and the key as columnKey. An empty columns list
     * leaves the url with no settings. Deletion and insertion share one transaction, so a failure
     * rolls back both.
     */
    @Override
    @Transactional
    public HdMessageCode save(String url, List<CommonSaveBean> columns) {
        List<ComPdfPrintSetting> all = findByUrl(url);
        if(all != null && !all.isEmpty()) {
            removeAll(all);
        }
        for(CommonSaveBean column : columns) {
            ComPdfPrintSetting  comPdfPrintSetting = new ComPdfPrintSetting();
            comPdfPrintSetting.setId(HdUtils.genUuid());
            comPdfPrintSetting.setColumnName(column.getLabel());
            comPdfPrintSetting.setColumnKey(column.getKey());
            comPdfPrintSetting.setUrl(url);
            JpaUtils.save(comPdfPrintSetting);
        }
        return HdUtils.genMsg();
    }

    @Override
    public List<ComPdfPrintSetting> findByUrl(String url) {
        String jpql = "select a from ComPdfPrintSetting a where a.url = :url";
        QueryParamLs paramLs = new QueryParamLs();
        paramLs.addParam("url", url);
        return JpaUtils.findAll(jpql, paramLs);
    }

    @Override
    @Transactional
    public HdMessageCode saveone(ComPdfPrintSetting compdfprintsetting) {
        // A blank id means insert with a fresh UUID, otherwise update; the saved entity is
        // returned in the message.
        if (HdUtils.strIsNull(compdfprintsetting.getId())) {
            compdfprintsetting.setId(HdUtils.genUuid());
            JpaUtils.save(compdfprintsetting);
        } else {
            JpaUtils.update(compdfprintsetting);
        }
        return HdUtils.genMsg(compdfprintsetting);
    }

}
