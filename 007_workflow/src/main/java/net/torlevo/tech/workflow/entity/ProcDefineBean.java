/*
 * Holds the id, name and version of a process definition for grid rows. It also resolves a form
 * route from a process definition id and a task key, using a static table keyed either by process
 * key or by process key joined to task key with an underscore.
 */
package net.torlevo.tech.workflow.entity;

import java.util.HashMap;

public class ProcDefineBean {
	private static HashMap<String,String> FORMKEY = new HashMap<String,String>();
	
	static {
		FORMKEY.put("test", "com/comflowdemoform");
		FORMKEY.put("vacation", "com/comflowdemoform");
	}
	
	private static final long serialVersionUID = 1L;
	
	private String id;
	/**名称*/
	private String name;
	/**版本号*/
	private String version;
	
	/**
	 * 获取跳转页面前端路由
	 * @param procDefineId
	 * @param taskKey
	 * @return
	 */
	public static String findFormKey(String procDefineId,String taskKey) {
		// procDefineId must contain a colon: "vacation:3:7501" gives procKey "vacation", while an
		// id without a colon makes indexOf return -1 and substring throw.
		int index = procDefineId.indexOf(":");
		String procKey = procDefineId.substring(0, index);
		// A task-specific entry wins. With taskKey "approve", the lookup tries "vacation_approve"
		// first, then falls back to "vacation", and returns null if neither is mapped.
		if(FORMKEY.get(procKey+"_"+taskKey)!=null) {
			return FORMKEY.get(procKey+"_"+taskKey);
		}else {
			return FORMKEY.get(procKey);
		}
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
