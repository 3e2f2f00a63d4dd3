package net.torlevo.tech.privilege.controller;

/**
 * 登录失败的原因及其提示
 */
public enum LoginResult {
	wrongValidateCode("验证码错误"),
	unknowUser("用户不存在"),
	wrongPassword("账号或密码错误"),
	accountLocked("账号已锁定"),
	accountExpired("账号已失效"),
	accountStopped("账号已停用"),
	passwordExpired("密码已过期");

	private final String message;

	LoginResult(String message) {
		this.message = message;
	}

	public static LoginResult getInstance(String key) {
		return valueOf(key);
	}

	public String getMessage() {
		return message;
	}
}
