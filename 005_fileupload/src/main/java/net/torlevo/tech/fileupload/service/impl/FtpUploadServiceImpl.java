/*
 * Uses the same record logic as the local variant, but the file bytes live on an FTP server
 * reached through FtpClientUtil. Uploads validate the suffix, send the stream with storeFile under
 * the configured path, and insert a row holding the returned remote path. Downloads and image
 * reads go back through the same client. FileUploadProperties must be set before use, because
 * every record and path operation reads it.
 */
package net.torlevo.tech.fileupload.service.impl;

import java.awt.image.BufferedImage;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.torlevo.tech.fileupload.config.FileUploadProperties;
import net.torlevo.tech.fileupload.entity.ComFileUpload;
import net.torlevo.tech.fileupload.excepation.FileUploadException;
import net.torlevo.tech.fileupload.mapper.FileUploadMapper;
import net.torlevo.tech.fileupload.service.FileUploadService;
import net.torlevo.tech.fileupload.util.CreateId;
import net.torlevo.tech.fileupload.util.FtpClientUtil;
import net.torlevo.tech.fileupload.util.ImageUtil;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * FTP文件上传业务实现
 */
public class FtpUploadServiceImpl implements FileUploadService {

	private FileUploadProperties fileUploadProperties;

	@Autowired
	private FileUploadMapper fileUploadMapper;

	/**
	 * Injected by Spring but replaceable through setFtpUtil. Downloads, image reads and uploads
	 * all go through whichever instance is currently held.
	 */
	@Autowired
	private FtpClientUtil ftpUtil;

	@Override
	public FileUploadProperties getFileUploadProperties() {
		return fileUploadProperties;
	}

	@Override
	public void setFileUploadProperties(FileUploadProperties fileUploadProperties) {
		this.fileUploadProperties = fileUploadProperties;
	}

	@Override
	public FtpClientUtil getFtpUtil() {
		return ftpUtil;
	}

	@Override
	public void setFtpUtil(FtpClientUtil ftpUtil) {
		this.ftpUtil = ftpUtil;
	}

	@Override
	@Transactional
	public ComFileUpload upload(MultipartFile file, String ipAddr, Boolean isImage) throws Exception {
		// A null group leaves entity_id unset until updateByGroupId links the record.
		return upload(file, ipAddr, null, isImage);
	}

