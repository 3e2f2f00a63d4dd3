/*
 * Exposes HTTP endpoints that upload, list, change, copy, delete and download files by group code,
 * and that stream stored images back to the client. Each endpoint unpacks request parameters and
 * delegates to the injected FileUploadService, whose implementation depends on which
 * auto-configuration is active. The JSON endpoints catch any exception, log its message and pass
 * it to ResultUtil instead of propagating it. The image endpoints write bytes straight to the
 * response and only log failures.
 */
package net.torlevo.tech.fileupload.controller;

import java.awt.image.BufferedImage;
import java.util.List;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.torlevo.tech.fileupload.entity.ComFileUpload;
import net.torlevo.tech.fileupload.entity.ResultBean;
import net.torlevo.tech.fileupload.service.FileUploadService;
import net.torlevo.tech.fileupload.util.ImageUtil;
import net.torlevo.tech.fileupload.util.ResultUtil;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("webresources/login/FileUpload")
public class FileUploadController {

	private static Logger log = LoggerFactory.getLogger(FileUploadController.class);

	@Autowired
	private FileUploadService fileUploadService;

	/**
	 * 上传文件(非图片)
	 * 
	 * @param file
	 * @param request
	 * @param groupCode
	 * @return
	 */
	@RequestMapping("file/upload")
	public ResultBean uploadFile(@RequestParam("file") MultipartFile file, HttpServletRequest request,
			@RequestParam("groupCode") String groupCode) {
		log.debug("开始上传图片");
		try {
			// The client address is not read from the request, so an empty string is passed as the
			// IP.
			String ip = "";
			// false marks this as a non-image upload; the image endpoint passes true to the same
			// service method.
			ComFileUpload upload = fileUploadService.upload(file, ip, groupCode, false);
			return ResultUtil.returnResult(upload, "上传成功");
		} catch (Exception e) {
			log.error(e.getMessage());
			return ResultUtil.returnResult(e);
		}

	}

	@RequestMapping("/file/list")
	public ResultBean uploadFile(@RequestParam("groupCode") String groupCode) {
		log.debug("开始查询图片列表");
		try {
			List<ComFileUpload> uploads = fileUploadService.findByGroupId(groupCode);
			return ResultUtil.returnResult(uploads, "查询成功");
		} catch (Exception e) {
			log.error(e.getMessage());
			return ResultUtil.returnResult(e);
		}

	}

	@RequestMapping("/file/change")
	public ResultBean uploadFile(@RequestParam("groupCode") String groupCode,
			@RequestParam("fileIds") String fileIds) {
		log.debug("开始上传图片");
		try {
			// fileIds is forwarded as one raw string and is not split or checked here.
			fileUploadService.updateByGroupId(groupCode, fileIds);
			return ResultUtil.returnResult(null, "修改成功");
		} catch (Exception e) {
			log.error(e.getMessage());
			return ResultUtil.returnResult(e);
		}

	}

	@RequestMapping("/file/copy")
	public ResultBean copyFile(@RequestParam("copyGroupCode") String copyGroupCode,
			@RequestParam("groupCode") String groupCode) {
		log.debug("开始复制图片");
		try {
			fileUploadService.copyFile(copyGroupCode, groupCode);
			return ResultUtil.returnResult(null, "复制成功");
		} catch (Exception e) {
			log.error(e.getMessage());
			return ResultUtil.returnResult(e);
		}

	}

	@RequestMapping("/file/delete")
	public ResultBean deleteFile(@RequestParam("fileId") String fileId) {
		log.debug("开始上传图片");
		try {
			fileUploadService.deleteFile(fileId);
			return ResultUtil.returnResult(null, "删除成功");
		} catch (Exception e) {
			log.error(e.getMessage());
			return ResultUtil.returnResult(e);
		}
	}

	@RequestMapping("/file/download")
	public void downloadFile(@RequestParam("fileId") String fileId, HttpServletRequest request,
			HttpServletResponse response) {
		log.debug("开始下载图片");
		// Unlike the other endpoints this one has no try/catch, so any exception from the service
		// propagates to Spring's exception handling.
		fileUploadService.down(response, request, fileId);
	}

	/**
	 * 上传图片
	 * 
	 * @param file
	 * @param request
	 * @param groupCode
	 * @return
	 */
	@RequestMapping("/image/upload")
	public ResultBean upload(@RequestParam("file") MultipartFile file, HttpServletRequest request,
			@RequestParam("groupCode") String groupCode) {
		log.debug("开始上传图片");
		try {
			String ip = "";
			ComFileUpload upload = fileUploadService.upload(file, ip, groupCode, true);
			return ResultUtil.returnResult(upload, "上传成功");
		} catch (Exception e) {
			log.error(e.getMessage());
			return ResultUtil.returnResult(e); 
		}

	}

	@RequestMapping("/image/draw")
	public void DrawQRCode(@RequestParam("imageid") String imageid, HttpServletResponse response)  {
		log.debug("开始显示图片");
		try {
			String imgPath = fileUploadService.getImagePathById(imageid);
			// The image is read through the FTP utility when the service has one, and otherwise as
			// a local path through ImageUtil, so the stored path must suit whichever reader is
			// picked.
			BufferedImage bufImg = fileUploadService.getFtpUtil() != null ? fileUploadService.getFtpUtil().readImage(imgPath) : ImageUtil.readImage(imgPath);
			// The image is always encoded as JPEG, whatever its stored format; a null image makes
			// ImageIO throw, and the catch only logs the error.
			ImageIO.write(bufImg, "jpg", response.getOutputStream());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		log.debug("显示图片结束");
	}
	
	@RequestMapping("/image/print")
	public void printImage(HttpServletResponse response,@RequestParam("fileName") String fileName,@RequestParam(required=false) Integer width,@RequestParam(required=false) Integer height)  {
		log.debug("开始显示图片");
		try {
			BufferedImage bufImg = fileUploadService.getImageByCode(fileName,width,height);
			// The format is the text after the last dot in fileName, so photo.png gives png. A
			// name with no dot gives an empty format, for which ImageIO finds no writer, and it
			// returns false without writing.
			ImageIO.write(bufImg, StringUtils.substringAfterLast(fileName, "."), response.getOutputStream());
			// flush releases cached image resources, and nulling the variable only drops the local
			// reference; neither changes the bytes already written.
			bufImg.flush();
			bufImg=null;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		log.debug("显示图片结束");
	}

}
