/*
 * Contract for reading organization trees; AuthOrgnServiceImpl builds them from recCode paths.
 */
package net.torlevo.tech.privilege.service;

import java.util.List;

import net.torlevo.tech.base.bean.HdTreeBean;

public interface AuthOrgnService {
	/** 以机构 orgnId 为根的机构树 */
	List<HdTreeBean> findTree(String orgnId);
}
