/*
 * Contract for per-user grid column choices: listing chosen or unchosen columns, rewriting a
 * grid's choices, and building the field list for advanced queries.
 */
package net.torlevo.tech.com.service;

import java.util.List;

import net.torlevo.tech.com.entity.CusGridBean;
import net.torlevo.tech.com.entity.CusTableBean;
import net.torlevo.tech.privilege.entity.SysCode;

public interface SysCusGridService {

	public List<CusGridBean> findByType(boolean isSel, CusTableBean bean);

	public CusTableBean findGrid(CusTableBean bean);

	public void save(String gridSelId, String selIds);

	List<SysCode> genDrop(CusTableBean bean);

}
