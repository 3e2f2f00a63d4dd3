/*
 * Calls a speech REST service in three steps per operation: look up the endpoint setting, request
 * a fresh access token with the API key and secret key, then send the speech request. recVoc sends
 * uploaded audio as Base64 inside JSON and joins the recognized text. readText posts form-encoded
 * text and copies the returned audio into the servlet response. Both share one static RestTemplate
 * that never reports HTTP errors, so each failure is judged from the response body and raised as
 * HdRunTimeException.
 */
package net.torlevo.tech.com.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServletResponse;

import net.torlevo.tech.base.bean.HdRunTimeException;
import net.torlevo.tech.util.SpringUtils;

import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartFile;

/**
 * 百度语音 REST 接口：用 apiKey/secretKey 换取 access token，上传音频识别成文字，把文字合成语音。
 * 地址取自配置 baidu.tokenUrl、baidu.asrUrl、baidu.ttsUrl（本机由 stubs/speech 的替身应答）。
 */
public class BaiDuVocUtils {

	/**
	 * Client id sent as cuid with every recognition and synthesis request.
	 */
	private static final String CUID = "hdtech";

	/**
	 * RestTemplate is thread-safe once configured, and it is configured only once, in the static
	 * block below.
	 */
	private static final RestTemplate REST = new RestTemplate();

	static {
		// 出错时也读应答内容，由下面按接口的错误码处理
		REST.setErrorHandler(new DefaultResponseErrorHandler() {
			@Override
			public boolean hasError(ClientHttpResponse response) {
				// Returning false makes 4xx and 5xx responses come back as ordinary ResponseEntity
				// objects instead of exceptions, so their bodies reach the checks below.
				return false;
			}
		});
	}

	private static String setting(String key, String def) {
		ApplicationContext context = SpringUtils.getApplicationContext();
		// Without a Spring context the built-in default URL is used. With a context, a missing
		// property also falls back to that default.
		return context == null ? def : context.getEnvironment().getProperty(key, def);
	}

	/**
	 * 用 apiKey/secretKey 换取 access token，密钥不对时抛出异常
	 */
	private static String getToken(String apiKey, String secretKey) {
		// getForEntity fills the {id} and {secret} placeholders from its URI variables, which
		// encodes the keys rather than inserting them raw.
		String url = setting("baidu.tokenUrl", "https://aip.baidubce.com/oauth/2.0/token")
				+ "?grant_type=client_credentials&client_id={id}&client_secret={secret}";
		ResponseEntity<String> res = REST.getForEntity(url, String.class, apiKey, secretKey);
		JSONObject json = JSON.parseObject(res.getBody());
		// An empty body parses to null and is reported by status code. A JSON body without
		// access_token is reported with its error_description.
		if (json == null || json.getString("access_token") == null) {
			throw new HdRunTimeException("语音服务鉴权失败:" + (json == null ? res.getStatusCodeValue() : json.getString("error_description")));
		}
		return json.getString("access_token");
	}

	/**
	 * 语音识别：上传的音频（wav，或 16k 单声道 pcm）→ 文字；没有识别出内容时为空串
	 */
	public static String recVoc(MultipartFile file, String apiKey, String secretKey) throws IOException {
		byte[] speech = file.getBytes();
		String name = file.getOriginalFilename() == null ? "" : file.getOriginalFilename().toLowerCase();
		// The format is the text after the last dot, lowercased: recording.WAV gives wav, and a
		// missing name or one without a dot also gives wav.
		String format = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "wav";

		JSONObject postData = new JSONObject();
		postData.put("format", format);
		// Rate and channel are fixed at 16000 and 1 whatever the uploaded audio actually contains.
		postData.put("rate", 16000);
		postData.put("channel", 1);
		postData.put("cuid", CUID);
		postData.put("token", getToken(apiKey, secretKey));
		postData.put("speech", Base64.getEncoder().encodeToString(speech));
		// len is the raw byte count before Base64: 3 bytes become 4 Base64 characters, but len
		// stays 3.
		postData.put("len", speech.length);
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		ResponseEntity<String> res = REST.postForEntity(setting("baidu.asrUrl", "http://vop.baidu.com/server_api"),
				new HttpEntity<>(postData.toJSONString(), headers), String.class);
		JSONObject json = JSON.parseObject(res.getBody());
		if (json == null) {
			throw new HdRunTimeException("语音识别失败:" + res.getStatusCodeValue());
		}
		// getIntValue returns 0 when err_no is absent, so such a body is treated as success.
		int errNo = json.getIntValue("err_no");
		if (errNo == 3301) {
			// 音频里没有识别出内容
			return "";
		}
		if (errNo != 0) {
			throw new HdRunTimeException("语音识别失败:" + errNo + " " + json.getString("err_msg"));
		}
		// The result items are joined with no separator, so ["ab","c"] gives abc.
		return String.join("", json.getJSONArray("result").toJavaList(String.class));
	}

	/**
	 * 语音合成：文字 → 音频（wav），写入 response
	 */
	public static void readText(String text, HttpServletResponse response, String apiKey, String secretKey) throws IOException {
		MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
		form.add("tex", text);
		form.add("tok", getToken(apiKey, secretKey));
		form.add("cuid", CUID);
		form.add("ctp", "1");
		form.add("lan", "zh");
		form.add("aue", "6");
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		ResponseEntity<byte[]> res = REST.postForEntity(setting("baidu.ttsUrl", "http://tsn.baidu.com/text2audio"),
				new HttpEntity<>(form, headers), byte[].class);
		MediaType type = res.getHeaders().getContentType();
		byte[] audio = res.getBody();
		if (type == null || !"audio".equals(type.getType()) || audio == null) {
			String err = audio == null ? String.valueOf(res.getStatusCodeValue()) : new String(audio, StandardCharsets.UTF_8);
			throw new HdRunTimeException("语音合成失败:" + err);
		}
		// Copies the service's exact media type and length so the client gets the audio as sent.
		// flushBuffer commits the response, after which headers can no longer change.
		response.setContentType(type.toString());
		response.setContentLength(audio.length);
		response.getOutputStream().write(audio);
		response.flushBuffer();
	}
}
