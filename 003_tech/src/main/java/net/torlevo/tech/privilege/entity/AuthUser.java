/*
 * Maps one row of AUTH_USER through JPA and uses its @Transient fields to carry per-login data
 * that is never written to the table. HdRealm looks a user up by account and compares the stored
 * password hash. AuthPrivilegeServiceImpl.findThirdLevelMenu reads isAdmin and roleIdLs to decide
 * which menus the user gets. The status flags are strings compared with literals such as "1".
 * Wherever the code uses "1".equals(...), a null flag therefore counts as not set.
 */
package net.torlevo.tech.privilege.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 用户。登录时填写的角色、管理员标志、令牌、IP、浏览器等不入库（@Transient），随用户存入 Shiro 会话，
 * 因此本类可序列化。
 */
@Entity
@Table(name = "AUTH_USER")
public class AuthUser implements Serializable {
	/**
	 * Java serialization checks this value when a serialized user is read back. Changing it makes
	 * users serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/** 用户id */
	@Id
	@Column(name = "USER_ID")
	private String userId;
	/** 登录账号 */
	@Column(name = "ACCOUNT")
	private String account;
	/** 密码散列（Password.hash） */
	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	@Column(name = "PASSWORD")
	private String password;
	/** 姓名 */
	@Column(name = "NAME")
	private String name;
	/** 性别 */
	@Column(name = "SEX")
	private String sex;
	/** 所属组织 */
	@Column(name = "ORGN_ID")
	private String orgnId;
	/** 所属单位 */
	@Column(name = "UNIT_ID")
	private String unitId;
	/** 所属班组 */
	@Column(name = "TEAM_ORGN_ID")
	private String teamOrgnId;
	/** 删除标志，'0' 有效 */
	@Column(name = "DEL_FLG")
	private String delFlg;
	/** 锁定标志，'1' 锁定 */
	@Column(name = "LOCK_ID")
	private String lockId;
	/** 停用标志，'1' 停用 */
	@Column(name = "STOP_ID")
	private String stopId;
	/** 密码永不过期，'1' 是 */
	@Column(name = "PW_NEVER_PASS_ID")
	private String pwNeverPassId;
	/** 密码有效天数 */
	@Column(name = "PW_VALID_DAYS")
	private Integer pwValidDays;
	/** 上次修改密码时间 */
	@Column(name = "PW_MODIFY_TIM")
	private Timestamp pwModifyTim;
	/** 账号失效时间 */
	@Column(name = "ACCOUNT_PASS_DATE")
	private Timestamp accountPassDate;
	/** 下次登录须改密码，'1' 是 */
	@Column(name = "NEXT_CHG_ID")
	private String nextChgId;

	/** 角色id列表 */
	@Transient
	private List<String> roleIdLs = new ArrayList<String>();
	/** 是否管理员 */
	@Transient
	private boolean admin;
	/** 登录令牌 */
	@Transient
	private String token;
	/** 登录 IP */
	@Transient
	private String ip;
	/** 浏览器（User-Agent） */
	@Transient
	private String browser;
	/** 不显示的按钮 */
	@Transient
	private List<String> hidBtnLs = new ArrayList<String>();
	/** 头像地址 */
	@Transient
	private String avatar;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * Returns the stored hash, not the plain password. HdRealm hashes the submitted text with
	 * Password.hash and compares the result with String.equals, so this value must be exactly what
	 * Password.hash produced. Because of WRITE_ONLY, Jackson accepts this property from incoming
	 * JSON but leaves it out of the JSON it writes.
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getOrgnId() {
		return orgnId;
	}

	public void setOrgnId(String orgnId) {
		this.orgnId = orgnId;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public String getTeamOrgnId() {
		return teamOrgnId;
	}

	public void setTeamOrgnId(String teamOrgnId) {
		this.teamOrgnId = teamOrgnId;
	}

	public String getDelFlg() {
		return delFlg;
	}

	public void setDelFlg(String delFlg) {
		this.delFlg = delFlg;
	}

	/**
	 * Only the exact string "1" counts as locked, and HdRealm then throws LockedAccountException.
	 * Null or any other value lets login go on.
	 */
	public String getLockId() {
		return lockId;
	}

	public void setLockId(String lockId) {
		this.lockId = lockId;
	}

	public String getStopId() {
		return stopId;
	}

	public void setStopId(String stopId) {
		this.stopId = stopId;
	}

	public String getPwNeverPassId() {
		return pwNeverPassId;
	}

	public void setPwNeverPassId(String pwNeverPassId) {
		this.pwNeverPassId = pwNeverPassId;
	}

	public Integer getPwValidDays() {
		return pwValidDays;
	}

	public void setPwValidDays(Integer pwValidDays) {
		this.pwValidDays = pwValidDays;
	}

	public Timestamp getPwModifyTim() {
		return pwModifyTim;
	}

	public void setPwModifyTim(Timestamp pwModifyTim) {
		this.pwModifyTim = pwModifyTim;
	}

	public Timestamp getAccountPassDate() {
		return accountPassDate;
	}

	public void setAccountPassDate(Timestamp accountPassDate) {
		this.accountPassDate = accountPassDate;
	}

	public String getNextChgId() {
		return nextChgId;
	}

	public void setNextChgId(String nextChgId) {
		this.nextChgId = nextChgId;
	}

	/**
	 * The list starts empty rather than null, but setRoleIdLs accepts null. For a non-admin,
	 * findThirdLevelMenu treats null and empty alike and returns no menus.
	 */
	public List<String> getRoleIdLs() {
		return roleIdLs;
	}

	public void setRoleIdLs(List<String> roleIdLs) {
		this.roleIdLs = roleIdLs;
	}

	/**
	 * This flag has no column, so it is false until something sets it. When it is true,
	 * findThirdLevelMenu drops the role filter and returns every third-level menu.
	 */
	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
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

	/**
	 * Starts as an empty list rather than null.
	 */
	public List<String> getHidBtnLs() {
		return hidBtnLs;
	}

	public void setHidBtnLs(List<String> hidBtnLs) {
		this.hidBtnLs = hidBtnLs;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
