/*
 * Builds ResultBean replies. The success form copies the caller's data and message; the failure
 * form copies only the exception's message and leaves data null.
 */
package net.torlevo.tech.fileupload.util;

import net.torlevo.tech.fileupload.entity.ResultBean;

/**
 * 生成接口返回结果
 */
public class ResultUtil {

	public static ResultBean returnResult(Object data, String msg) {
		ResultBean resultBean = new ResultBean();
		resultBean.setCode("1");
		resultBean.setMsg(msg);
		resultBean.setData(data);
		return resultBean;
	}

	public static ResultBean returnResult(Exception e) {
		ResultBean resultBean = new ResultBean();
		resultBean.setCode("-1");
		resultBean.setMsg(e.getMessage());
		return resultBean;
	}

}
