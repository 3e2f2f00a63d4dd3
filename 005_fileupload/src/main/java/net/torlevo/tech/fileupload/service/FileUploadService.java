/*
 * Contract for storing uploaded files together with their database records. It is implemented here
 * by a local-disk variant and an FTP variant that share the same record logic. A group id ties
 * several uploads together; an upload may start without one and be linked later through
 * updateByGroupId.
 */
package net.torlevo.tech.fileupload.service;

import java.awt.image.BufferedImage;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.torlevo.tech.fileupload.config.FileUploadProperties;
import net.torlevo.tech.fileupload.entity.ComFileUpload;
import net.torlevo.tech.fileupload.util.FtpClientUtil;

import org.springframework.web.multipart.MultipartFile;

/**
 * 📁上传业务
 *
 * 文件上传业务层，需要对上传组批量操作，请勿删除所有groupId相关的代码 <b>注意:上传时 ，请始终保证传递 groupId相同的值避免查询不到</b>
 */
public interface FileUploadService {
	public void setFileUploadProperties(FileUploadProperties fileUploadProperties);

	public FileUploadProperties getFileUploadProperties();

	public ComFileUpload upload(MultipartFile file, String ipAddr, Boolean isImage) throws Exception;

	public String getImagePathById(String imageId);// 作为工具展示url的方法展示

	public BufferedImage getImageByCode(String imageCode, Integer width, Integer height);// 通过文件code或文件名|修改尺寸进行查询

	/**
	 * groupId is stored as the record's entity_id, which is the column findByGroupId matches on.
	 */
	public ComFileUpload upload(MultipartFile file, String ipAddr, String groupId, Boolean isImage);

	public List<ComFileUpload> findByGroupId(String groupId);

	public void deleteFile(String fileId);

	void down(HttpServletResponse response, HttpServletRequest request, String imageId); // 下载

	/**
	 * fileIds is a comma-separated list of upload ids, e.g. "a,b".
	 */
	public void updateByGroupId(String groupCode, String fileIds);

	public void copyFile(String copyGroupCode, String groupCode);

	public FtpClientUtil getFtpUtil();

	public void setFtpUtil(FtpClientUtil ftpUtil);

}
