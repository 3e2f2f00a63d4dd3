/*
 * Logs any exception that escapes a controller, with its stack trace, and turns it into an
 * HdMessageCode with code "-1".
 */
package net.torlevo.tech.base.bean;

import net.torlevo.tech.msg.entity.HdMessageCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 全局异常处理：路由抛出的异常以 HdMessageCode（code "-1"，message 为异常信息）返回；
 * 包在其他异常里的业务异常（如提交时监听器抛出的 HdRunTimeException）取其本身的信息
 */
@RestControllerAdvice
public class GlobalExceptionHandler {
	private static Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

	@ExceptionHandler(Exception.class)
	public HdMessageCode handle(Exception e) {
		log.error(e.getMessage(), e);
		// Walks the cause chain from the outside inward, and the first HdRunTimeException found
		// wins. For example, a wrapper whose cause is HdRunTimeException("x") yields message "x",
		// not the wrapper's text.
		for (Throwable t = e; t != null; t = t.getCause()) {
			if (t instanceof HdRunTimeException) {
				return new HdMessageCode("-1", t.getMessage());
			}
		}
		// With no business exception in the chain, the outer exception's own message is used, even
		// if it is null.
		return new HdMessageCode("-1", e.getMessage());
	}
}
