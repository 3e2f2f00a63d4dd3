/*
 * Collects sort entries in the order they are added; both string-based add methods ignore a null
 * or empty property.
 */
package net.torlevo.tech.dao;

import java.util.ArrayList;
import java.util.List;

public class SortParamLs {
	
	private List<SortParam> params;
	public void addParam(SortParam param) {
		params.add(param);
	}
	public void addParam(String property,String type) {
		if(property==null||"".equals(property)) return;
		// A missing or empty direction defaults to ASC, e.g. addParam("name", "") stores name ASC.
		if(type==null||"".equals(type)) type="ASC";
		SortParam sortParam = new SortParam(property,type);
		params.add(sortParam);
	}
	public void addParam(String property,String type,String alias) {
		if(property==null||"".equals(property)) return;
		// Unlike the two-argument form, type is passed on unchanged, even when null or empty.
		SortParam sortParam = new SortParam(property,type,alias);
		params.add(sortParam);
	}
	public SortParamLs() {
		params = new ArrayList<SortParam>();
	}
	public List<SortParam> getParams() {
		return params;
	}
	public void setParams(List<SortParam> params) {
		this.params = params;
	}

	
}
