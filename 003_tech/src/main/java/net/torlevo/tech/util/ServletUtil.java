/*
 * Reads the HTTP request bound to the current thread by Spring and derives the client's address
 * from it. Both methods return null when the thread is not serving a request.
 */
package net.torlevo.tech.util;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 当前 HTTP 请求的工具
 */
public class ServletUtil {

	/**
	 * 当前线程的请求，没有请求时为 null
	 */
	public static HttpServletRequest getRequest() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		// Outside a request the holder has no attributes. Non-servlet attributes are also not a
		// ServletRequestAttributes, so both cases give null.
		if (attributes instanceof ServletRequestAttributes) {
			return ((ServletRequestAttributes) attributes).getRequest();
		}
		return null;
	}

	/**
	 * 客户端 IP：先取代理头 X-Forwarded-For 的第一个地址、X-Real-IP，再取连接的远端地址
	 */
	public static String getIpAddr() {
		HttpServletRequest request = getRequest();
		if (request == null) {
			return null;
		}
		String ip = request.getHeader("X-Forwarded-For");
		if (ip != null && ip.length() > 0 && !"unknown".equalsIgnoreCase(ip)) {
			// A proxy chain is listed as "client, proxy1, proxy2". Only the first entry is kept,
			// trimmed.
			return ip.split(",")[0].trim();
		}
		ip = request.getHeader("X-Real-IP");
		if (ip != null && ip.length() > 0 && !"unknown".equalsIgnoreCase(ip)) {
			return ip;
		}
		return request.getRemoteAddr();
	}
}
