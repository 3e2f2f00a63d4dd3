/*
 * Binds the hd.fileupload settings: the table that holds upload records, the storage directory and
 * the two comma-separated suffix lists. Each is exposed through a getter and setter pair that
 * Spring's property binder fills.
 */
package net.torlevo.tech.fileupload.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 文件上传配置 hd.fileupload.*（type 由两个自动配置的条件读取）
 */
@ConfigurationProperties(prefix = "hd.fileupload")
public class FileUploadProperties {

	// 存放上传记录的表名，原样拼进SQL
	private String tableName;

	// FILE：本地存放目录；FTP：hd.ftp.upload.path 之下的目录
	private String path;

	// 允许的图片后缀，逗号分隔，带点，如 .jpg,.png
	private String imageSuffix;

	// 允许的文件后缀，逗号分隔，带点
	private String fileSuffix;

	/**
	 * None of these fields has an initializer, so each getter returns null while its property is
	 * unset.
	 */
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getImageSuffix() {
		return imageSuffix;
	}

	public void setImageSuffix(String imageSuffix) {
		this.imageSuffix = imageSuffix;
	}

	public String getFileSuffix() {
		return fileSuffix;
	}

	public void setFileSuffix(String fileSuffix) {
		this.fileSuffix = fileSuffix;
	}

}
