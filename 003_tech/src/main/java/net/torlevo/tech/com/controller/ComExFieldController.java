/*
 * Exposes ComExField records over REST, with each endpoint delegating to ComExFieldService. There
 * are two search endpoints, find and detail/find, which both take a JSON HdQuery and return a
 * grid. The remove endpoints return the generic message from HdUtils.genMsg(), while saveone
 * returns the service's own message.
 */
package net.torlevo.tech.com.controller;

import java.util.List;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.com.entity.ComExField;
import net.torlevo.tech.com.service.ComExFieldService;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.springboot.core.HdGrid;
import net.torlevo.tech.util.HdUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

 @RestController
@RequestMapping("webresources/login/tech/ComExField")
public class ComExFieldController {
	@Autowired 
	private ComExFieldService comExFieldService;
	
	@RequestMapping(value = "/find", method = RequestMethod.POST)
	public HdGrid find(@RequestBody HdQuery hdQuery) {
		return comExFieldService.find(hdQuery);
	}
	/**
	 * This is the same query shape as find, but answered by the service's findDetail.
	 */
	@RequestMapping(value = "/detail/find", method = RequestMethod.POST)
	public HdGrid findDetail(@RequestBody HdQuery hdQuery) {
		return comExFieldService.findDetail(hdQuery);
	}
	
	/**
	 * A blank id returns a new empty ComExField without calling the service. The id is bound from
	 * a request parameter on either GET or POST.
	 */
	@RequestMapping(value = "/findone", method = { RequestMethod.POST, RequestMethod.GET })
	public ComExField findone(String exFieldId) {
		if (HdUtils.strIsNull(exFieldId)) {
			return new ComExField();
		}
		return comExFieldService.findone(exFieldId);
	}


	/**
	 * Only exFieldId is read from the posted body.
	 */
	@RequestMapping(value = "/remove", method = RequestMethod.POST)
	public HdMessageCode remove(@RequestBody ComExField comexfield) {
		comExFieldService.remove(comexfield.getExFieldId());
			return HdUtils.genMsg();
	}

	/**
	 * The whole posted list goes to the service in a single call.
	 */
	@RequestMapping(value = "/removeAll", method = RequestMethod.POST)
	public HdMessageCode removeAll(@RequestBody List<ComExField> comexfieldLs) {
		comExFieldService.removeAll(comexfieldLs);
		return HdUtils.genMsg();
	}
	@RequestMapping(value = "/saveone", method = RequestMethod.POST)
	public HdMessageCode saveone(@RequestBody ComExField comexfield) {
		return comExFieldService.saveone(comexfield);
	}
}
