/*
 * Holds one page of grid data, the page's rows plus the total row count over all pages, and is
 * ready to serialize.
 */
package net.torlevo.tech.springboot.core;

import java.util.ArrayList;
import java.util.List;

/**
 * 表格分页结果：当前页数据 rows 与总行数 total
 */
@SuppressWarnings("rawtypes")
public class HdGrid {
	/**
	 * The defaults, an empty list and a total of 0, make an unfilled grid read as an empty result.
	 */
	private List rows = new ArrayList();
	private long total = 0;

	public List getRows() {
		return rows;
	}

	public void setRows(List rows) {
		this.rows = rows;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}
}
