/*
 * Exposes ComExColumn records over REST under a fixed path, with each endpoint delegating to
 * ComExColumnService. The remove endpoints return the generic message from HdUtils.genMsg(), while
 * saveone returns the service's own message.
 */
package net.torlevo.tech.com.controller;

import java.util.List;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.com.entity.ComExColumn;
import net.torlevo.tech.com.service.ComExColumnService;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.springboot.core.HdGrid;
import net.torlevo.tech.util.HdUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

 @RestController
@RequestMapping("webresources/login/tech/ComExColumn")
public class ComExColumnController {
	@Autowired 
	private ComExColumnService comExColumnService;
	
	/**
	 * The query criteria arrive as a JSON body, and the service returns a grid page.
	 */
	@RequestMapping(value = "/find", method = RequestMethod.POST)
	public HdGrid find(@RequestBody HdQuery hdQuery) {
		return comExColumnService.find(hdQuery);
	}
	
	/**
	 * A blank id returns a new empty ComExColumn without calling the service. The id is bound from
	 * a request parameter on either GET or POST.
	 */
	@RequestMapping(value = "/findone", method = { RequestMethod.POST, RequestMethod.GET })
	public ComExColumn findone(String exColumnId) {
		if (HdUtils.strIsNull(exColumnId)) {
			return new ComExColumn();
		}
		return comExColumnService.findone(exColumnId);
	}


	/**
	 * Only exColumnId is read from the posted body; any other fields are ignored.
	 */
	@RequestMapping(value = "/remove", method = RequestMethod.POST)
	public HdMessageCode remove(@RequestBody ComExColumn comexcolumn) {
		comExColumnService.remove(comexcolumn.getExColumnId());
			return HdUtils.genMsg();
	}

	/**
	 * The whole posted list goes to the service in a single call.
	 */
	@RequestMapping(value = "/removeAll", method = RequestMethod.POST)
	public HdMessageCode removeAll(@RequestBody List<ComExColumn> comexcolumnLs) {
		comExColumnService.removeAll(comexcolumnLs);
		return HdUtils.genMsg();
	}
	/**
	 * The service's result message is returned as is.
	 */
	@RequestMapping(value = "/saveone", method = RequestMethod.POST)
	public HdMessageCode saveone(@RequestBody ComExColumn comexcolumn) {
		return comExColumnService.saveone(comexcolumn);
	}
}
