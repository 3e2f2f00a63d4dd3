/*
 * Face-record endpoints that delegate to ComFaceRecService. Each method carries @ResponseBody, so
 * return values are written as the response body, and @RequestMapping without a method accepts any
 * HTTP verb. The image endpoints read the image from the "imageData" key of a JSON body, and a
 * missing key passes null to the service. User ids and accounts are bound from request parameters.
 */
package net.torlevo.tech.com.controller;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.com.entity.ComFaceRec;
import net.torlevo.tech.com.service.ComFaceRecService;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.springboot.core.HdGrid;
import net.torlevo.tech.util.HdUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

 @Controller
@RequestMapping("webresources/login/com/ComFaceRec")
public class ComFaceRecController {
	@Autowired 
	private ComFaceRecService comFaceRecService;
	
	@RequestMapping("/find")
	@ResponseBody
	public HdGrid find(@RequestBody HdQuery hdQuery) {
		return comFaceRecService.find(hdQuery);
	}
	
	/**
	 * Only recId is read from the posted record.
	 */
	@RequestMapping("/remove")
	@ResponseBody
	public HdMessageCode remove(@RequestBody ComFaceRec comfacerec) {
		comFaceRecService.remove(comfacerec.getRecId());
		return HdUtils.genMsg();
	}

	@RequestMapping("/removeAll")
	@ResponseBody
	public HdMessageCode removeAll(@RequestBody List<ComFaceRec> comfacerecLs) {
		comFaceRecService.removeAll(comfacerecLs);
		return HdUtils.genMsg();
	}
	@RequestMapping("/saveone")
	@ResponseBody
	public HdMessageCode saveone(@RequestBody ComFaceRec comfacerec) {
		return comFaceRecService.saveone(comfacerec);
	}

	@ResponseBody
	@RequestMapping("upload")
	public HdMessageCode upload(@RequestParam MultipartFile file, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The request and response are accepted but not used; only the uploaded file is passed on.
		return comFaceRecService.genFaceRsAndSave(file);
	}

	/**
	 * @Description 人脸识别
	 * @Param [map]
	 * @return net.torlevo.tech.msg.entity.HdMessageCode
	 */
	@ResponseBody
	@RequestMapping("faceRec")
	public HdMessageCode faceRec(@RequestBody Map<String,String> map) throws Exception {
		// The image data string is handed to the service unchanged.
		return comFaceRecService.faceRec(map.get("imageData"));
	}

	/**
	 * @Description 人脸验证
	 * @Param [account, map]
	 * @return net.torlevo.tech.msg.entity.HdMessageCode
	 */
	@ResponseBody
	@RequestMapping("faceUserTest")
	public HdMessageCode faceUserTest(String account, @RequestBody Map<String,String> map) throws Exception {
		// account comes from a request parameter, while the image comes from the JSON body.
		return comFaceRecService.checkUser(account,map.get("imageData"));
	}

	@ResponseBody
	@RequestMapping("faceUserSave")
	public HdMessageCode faceUserSave(String userId, @RequestBody Map<String,String> map) throws Exception {
		// This stores a face for userId using image data from the JSON body.
		return comFaceRecService.faceUserSave(userId,map.get("imageData"));
	}

	@ResponseBody
	@RequestMapping("uploadFace")
	public HdMessageCode uploadFace(String userId,@RequestParam MultipartFile file) throws Exception {
		// This is the multipart counterpart of faceUserSave, taking the image as an uploaded file.
		return comFaceRecService.faceUpload(userId,file);
	}


	@ResponseBody
	@RequestMapping("faceUserRemove")
	public HdMessageCode faceUserRemove(String userId) throws Exception {
		// Only userId is passed; no body is read.
		return comFaceRecService.faceUserRemove(userId);
	}
}
