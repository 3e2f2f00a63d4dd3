/*
 * Exposes message (ComMsg) and message-receipt (ComMsgRec) operations over HTTP, each handler
 * passing its bound input to ComMsgService and returning that service's result. Queries arrive as
 * HdQuery JSON bodies and come back as HdGrid pages. Lookups by message id return the users, roles
 * or tree beans linked to that message. Only findone, findoneRec, remove and removeAll add logic
 * of their own: the first two short-circuit blank ids, and the removals answer with a fresh
 * HdUtils.genMsg() rather than a service result.
 */
package net.torlevo.tech.com.controller;

import java.util.List;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.base.bean.HdTreeBean;
import net.torlevo.tech.com.entity.ComMsg;
import net.torlevo.tech.com.entity.ComMsgRec;
import net.torlevo.tech.com.service.ComMsgService;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.privilege.entity.AuthRole;
import net.torlevo.tech.privilege.entity.AuthUser;
import net.torlevo.tech.springboot.core.HdGrid;
import net.torlevo.tech.util.HdUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value="webresources/login/com/ComMsg")
public class ComMsgController {
    
    @Autowired
    private ComMsgService comMsgService;

	@RequestMapping(value = "/find")
	@ResponseBody
	public HdGrid find(@RequestBody HdQuery hdQuery){
		return comMsgService.find(hdQuery);
	}
	
	@RequestMapping(value = "/find/rec")
	@ResponseBody
	public HdGrid findRec(@RequestBody HdQuery hdQuery){
		return comMsgService.findRec(hdQuery);
	}
	
	@RequestMapping(value = "/find/user")
	@ResponseBody
	public HdGrid findUser(@RequestBody HdQuery hdQuery){
		return comMsgService.findUser(hdQuery);
	}
	
	@RequestMapping(value = "/find/role")
	@ResponseBody
	public HdGrid findRole(@RequestBody HdQuery hdQuery){
		return comMsgService.findRole(hdQuery);
	}
	
	/**
	 * msgId comes from a plain request parameter, not the body. When strIsNull reports it missing,
	 * the caller gets an empty ComMsg instead of a service lookup, so a form can open with blank
	 * fields.
	 */
	@RequestMapping(value = "/findone")
	@ResponseBody
	public ComMsg findone(String msgId){
		if(HdUtils.strIsNull(msgId)){
			return new ComMsg();
		}
		return comMsgService.findone(msgId);
	}
	
	/**
	 * Same blank-id rule as findone, yielding an empty ComMsgRec.
	 */
	@RequestMapping(value = "/findone/rec")
	@ResponseBody
	public ComMsgRec findoneRec(String msgId){
		if(HdUtils.strIsNull(msgId)){
			return new ComMsgRec();
		}
		return comMsgService.findoneRec(msgId);
	}
	
	@RequestMapping(value = "/remove")
	@ResponseBody
	public HdMessageCode remove(@RequestBody ComMsg commsg){
		
		// Only the msgId of the posted object is used; its other fields are ignored.
		comMsgService.remove(commsg.getMsgId());
		return HdUtils.genMsg();
	}
	
	@RequestMapping(value="/removeAll")
	@ResponseBody
	public HdMessageCode removeAll(@RequestBody List<ComMsg> commsgLs){
		comMsgService.removeAll(commsgLs);
		return HdUtils.genMsg();
	}
	
	@RequestMapping(value="/saveone")
	@ResponseBody
	public HdMessageCode saveone(@RequestBody ComMsg commsg){
		return comMsgService.saveone(commsg) ;
	}
	
	@RequestMapping(value = "/read")
	@ResponseBody
	public HdMessageCode read(@RequestBody ComMsgRec comMsgRec){
		
		return comMsgService.read(comMsgRec);
	}
	/**
	 * An overload of read bound to a different path, so single and batch marking are told apart by
	 * URL, with a JSON array body for the batch.
	 */
	@RequestMapping(value = "/batch/read")
	@ResponseBody
	public HdMessageCode read(@RequestBody List<ComMsgRec> comMsgRecs){
		
		return comMsgService.read(comMsgRecs);
	}
	

	@RequestMapping(value = "/send")
	@ResponseBody
	public HdMessageCode send(String msgId){
		// The two extra arguments of sendMsg are always null from this endpoint.
		return comMsgService.sendMsg(msgId,null,null);
	}
	@RequestMapping(value = "/role/find")
	@ResponseBody
	public HdGrid roleFind(@RequestBody HdQuery hdQuery){
		return comMsgService.roleFind(hdQuery);
	}
	@RequestMapping(value = "/orgn/find")
	@ResponseBody
	public HdGrid orgnFind(@RequestBody HdQuery hdQuery){
		return comMsgService.orgnFind(hdQuery);
	}
	@RequestMapping(value = "/findOrgnByMsgId/{msgId}")
	@ResponseBody
	public List<HdTreeBean> findOrgnByMsgId(@PathVariable String msgId){
		return comMsgService.findOrgnByMsgId(msgId);
	}
	@RequestMapping(value = "/findUserByMsgId/{msgId}")
	@ResponseBody
	public List<AuthUser> findUserByMsgId(@PathVariable String msgId){
		return comMsgService.findUserByMsgId(msgId);
	}
	@RequestMapping(value = "/findRoleByMsgId/{msgId}")
	@ResponseBody
	public List<AuthRole> findRoleByMsgId(@PathVariable String msgId){
		return comMsgService.findRoleByMsgId(msgId);
	}
}
