package net.torlevo.tech.msg.entity;

import java.io.Serializable;

/**
 * 返回给前端的统一消息：code "1" 成功，"-1" 失败（message 为原因），data 为附带数据
 */
public class HdMessageCode implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String message;
	private Object data;

	public HdMessageCode() {
	}

	public HdMessageCode(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
