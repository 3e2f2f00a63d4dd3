/*
 * Contract for ComPdfPrintSetting records: grid search, lookup, save and removal by id or list,
 * plus saving a list of CommonSaveBean entries under a URL and listing the settings stored for a
 * URL.
 */
package net.torlevo.tech.com.service;

import java.util.List;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.com.entity.ComPdfPrintSetting;
import net.torlevo.tech.com.entity.CommonSaveBean;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.springboot.core.HdGrid;

public interface ComPdfPrintSettingService {
	HdGrid find(HdQuery hdQuery);
	ComPdfPrintSetting findone(String settingId);
	HdMessageCode saveone(ComPdfPrintSetting comPdfPrintSetting);
	void removeAll(List<ComPdfPrintSetting> comPdfPrintSettingLs);
	void remove(String settingId);
	HdMessageCode save(String url, List<CommonSaveBean> commonSaveBeans);
	List<ComPdfPrintSetting> findByUrl(String url);
}
