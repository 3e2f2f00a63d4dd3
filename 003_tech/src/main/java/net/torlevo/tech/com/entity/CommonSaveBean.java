package net.torlevo.tech.com.entity;

/**
 * One posted column to save: its key and its label.
 */
public class CommonSaveBean {
	private String key;
	private String label;

	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
}
