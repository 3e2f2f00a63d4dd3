/*
 * Contract for ComFileUpload records: list them by table name and record id, fetch one or its full
 * path by file id, and save, update or remove one.
 */
package net.torlevo.tech.com.service;

import java.util.List;

import net.torlevo.tech.fileupload.entity.ComFileUpload;

public interface ComFileUploadService {

	List<ComFileUpload> find(String tableName, String recordId);

	ComFileUpload findById(String fileId);

	String findFullPath(String fileId);

	void remove(String fileId);

	void save(ComFileUpload comFileUpload);

	void update(ComFileUpload comFileUpload);

}
