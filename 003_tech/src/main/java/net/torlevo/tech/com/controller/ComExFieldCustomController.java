/*
 * A second REST front end for ComExField records, backed by ComExFieldCustomService instead of
 * ComExFieldService. It offers search, single lookup, single save and bulk save, and has no remove
 * endpoints.
 */
package net.torlevo.tech.com.controller;

import java.util.List;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.com.entity.ComExField;
import net.torlevo.tech.com.service.ComExFieldCustomService;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.springboot.core.HdGrid;
import net.torlevo.tech.util.HdUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

 @RestController
@RequestMapping("webresources/login/tech/ComExFieldCustom")
public class ComExFieldCustomController {
	@Autowired 
	private ComExFieldCustomService comExFieldCustomService;
	
	@RequestMapping(value = "/find", method = RequestMethod.POST)
	public HdGrid find(@RequestBody HdQuery hdQuery) {
		return comExFieldCustomService.find(hdQuery);
	}
	
	/**
	 * A blank id returns a new empty ComExField without calling the service.
	 */
	@RequestMapping(value = "/findone", method = { RequestMethod.POST, RequestMethod.GET })
	public ComExField findone(String exFieldId) {
		if (HdUtils.strIsNull(exFieldId)) {
			return new ComExField();
		}
		return comExFieldCustomService.findone(exFieldId);
	}


	@RequestMapping(value = "/saveone", method = RequestMethod.POST)
	public HdMessageCode saveone(@RequestBody ComExField comexfield) {
		return comExFieldCustomService.saveone(comexfield);
	}
	
	/**
	 * The posted list is saved in one call, and the service's message is returned unchanged.
	 */
	@RequestMapping(value = "/saveAll", method = RequestMethod.POST)
	public HdMessageCode saveAll(@RequestBody List<ComExField> comexfield) {
		return comExFieldCustomService.saveAll(comexfield);
	}
}
