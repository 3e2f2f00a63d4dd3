/*
 * Carries a URL together with a list of CommonSaveBean column entries, as plain get/set properties
 * with no logic.
 */
package net.torlevo.tech.com.entity;

import java.util.List;

public class PdfPrintSettingSaveBean {
	String url;

	List<CommonSaveBean> columns;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}



	public List<CommonSaveBean> getColumns() {
		return columns;
	}

	public void setColumns(List<CommonSaveBean> columns) {
		this.columns = columns;
	}
	
	
}
