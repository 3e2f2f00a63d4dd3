package net.torlevo.tech.privilege.service;

import net.torlevo.tech.privilege.entity.SysLoginHist;

public interface SysLoginHistService {
	/** 登记当前用户的一次成功登录 */
	void login();
	/** 当前请求的终端：P 电脑，T 平板，M 移动 */
	String getTerminal();
	/** 用户最近一次成功的登录（inoutId '1'）或退出（'0'）记录 */
	SysLoginHist findRecentLogin(String inoutId, String userId);
}
