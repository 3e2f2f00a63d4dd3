package net.torlevo.tech.dao;

import java.io.Serializable;

/**
 * 分页信息：curPageNum 当前页（从1起），rowOfPage 每页行数；查询后填写 allRowNum 总行数、allPageNum 总页数。
 * startIndex/endIndex 给出时按该窗口取行，不计数；pageHql/pageParams 为调用方自带的计数语句及其参数。
 */
public class PageInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer curPageNum = 0;
	private Integer rowOfPage;
	private Integer allRowNum;
	private Integer allPageNum;
	private Integer startIndex;
	private Integer endIndex;
	private String pageHql;
	private QueryParamLs pageParams;

	public Integer getCurPageNum() {
		return curPageNum;
	}

	public void setCurPageNum(Integer curPageNum) {
		this.curPageNum = curPageNum;
	}

	public Integer getRowOfPage() {
		return rowOfPage;
	}

	public void setRowOfPage(Integer rowOfPage) {
		this.rowOfPage = rowOfPage;
	}

	public Integer getAllRowNum() {
		return allRowNum;
	}

	public void setAllRowNum(Integer allRowNum) {
		this.allRowNum = allRowNum;
	}

	public Integer getAllPageNum() {
		return allPageNum;
	}

	public void setAllPageNum(Integer allPageNum) {
		this.allPageNum = allPageNum;
	}

	public Integer getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(Integer startIndex) {
		this.startIndex = startIndex;
	}

	public Integer getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(Integer endIndex) {
		this.endIndex = endIndex;
	}

	public String getPageHql() {
		return pageHql;
	}

	public void setPageHql(String pageHql) {
		this.pageHql = pageHql;
	}

	public QueryParamLs getPageParams() {
		return pageParams;
	}

	public void setPageParams(QueryParamLs pageParams) {
		this.pageParams = pageParams;
	}
}
