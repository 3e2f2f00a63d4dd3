/*
 * Holds one uploaded-file record and serves both as its own Spring JDBC RowMapper and as the JSON
 * shape returned to clients. Jackson annotations rename most fields; for example, entityId appears
 * as groupCode and uploadId as fileId. mapRow builds a new instance for each result row through
 * the full constructor and never touches the instance it is called on.
 */
package net.torlevo.tech.fileupload.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.jdbc.core.RowMapper;

/**
 * Implementing RowMapper lets an empty instance be passed to JdbcTemplate queries as the mapper
 * for this same type.
 */
public class ComFileUpload implements RowMapper<ComFileUpload>,Serializable {

	private static final long serialVersionUID = -3678334807568913056L;

	@JsonProperty("fileId")
	private String uploadId;

	@JsonProperty("orgName")
	private String fileName;

	/**
	 * JsonIgnore wins over JsonProperty, so the stored path never appears in the JSON output.
	 */
	@JsonIgnore
	@JsonProperty("path")
	private String filePath;

	/**
	 * The size is kept as a String, both here and when it is read from the file_size column.
	 */
	private String fileSize;

	@JsonProperty("groupCode")
	private String entityId;

	@JsonProperty("suffix")
	private String entityName;

	@JsonProperty("name")
	private String fileUuid;

	private String orgnId;
	private String teamOrgnId;

	@JsonProperty("fromIp")
	private String description;

	// 操作相关
	private String recNam;

	@JsonProperty("createTime")
	private Timestamp recTim;

	private String updNam;

	/**
	 * The value is written in GMT+8 to the minute, so an instant at 10:15:42 UTC is shown with
	 * time 18:15 and the seconds are dropped.
	 */
	@JsonProperty("endTime")
	@JsonFormat( timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm")
	private Timestamp updTim;

	public String getUploadId() {
		return uploadId;
	}

	public void setUploadId(String uploadId) {
		this.uploadId = uploadId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getFileUuid() {
		return fileUuid;
	}

	public void setFileUuid(String fileUuid) {
		this.fileUuid = fileUuid;
	}

	public String getOrgnId() {
		return orgnId;
	}

	public void setOrgnId(String orgnId) {
		this.orgnId = orgnId;
	}

	public String getTeamOrgnId() {
		return teamOrgnId;
	}

	public void setTeamOrgnId(String teamOrgnId) {
		this.teamOrgnId = teamOrgnId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRecNam() {
		return recNam;
	}

	public void setRecNam(String recNam) {
		this.recNam = recNam;
	}

	public Timestamp getRecTim() {
		return recTim;
	}

	public void setRecTim(Timestamp recTim) {
		this.recTim = recTim;
	}

	public String getUpdNam() {
		return updNam;
	}

	public void setUpdNam(String updNam) {
		this.updNam = updNam;
	}

	public Timestamp getUpdTim() {
		return updTim;
	}

	public void setUpdTim(Timestamp updTim) {
		this.updTim = updTim;
	}

	// 无参构造方法
	public ComFileUpload() {

	}

	// 有参构造方法
	public ComFileUpload(String uploadId, String fileName, String filePath, String fileSize, String entityId,
			String entityName, String fileUuid, String orgnId, String teamOrgnId, String description, String recNam,
			Timestamp recTim, String updNam, Timestamp updTim) {
		// Argument order must match the column order used in mapRow; swapping two String
		// parameters would still compile but would put values in the wrong fields.
		this.uploadId = uploadId;
		this.fileName = fileName;
		this.filePath = filePath;
		this.fileSize = fileSize;
		this.entityId = entityId;
		this.entityName = entityName;
		this.fileUuid = fileUuid;
		this.orgnId = orgnId;
		this.teamOrgnId = teamOrgnId;
		this.description = description;
		this.recNam = recNam;
		this.recTim = recTim;
		this.updNam = updNam;
		this.updTim = updTim;
	}

	@Override
	public ComFileUpload mapRow(ResultSet rs, int rowNum) throws SQLException {

		// Column names are snake_case and some differ from the field names, for example rec_name
		// feeds recNam. rowNum is unused, and an SQL NULL column leaves its field null.
		return new ComFileUpload(rs.getString("upload_id"), rs.getString("file_name"),
				rs.getString("file_path"), rs.getString("file_size"), rs.getString("entity_id"),
				rs.getString("entity_name"), rs.getString("file_uuid"), rs.getString("orgn_id"),
				rs.getString("team_orgn_id"), rs.getString("description"), rs.getString("rec_name"),
				rs.getTimestamp("rec_tim"), rs.getString("upd_name"), rs.getTimestamp("upd_tim"));
	}

}
