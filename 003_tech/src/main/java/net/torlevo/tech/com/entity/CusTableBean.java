/*
 * Request and response body for the column endpoints: a grid identifier plus nested column lists,
 * of which the service reads and replaces only the first inner list.
 */
package net.torlevo.tech.com.entity;

import java.io.Serializable;
import java.util.List;

public class CusTableBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String gridSelId;
	/**
	 * Index 0 must exist for every service call, or get(0) fails. Only index 0 is read or replaced
	 * by the service.
	 */
	private List<List<CusGridBean>> columns;

	public String getGridSelId() {
		return gridSelId;
	}

	public void setGridSelId(String gridSelId) {
		this.gridSelId = gridSelId;
	}

	public List<List<CusGridBean>> getColumns() {
		return columns;
	}

	public void setColumns(List<List<CusGridBean>> columns) {
		this.columns = columns;
	}
}
