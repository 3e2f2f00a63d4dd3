/*
 * Contract for finding buttons hidden from a set of roles; AuthResourceServiceImpl hides none.
 */
package net.torlevo.tech.privilege.service;

import java.util.List;

public interface AuthResourceService {
	/** 这些角色看不到的按钮 */
	List<String> noShowBtn(List<String> roleIdLs);
}
