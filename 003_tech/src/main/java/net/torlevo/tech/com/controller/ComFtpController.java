/*
 * Two endpoints that call FtpClientUtil directly: upload reads one fixed local file and stores it
 * as aaaa.png, and download streams /aaaa.png back to the caller.
 */
package net.torlevo.tech.com.controller;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.torlevo.tech.fileupload.util.FtpClientUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("webresources/login/com/Ftp")
public class ComFtpController {
	/**
	 * required=false lets startup continue without an FtpClientUtil bean; in that case the field
	 * stays null and both endpoints throw NullPointerException.
	 */
	@Autowired(required = false)
    FtpClientUtil ftpUtil;
	@RequestMapping("/upload")
	@ResponseBody
	public void upload() throws FileNotFoundException{
		// The FileInputStream constructor throws FileNotFoundException when the path does not
		// exist, and that is why the method declares it.
		ftpUtil.storeFile("","aaaa.png",new FileInputStream("X:/working/cloud-image/2.png"));
	}

	@RequestMapping("/download")
	@ResponseBody
	public void download(HttpServletRequest request, HttpServletResponse response){
	    ftpUtil.downloadFile("/aaaa.png","aaaa.png",request,response);
    }
}
