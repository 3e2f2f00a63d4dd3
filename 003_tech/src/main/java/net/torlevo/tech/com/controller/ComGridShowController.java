/*
 * Grid display settings keyed by a menu id and a grid id, both taken from request parameters. find
 * returns the current settings, save replaces them with a posted list, and reset restores them,
 * all through ComGridShowService.
 */
package net.torlevo.tech.com.controller;

import java.util.List;

import net.torlevo.tech.com.entity.ComGridShow;
import net.torlevo.tech.com.service.ComGridShowService;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.util.HdUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

 @Controller
@RequestMapping("webresources/login/com/ComGridShow")
public class ComGridShowController {
	@Autowired 
	private ComGridShowService comGridShowService;
	
	@RequestMapping("/find")
	@ResponseBody
	public List<ComGridShow> find(String menuId,String gridId) {
		return comGridShowService.gridShowLs(menuId,gridId);
	}

	/**
	 * The menu and grid ids come from query parameters and the settings list from the JSON body; a
	 * fixed success message is returned.
	 */
	@RequestMapping("/save")
	@ResponseBody
	public HdMessageCode save(String menuId,String gridId, @RequestBody List<ComGridShow> gridLs) {
		comGridShowService.save(menuId,gridId,gridLs);
		return HdUtils.genMsg();
	}
    /**
     * Only the pair of ids is sent; the reset itself is done by the service.
     */
    @RequestMapping("/reset")
    @ResponseBody
    public HdMessageCode reset(String menuId,String gridId) {
		comGridShowService.reset(menuId,gridId);
		return HdUtils.genMsg();
	}
}
