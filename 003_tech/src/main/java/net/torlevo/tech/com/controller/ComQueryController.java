/*
 * Lists, loads, removes and saves ComQuery records through ComQueryService. find selects records
 * by the menu id and grid id carried in an HdQuery body.
 */
package net.torlevo.tech.com.controller;

import java.util.List;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.com.entity.ComQuery;
import net.torlevo.tech.com.service.ComQueryService;
import net.torlevo.tech.msg.entity.HdMessageCode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 查询模板
 */
@Controller
@RequestMapping(value="webresources/login/com/ComQuery")
public class ComQueryController {
    
    @Autowired
    private ComQueryService comQueryService;

	@RequestMapping(value = "/find")
	@ResponseBody
	public List<ComQuery> find(@RequestBody HdQuery hdQuery){
		String menuId = hdQuery.getStr("menuId");
		// The grid id is read straight from the query map and concatenated with "", so a null
		// lookup becomes the text "null" rather than null.
		String gridId= hdQuery.getQuery().get("gridId")+"";
		return comQueryService.find(menuId,gridId);
	}
	
	@RequestMapping(value = "/findDetail")
	@ResponseBody
	public Object[] findDetail(String queryId){
		return comQueryService.findDetail(queryId);
	}
	
	@RequestMapping(value = "/remove")
	@ResponseBody
	public HdMessageCode remove(@RequestBody ComQuery comquery){
		return comQueryService.remove(comquery);
	}
	
	@RequestMapping(value="/saveone")
	@ResponseBody
	public HdMessageCode saveone(@RequestBody ComQuery comquery){
		// The HdQuery handed to the service is taken from the posted ComQuery itself.
		return comQueryService.saveone(comquery,comquery.getHdQuery()) ;
	}
}
