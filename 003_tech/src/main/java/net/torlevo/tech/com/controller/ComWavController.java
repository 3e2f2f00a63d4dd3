/*
 * Handles uploaded audio and text reading through BaiDuVocUtils, passing it the apiKey and
 * secretKey injected from properties. upload returns the string from BaiDuVocUtils.recVoc as the
 * message with code 1. vocRec also asks PrivilegeVueService for a menu path matching that string.
 * txtRead hands a text and the HTTP response to BaiDuVocUtils.readText.
 */
package net.torlevo.tech.com.controller;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.torlevo.tech.com.util.BaiDuVocUtils;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.privilege.service.PrivilegeVueService;
import net.torlevo.tech.util.HdUtils;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 音频识别相关
 */
@Controller
@RequestMapping(value="webresources/login/com/comwav")
public class ComWavController {
	private static Logger LOG = Logger.getLogger(ComWavController.class);
	/**
	 * When baidu.apiKey or baidu.secretKey is not configured, the field falls back to the
	 * one-letter value "n".
	 */
	@Value("${baidu.apiKey:n}")
	private String apiKey;

	@Value("${baidu.secretKey:n}")
	private String secretKey;

	@Autowired
	private PrivilegeVueService privilegeVueService;

	/**
	 * 语音识别
	 * @param file
	 * @param request
	 * @param response
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "upload")
	public HdMessageCode upload(@RequestParam MultipartFile file, HttpServletRequest request,
			HttpServletResponse response) throws Exception{

		String vocRes = BaiDuVocUtils.recVoc(file, apiKey, secretKey);
		HdMessageCode result = new HdMessageCode();
		result.setCode("1");
		result.setMessage(vocRes);
		return result;
	}
	@ResponseBody
	@RequestMapping(value = "vocRec")
	public HdMessageCode vocRec(@RequestParam MultipartFile file, HttpServletRequest request,
								HttpServletResponse response) throws Exception{

		String vocRes = BaiDuVocUtils.recVoc(file, apiKey, secretKey);
		String menuPath = privilegeVueService.getMenuPathFromText(vocRes);
		HdMessageCode result = new HdMessageCode();
		// Code "1" carries the matched menu path. Code "2" carries the recognized text converted
		// by jpinyin to toneless pinyin joined by commas, so 你好 becomes ni,hao.
		if(HdUtils.strNotNull(menuPath)) {
			result.setCode("1");
			result.setMessage(menuPath);
		} else {
			result.setCode("2");
			result.setMessage(PinyinHelper.convertToPinyinString(vocRes, ",", PinyinFormat.WITHOUT_TONE));
		}
		return result;
	}

	@ResponseBody
	@RequestMapping(value = "txtRead")
	public HdMessageCode txtRead(String text, HttpServletResponse response) throws Exception
	{
		// With the default secretKey "n" the length is 1, below 5, so the method returns null and
		// readText is never called; a configured key of five or more characters passes.
		if(secretKey.length()<5) {
			return null;
		}
		BaiDuVocUtils.readText(text, response, apiKey, secretKey);
		return HdUtils.genMsg();
	}
	
}
