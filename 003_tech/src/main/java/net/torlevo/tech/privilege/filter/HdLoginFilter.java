/*
 * Shiro access filter that lets a request through only when HdUtils.getCurUser() returns a user.
 * Otherwise it writes the JSON error itself instead of redirecting to a login page.
 */
package net.torlevo.tech.privilege.filter;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.util.HdUtils;

import org.apache.shiro.web.filter.AccessControlFilter;
import org.apache.shiro.web.util.WebUtils;

/**
 * webresources/login/** 的过滤器：会话中有登录用户（HdUtils.getCurUser()，账号密码、令牌、人脸登录都会放入）才放行，
 * 否则直接回答 401 和 code "-1" 的消息，不跳转。
 */
public class HdLoginFilter extends AccessControlFilter {

	@Override
	protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
		return HdUtils.getCurUser() != null;
	}

	@Override
	protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws Exception {
		HttpServletResponse httpResponse = WebUtils.toHttp(response);
		httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		// The content type is set before getWriter is called, so the writer encodes the Chinese
		// message in UTF-8.
		httpResponse.setContentType("application/json;charset=UTF-8");
		httpResponse.getWriter().write(HdUtils.toJson(new HdMessageCode("-1", "未登录或会话已超时，请重新登录")));
		// Returning false tells Shiro the response is complete, so the chain stops and the
		// protected resource is never reached.
		return false;
	}
}
