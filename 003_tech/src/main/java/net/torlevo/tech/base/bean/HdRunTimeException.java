/*
 * An unchecked business error that carries a message and optionally a cause; as a RuntimeException
 * it needs no throws clause.
 */
package net.torlevo.tech.base.bean;

/**
 * 业务异常，消息经 GlobalExceptionHandler 以 code "-1" 返回给调用方
 */
public class HdRunTimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public HdRunTimeException(String message) {
		super(message);
	}

	public HdRunTimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