	/**
	 * @param suffix  文件后缀名
	 * @param isImage 是否上传的是图片
	 * @return false 检查失败 true 检查成功
	 * 
	 * @MethodName checkSuffix @Description 检查文件后缀名是否正确
	 */
	private boolean checkSuffix(String suffix, Boolean isImage) {
		String type = isImage ? fileUploadProperties.getImageSuffix() : fileUploadProperties.getFileSuffix();
		// Tokens are compared exactly, including case and the leading dot, so ".PNG" fails against
		// a list that holds only ".png".
		String[] tempSuffix = StringUtils.split(type, ",");
		for (String checkSuffix : tempSuffix) {
			boolean isEquals = StringUtils.equals(checkSuffix, suffix);
			if (isEquals) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void down(HttpServletResponse response, HttpServletRequest request, String imageId) {
		ComFileUpload image = fileUploadMapper.findById(fileUploadProperties.getTableName(), imageId);
		String path = image.getFilePath();
		if (StringUtils.isNotBlank(path)) {
			// The request is passed along with the response. The path used is the remote path
			// saved at upload time.
			ftpUtil.downloadFile(image.getFilePath(), image.getFileName(), request,response);
		}
	}

	@Override
	public String getImagePathById(String imageId) {
		ComFileUpload image = fileUploadMapper.findById(fileUploadProperties.getTableName(), imageId);
		return image == null ? null : image.getFilePath();
	}

	@Override
	public BufferedImage getImageByCode(String imageCode, Integer width, Integer height) {
		BufferedImage bufImg = null;
		// Any ".." segment is rejected before the remote path is built, e.g. "x/../y.png".
		if (hasParentSegment(imageCode)) {
			throw new FileUploadException("文件路径不正确");
		}
		// 拼接图片路径
		String imgPath = StringUtils.removeEnd(fileUploadProperties.getPath(), "/") + "/" + imageCode;
		// The remote path is the base path without its trailing slash plus the code: "/img/" and
		// "a.png" read "/img/a.png". A null result is reported as a missing image.
		bufImg = ftpUtil.readImage(imgPath);
		if (bufImg == null) {
			throw new FileUploadException("图片不存在");
		}
		// Both sizes must be positive for a resize, and the resizing runs locally on the fetched
		// image.
		if (width != null && height != null && width > 0 && height > 0) {
			bufImg = ImageUtil.modifySize(bufImg, width, height);
		}

		return bufImg;
	}

	private static boolean hasParentSegment(String relativePath) {
		if (relativePath == null) {
			return false;
		}
		// Either separator splits the path, and a trimmed segment equal to ".." is caught.
		for (String segment : relativePath.split("[/\\\\]")) {
			if ("..".equals(segment.trim())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public ComFileUpload upload(MultipartFile file, String ipAddr, String groupId, Boolean isImage) {
		ComFileUpload image = new ComFileUpload();

		// 获取文件名
		String originalFilename = file.getOriginalFilename();
		// 获取文件后缀名
		String suffix = "." + StringUtils.substringAfterLast(originalFilename, ".");
		// The checked suffix is the text after the last dot with a dot in front, e.g. "scan.PDF"
		// gives ".PDF".
		boolean isSuffix = this.checkSuffix(suffix, isImage);
		if (!isSuffix) {
			throw new FileUploadException("文件类型不正确");
		}
		// 设置实体参数
		String fileId = CreateId.Uuid();
		image.setUploadId(fileId);
		image.setRecTim(new Timestamp(System.currentTimeMillis()));
		image.setFileName(originalFilename);
		image.setFileSize(file.getSize() + "");
		image.setEntityId(groupId);
		image.setEntityName(suffix);
		image.setRecNam("SYS");
		image.setUpdNam("SYS");
		// 上传流文件到FTP服务器并返回路径
		String filePath = "";
		// The stream is sent to FTP first; the row is inserted only after storeFile returns.
		filePath = ftpUtil.storeFile(file, fileUploadProperties.getPath());
		image.setFilePath(filePath);
		// fileUuid takes the last '/' part of the path, e.g. "/up/7f.png" gives "7f.png".
		image.setFileUuid(StringUtils.substringAfterLast(filePath, "/"));
		image.setUpdTim(new Timestamp(System.currentTimeMillis()));
		fileUploadMapper.save(fileUploadProperties.getTableName(), image);
		return image;
	}

	@Override
	public List<ComFileUpload> findByGroupId(String groupId) {
		return fileUploadMapper.findByEntityId(fileUploadProperties.getTableName(), groupId);
	}

	@Override
	public void deleteFile(String fileId) {
		// Deletes just the row. No FTP call is made, so the remote file is untouched here.
		fileUploadMapper.remove(fileUploadProperties.getTableName(), fileId);
	}

	@Override
	public void updateByGroupId(String groupCode, String fileIds) {
		fileUploadMapper.updateByGroupId(fileUploadProperties.getTableName(), groupCode,
				Arrays.asList(StringUtils.split(fileIds, ",")));
	}

	@Override
	@Transactional
	public void copyFile(String copyGroupCode, String groupCode) {
		List<ComFileUpload> file = fileUploadMapper.findByEntityId(fileUploadProperties.getTableName(), groupCode);
		// Each row of groupCode is duplicated into copyGroupCode with a new upload id and fresh
		// timestamps. The copies share the original FTP path; no new remote files are created.
		file.forEach(image -> {
			ComFileUpload newImage = new ComFileUpload();
			BeanUtils.copyProperties(image, newImage, new String[] { "fileId" });
			newImage.setEntityId(copyGroupCode);
			newImage.setRecTim(new Timestamp(System.currentTimeMillis()));
			newImage.setUpdTim(new Timestamp(System.currentTimeMillis()));
			newImage.setUploadId(CreateId.Uuid());
			fileUploadMapper.save(fileUploadProperties.getTableName(), newImage);
		});
	}
}
