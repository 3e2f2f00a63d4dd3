/*
 * Serves create, read, update and delete operations and per-URL lookups for ComPdfPrintSetting
 * records, delegating storage to ComPdfPrintSettingService. Beyond the single-record operations,
 * save stores a column list for a page URL and queryByUrl reads the settings kept for a URL. Both
 * refuse a blank URL before reaching the service.
 */
package net.torlevo.tech.com.controller;

import java.util.ArrayList;
import java.util.List;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.com.entity.ComPdfPrintSetting;
import net.torlevo.tech.com.entity.PdfPrintSettingSaveBean;
import net.torlevo.tech.com.service.ComPdfPrintSettingService;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.springboot.core.HdGrid;
import net.torlevo.tech.util.HdUtils;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Pdf打印设置模板
 */
@RestController
@RequestMapping(value="webresources/login/tech/ComPdfPrintSetting" )
public class ComPdfPrintSettingController {
    
    @Autowired
    private ComPdfPrintSettingService comPdfPrintSettingService;

	@PostMapping (value = "/find")
	public HdGrid find(@RequestBody HdQuery hdQuery){
		return comPdfPrintSettingService.find(hdQuery);
	}
	
	/**
	 * Accepts both GET and POST; a missing id yields an empty ComPdfPrintSetting rather than a
	 * lookup.
	 */
	@RequestMapping (value = "/findone" , method={RequestMethod.POST,RequestMethod.GET})
	public ComPdfPrintSetting findone(String id){
		if(HdUtils.strIsNull(id)){
			return new ComPdfPrintSetting();
		}
		return comPdfPrintSettingService.findone(id);
	}
	
	@PostMapping (value = "/remove")
	public HdMessageCode remove(@RequestBody ComPdfPrintSetting compdfprintsetting){
		
		// Only the id of the posted record reaches the service.
		comPdfPrintSettingService.remove(compdfprintsetting.getId());
		return HdUtils.genMsg();
	}
	
	@PostMapping (value="/removeAll")
	public HdMessageCode removeAll(@RequestBody List<ComPdfPrintSetting> compdfprintsettingLs){
		comPdfPrintSettingService.removeAll(compdfprintsettingLs);
		return HdUtils.genMsg();
	}
	
	@PostMapping (value="/saveone")
	public HdMessageCode saveone(@RequestBody ComPdfPrintSetting compdfprintsetting){
		return comPdfPrintSettingService.saveone(compdfprintsetting);
	}
	
	/**
	 * 保存
	* @param bean
	* @return
	 */
	@RequestMapping(value="save" )
	public HdMessageCode save(@RequestBody PdfPrintSettingSaveBean bean){
	    // StringUtils.isBlank treats null, empty and whitespace-only URLs alike. A body of
	    // {"url":" "} is therefore answered with code "-1" (built as -1+"") and a
	    // missing-parameters message, without calling the service.
	    if(StringUtils.isBlank(bean.getUrl())){
	        HdMessageCode messageCode = HdUtils.genMsg();
	        messageCode.setCode(-1+"");
	        messageCode.setMessage("参数不足");
	        return messageCode;
	    }
	    return comPdfPrintSettingService.save(bean.getUrl(), bean.getColumns());
	}
	
	/**
	 * 根据url查询
	* @param url
	* @return
	 */
	@RequestMapping(value="queryByUrl" )
	public List<ComPdfPrintSetting> queryByUrl(String url){
	    // A blank URL returns an empty list rather than null, so callers can iterate the reply
	    // without a null check.
	    if(StringUtils.isBlank(url)) {
	        return new ArrayList<ComPdfPrintSetting>();
	    }
	    return comPdfPrintSettingService.findByUrl(url);
	}
	
	
}
