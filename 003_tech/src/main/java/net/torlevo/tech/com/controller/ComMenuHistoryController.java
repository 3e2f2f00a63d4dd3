/*
 * Records each user's menu clicks and serves two ten-row lists built from those records. menuClick
 * looks up the ComMenuHistory row for the current user and the posted menu id. If one exists it
 * raises its count and refreshes its update time; if not, it creates the row with count 1.
 * menuCommonUse ranks the user's rows by count, and menuRecentUse ranks them by update time, so
 * both read what menuClick writes.
 */
package net.torlevo.tech.com.controller;

import java.util.List;

import net.torlevo.tech.com.entity.ComMenuHistory;
import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.PageInfo;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.util.HdUtils;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value="/webresources/login/com/ComMenuHistory")
public class ComMenuHistoryController {
	
	/**
	 * The JSON body is bound to MenuItem, whose title and path are stored only when a new row is
	 * created, so a later click with a changed title or path keeps the stored values.
	 */
	@RequestMapping(value = "/menuClick")
	@ResponseBody
	public void menuClick(@RequestBody MenuItem json){
		String userId = HdUtils.getCurUser().getUserId();
		String jpql = "select a from ComMenuHistory a where a.menuId = :menuId and a.userId = :userId";
		QueryParamLs paramLs = new QueryParamLs();
		String menuId = json.getMenuId();
		paramLs.addParam("menuId", menuId);
		paramLs.addParam("userId", userId);
		List<ComMenuHistory> list = JpaUtils.findAll(jpql, paramLs);
		// Only the first match is updated; a menu clicked three times before has count 3 here and
		// leaves with 4.
		if(list.size()>0){
			ComMenuHistory menuHis = list.get(0);
			menuHis.setCount(menuHis.getCount()+1);
			menuHis.setUpdateTime(HdUtils.getDateTime());
			JpaUtils.update(menuHis);
		}else{
			ComMenuHistory comMenuHistory = new ComMenuHistory();
			comMenuHistory.setHistoryId(HdUtils.genUuid());
			comMenuHistory.setMenuId(menuId);
			comMenuHistory.setUserId(userId);
			comMenuHistory.setUrl(json.getPath());
			comMenuHistory.setTitle(json.getTitle());
			comMenuHistory.setUpdateTime(HdUtils.getDateTime());
			comMenuHistory.setCount(1);
			// New rows start with weight 0, and nothing in this class changes it.
			comMenuHistory.setWeight(0d);
			JpaUtils.save(comMenuHistory);
		}
	}
	
	
	@RequestMapping(value = "/menuCommonUse")
	@ResponseBody
	public HdMessageCode menuCommonUse(){
		HdMessageCode msg = HdUtils.genMsg();
		String jpql = "select a from ComMenuHistory a where a.userId = :userId order by a.count desc";
		QueryParamLs paramLs = new QueryParamLs();
		paramLs.addParam("userId", HdUtils.getCurUserId());
		// Page 1 at 10 rows per page limits the reply to the ten highest counts; menuRecentUse
		// uses the same paging with time ordering.
		PageInfo pageInfo = new PageInfo();
		pageInfo.setCurPageNum(1);
		pageInfo.setRowOfPage(10);
		List<ComMenuHistory> list = JpaUtils.findAll(jpql, paramLs, pageInfo);
		msg.setData(list);
		return msg;
	}
	
	@RequestMapping(value = "/menuRecentUse")
	@ResponseBody
	public HdMessageCode menuRecentUse(){
		HdMessageCode msg = HdUtils.genMsg();
		String jpql = "select a from ComMenuHistory a where a.userId = :userId order by a.updateTime desc";
		QueryParamLs paramLs = new QueryParamLs();
		paramLs.addParam("userId", HdUtils.getCurUserId());
		PageInfo pageInfo = new PageInfo();
		pageInfo.setCurPageNum(1);
		pageInfo.setRowOfPage(10);
		List<ComMenuHistory> list = JpaUtils.findAll(jpql, paramLs, pageInfo);
		msg.setData(list);
		return msg;
	}
	
	/**
	 * Shape of the menuClick request body; the no-argument constructor and setters let the JSON
	 * binder fill it.
	 */
	private static class MenuItem{
		String title;
		String menuId;
		String path;
		public MenuItem(){}
		
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getMenuId() {
			return menuId;
		}
		public void setMenuId(String menuId) {
			this.menuId = menuId;
		}
		public String getPath() {
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
	}
}
