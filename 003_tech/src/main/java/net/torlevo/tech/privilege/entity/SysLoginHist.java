/*
 * JPA entity for SYS_LOGIN_HIST, one row per login or logout with its user, time, terminal kind,
 * IP, browser and outcome. It extends AuditEntityBean. SysLoginHistService records logins through
 * login() and reads the latest login or logout of a user through findRecentLogin.
 */
package net.torlevo.tech.privilege.entity;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import net.torlevo.tech.base.bean.AuditEntityBean;

/**
 * 登录历史。inoutId：'1' 登录，'0' 退出；successId：'1' 成功，'-1' 失败；
 * terminal：P 电脑，T 平板，M 移动。
 */
@Entity
@Table(name = "SYS_LOGIN_HIST")
public class SysLoginHist extends AuditEntityBean {
	private static final long serialVersionUID = 1L;
	@Id
	@Column(name = "ID")
	private String id;
	@Column(name = "USER_ID")
	private String userId;
	@Column(name = "USER_NAM")
	private String userNam;
	/**
	 * Jackson formats this value with the pattern yyyy-MM-dd HH:mm:ss in the fixed GMT+8 zone,
	 * whatever the server's zone. It parses incoming text with the same pattern; the column itself
	 * stores a Timestamp.
	 */
	@JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
	@Column(name = "LOGIN_TIM")
	private Timestamp loginTim;
	@Column(name = "TERMINAL")
	private String terminal;
	@Column(name = "IP")
	private String ip;
	@Column(name = "BROWSER")
	private String browser;
	@Column(name = "INOUT_ID")
	private String inoutId;
	/**
	 * Failure is stored as "-1", not "0", so code that looks for failed attempts must compare with
	 * "-1".
	 */
	@Column(name = "SUCCESS_ID")
	private String successId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserNam() {
		return userNam;
	}

	public void setUserNam(String userNam) {
		this.userNam = userNam;
	}

	public Timestamp getLoginTim() {
		return loginTim;
	}

	public void setLoginTim(Timestamp loginTim) {
		this.loginTim = loginTim;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getBrowser() {
		return browser;
	}

	public void setBrowser(String browser) {
		this.browser = browser;
	}

	public String getInoutId() {
		return inoutId;
	}

	public void setInoutId(String inoutId) {
		this.inoutId = inoutId;
	}

	public String getSuccessId() {
		return successId;
	}

	public void setSuccessId(String successId) {
		this.successId = successId;
	}
}
