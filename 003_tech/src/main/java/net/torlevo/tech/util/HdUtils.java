/*
 * Static helpers shared by services and routes. The current user moves through the Shiro session:
 * setCurUser stores it under USER_KEY after login, and getCurUser and getCurUserId read it back.
 * They yield null instead of failing when there is no session. The class also builds success
 * messages, makes 32-character ids, and parses date strings in GMT+8 into Timestamps, failing with
 * an HdRunTimeException. It looks up code-table names and user names through JpaUtils queries.
 */
package net.torlevo.tech.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.torlevo.tech.base.bean.HdRunTimeException;
import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.privilege.entity.AuthUser;
import net.torlevo.tech.privilege.entity.SysCode;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;

/**
 * 公共工具：当前用户、消息、id、日期、字符串
 */
public class HdUtils {

	/** 登录用户在 Shiro 会话中的属性名 */
	public static final String USER_KEY = "user";

	/**
	 * 登录成功后把用户存入 Shiro 会话（属性 "user"），之后的请求由 getCurUser 读取
	 */
	public static void setCurUser(AuthUser user) {
		SecurityUtils.getSubject().getSession().setAttribute(USER_KEY, user);
	}

	/**
	 * 当前登录用户；没有 Shiro 主体、没有会话或未登录时为 null（也用于请求之外的线程）
	 */
	public static AuthUser getCurUser() {
		try {
			// getSession(false) never creates a session, so an anonymous caller that only asks for
			// the user does not start a new session.
			Session session = SecurityUtils.getSubject().getSession(false);
			if (session == null) {
				return null;
			}
			return (AuthUser) session.getAttribute(USER_KEY);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getCurUserId() {
		AuthUser user = getCurUser();
		return user == null ? null : user.getUserId();
	}

	/**
	 * 当前请求的 HttpSession；没有请求时为 null
	 */
	public static HttpSession getHttpSession() {
		HttpServletRequest request = ServletUtil.getRequest();
		// Unlike the Shiro read above, request.getSession() creates an HttpSession when the
		// request has none.
		return request == null ? null : request.getSession();
	}

	/**
	 * 成功消息，code 为 "1"
	 */
	public static HdMessageCode genMsg() {
		return new HdMessageCode("1", "操作成功");
	}

	/**
	 * 带数据的成功消息
	 */
	public static HdMessageCode genMsg(Object data) {
		HdMessageCode msg = genMsg();
		msg.setData(data);
		return msg;
	}

	/**
	 * 32 位十六进制的唯一 id
	 */
	public static String genUuid() {
		// A random UUID has 36 characters. Dropping its 4 hyphens leaves 32 hex digits.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String generateUUID() {
		return genUuid();
	}

	public static Timestamp getDateTime() {
		return new Timestamp(System.currentTimeMillis());
	}

	public static boolean strIsNull(String str) {
		// Only null and "" count as empty. A whitespace-only string such as " " is not null here.
		return str == null || "".equals(str);
	}

	public static boolean strNotNull(String str) {
		return !strIsNull(str);
	}

	/**
	 * 逗号分隔的字符串转为列表（保持顺序，去掉空白项）；null 或空串为空列表
	 */
	public static List<String> paraseStrs(String strs) {
		List<String> result = new ArrayList<String>();
		if (strs == null) {
			return result;
		}
		// Each piece is trimmed and blank pieces are dropped. For example, "a, ,b," yields [a, b].
		for (String str : strs.split(",")) {
			String s = str.trim();
			if (s.length() > 0) {
				result.add(s);
			}
		}
		return result;
	}

	/**
	 * "yyyy-MM-dd" 或 "yyyy-MM-dd HH:mm"（也接受 "yyyy-MM-dd HH:mm:ss"）转为时间；空为 null
	 */
	public static Timestamp strToDate(String str) {
		return parseTime(str);
	}

	/**
	 * "yyyy-MM-dd HH:mm"（也接受 "yyyy-MM-dd" 与 "yyyy-MM-dd HH:mm:ss"）转为时间；空为 null
	 */
	public static Timestamp strToDateTime(String str) {
		return parseTime(str);
	}

	private static Timestamp parseTime(String str) {
		if (str == null || str.trim().length() == 0) {
			return null;
		}
		String value = str.trim();
		String pattern;
		// The pattern is chosen by length after trimming. Up to 10 characters (the length of
		// yyyy-MM-dd) means date only; 11 to 16 means minutes; anything longer means seconds. For
		// example, "not-a-date" has 10 characters, so it is parsed as yyyy-MM-dd and fails.
		if (value.length() <= 10) {
			pattern = "yyyy-MM-dd";
		} else if (value.length() <= 16) {
			pattern = "yyyy-MM-dd HH:mm";
		} else {
			pattern = "yyyy-MM-dd HH:mm:ss";
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Non-lenient parsing rejects out-of-range fields, such as month 13, instead of rolling
		// them into the next year.
		format.setLenient(false);
		// 与实体显示时间的时区（@JsonFormat timezone = "GMT+8"）一致
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		try {
			return new Timestamp(format.parse(value).getTime());
		} catch (ParseException e) {
			// The message keeps the untrimmed input. The route tests expect exactly
			// "日期格式错误:not-a-date" for the input "not-a-date".
			throw new HdRunTimeException("日期格式错误:" + str);
		}
	}

	/**
	 * 代码表中类型 codeType、代码 code 的名称；找不到时为 null
	 */
	public static String getSysCodeName(String codeType, String code) {
		if (codeType == null || code == null) {
			return null;
		}
		QueryParamLs params = new QueryParamLs();
		params.addParam("codTyp", codeType);
		params.addParam("fieldCod", code);
		List<SysCode> codes = JpaUtils.findAll("select a from SysCode a where a.codTyp = :codTyp and a.fieldCod = :fieldCod", params);
		// If several rows share the type and code, the first returned row's name is used.
		return codes.isEmpty() ? null : codes.get(0).getFieldNam();
	}

	/**
	 * 用户id对应的姓名；找不到时为 null
	 */
	public static String getPerName(String userId) {
		if (userId == null) {
			return null;
		}
		// A missing user comes back from findById as null, and that null is passed on as null.
		AuthUser user = JpaUtils.findById(AuthUser.class, userId);
		return user == null ? null : user.getName();
	}

	public static String toJson(Object obj) {
		return JsonUtils.toJson(obj);
	}
}
