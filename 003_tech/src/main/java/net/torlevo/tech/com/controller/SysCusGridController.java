/*
 * Maps the HTTP endpoints behind the grid column chooser and the advanced-query form. Two
 * endpoints return view names, and the other endpoints exchange JSON. The JSON endpoints hand the
 * posted CusTableBean to SysCusGridService, which reads and rewrites the current user's saved
 * column choices for one grid. The operator list is built here and does not depend on the request.
 */
package net.torlevo.tech.com.controller;

import java.util.ArrayList;
import java.util.List;

import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.com.entity.CusGridBean;
import net.torlevo.tech.com.entity.CusTableBean;
import net.torlevo.tech.com.service.SysCusGridService;
import net.torlevo.tech.privilege.entity.SysCode;
import net.torlevo.tech.util.HdUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("webresources/login/com/SysCusGrid")
public class SysCusGridController {
	@Autowired
	private SysCusGridService sysCusGridService;

	/**
	 * The type parameter is accepted but not read, so every call renders the same view.
	 */
	@RequestMapping("/show.htm")
	public String show(String type) {
		return "com/gridsel";
	}

	/**
	 * As with show, type is ignored and the view name is fixed.
	 */
	@RequestMapping("/adquery.htm")
	public String adquery(String type) {
		return "com/adquery";
	}

	@ResponseBody
	@RequestMapping("/addrop")
	public List<SysCode> addrop(@RequestBody CusTableBean bean) {
		return sysCusGridService.genDrop(bean);
	}

	@ResponseBody
	@RequestMapping("/adrel")
	public List<SysCode> adrel(@RequestBody CusTableBean bean) {
		List<SysCode> result = new ArrayList<SysCode>();
		SysCode code = new SysCode();
		code.setFieldCod("=");
		code.setFieldNam("=");
		result.add(code);
		code = new SysCode();
		code.setFieldCod(">");
		code.setFieldNam(">");
		result.add(code);
		code = new SysCode();
		code.setFieldCod("<");
		code.setFieldNam("<");
		result.add(code);
		code = new SysCode();
		code.setFieldCod("%like%");
		code.setFieldNam("%like%");
		result.add(code);

		code = new SysCode();
		code.setFieldCod("not null");
		code.setFieldNam("not null");
		result.add(code);

		code = new SysCode();
		code.setFieldCod("is null");
		code.setFieldNam("is null");
		result.add(code);
		return result;
	}

	@RequestMapping("/find")
	@ResponseBody
	public CusTableBean find(@RequestBody CusTableBean bean) {
		return sysCusGridService.findGrid(bean);
	}

	@RequestMapping("/save")
	@ResponseBody
	public HdMessageCode save(String gridSelId, String fileIds) {
		sysCusGridService.save(gridSelId, fileIds);
		return HdUtils.genMsg();
	}

	@ResponseBody
	@RequestMapping("/findSel")
	public List<CusGridBean> findSel(@RequestBody CusTableBean bean) {
		return sysCusGridService.findByType(true, bean);
	}

	@ResponseBody
	@RequestMapping("/findNotSel")
	public List<CusGridBean> findNotSel(@RequestBody CusTableBean bean) {
		return sysCusGridService.findByType(false, bean);
	}

}
