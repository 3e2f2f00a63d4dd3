package net.torlevo.tech.privilege.controller;

import java.util.ArrayList;
import java.util.List;

import net.torlevo.tech.com.entity.VocWordSigleBean;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.privilege.entity.AuthPrivilege;
import net.torlevo.tech.privilege.entity.AuthUser;
import net.torlevo.tech.privilege.service.AuthPrivilegeService;
import net.torlevo.tech.privilege.service.PrivilegeVueService;
import net.torlevo.tech.util.HdUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 登录：账号密码、令牌、人脸。成功时回答登录用户（角色、管理员标志、令牌），失败时由全局异常处理回答 code "-1" 及原因。
 * 登录成功后会话属性 MENU_3_LEVEL 为用户可以打开的三级菜单（语音找菜单用）。
 */
@Controller
@RequestMapping("login")
public class LoginController {

	@Autowired
	private PrivilegeVueService privilegeVueService;

	@Autowired
	private AuthPrivilegeService authPrivilegeService;

	/**
	 * 账号密码登录，本程序不发验证码，因此跳过验证码
	 */
	@RequestMapping(value = "/doLogin", method = RequestMethod.POST)
	@ResponseBody
	public AuthUser doLogin(@RequestParam String account, @RequestParam String password) {
		AuthUser user = privilegeVueService.doLogin(account, password, null, true);
		initMenu(user);
		return user;
	}

	@RequestMapping(value = "/loginByToken", method = RequestMethod.POST)
	@ResponseBody
	public AuthUser loginByToken(@RequestParam String token) {
		AuthUser user = privilegeVueService.loginByToken(token);
		initMenu(user);
		return user;
	}

	/**
	 * 人脸登录，faceBase64 为照片的 base64；code "1" 时 data 为登录用户
	 */
	@RequestMapping(value = "/loginByFace", method = RequestMethod.POST)
	@ResponseBody
	public HdMessageCode loginByFace(@RequestParam String account, @RequestParam String faceBase64) {
		HdMessageCode msg = privilegeVueService.loginByFace(account, faceBase64);
		if ("1".equals(msg.getCode())) {
			initMenu((AuthUser) msg.getData());
		}
		return msg;
	}

	private void initMenu(AuthUser user) {
		List<VocWordSigleBean> menuLs = new ArrayList<>();
		for (AuthPrivilege menu : authPrivilegeService.findThirdLevelMenu(user)) {
			menuLs.add(new VocWordSigleBean(menu.getText(), menu.getPrivilegeId()));
		}
		HdUtils.getHttpSession().setAttribute("MENU_3_LEVEL", menuLs);
	}
}
