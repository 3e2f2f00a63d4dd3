/*
 * Carries one reply as a code string, a message and a data object of any type, each with a plain
 * getter and setter.
 */
package net.torlevo.tech.fileupload.entity;

import java.io.Serializable;

/**
 * 上传接口的返回：code "1" 成功，"-1" 失败（msg 为原因），data 为附带数据
 */
public class ResultBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;

	private String msg;

	/**
	 * Left null in the failure replies built by ResultUtil.
	 */
	private Object data;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

}
