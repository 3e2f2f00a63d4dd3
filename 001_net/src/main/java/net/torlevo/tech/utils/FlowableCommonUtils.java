/*
 * Decodes Base64 text into a new temporary file, and builds HdMessageCode replies: code "1" for
 * success, "-1" for error, or a caller-given code with a data payload.
 */
package net.torlevo.tech.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Base64;

import net.torlevo.tech.msg.entity.HdMessageCode;

public class FlowableCommonUtils {

	public static final SimpleDateFormat FORMATTER_L = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static File base64ToFile(String data) {
		// Null or empty input gives null; malformed Base64 makes the decoder throw
		// IllegalArgumentException, which this method does not catch.
		if (data == null || "".equals(data)) {
			return null;
		}

		byte[] buff = Base64.getDecoder().decode(data);

		File file = null;
		FileOutputStream fout = null;
		try {
			// A null suffix gives the file a ".tmp" ending in the default temp directory; any
			// IOException is only printed, so the caller may get null or the created file.
			file = File.createTempFile("tmp", null);
			fout = new FileOutputStream(file);
			fout.write(buff);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return file;
	}

	public static HdMessageCode normalResponse(String message) {
		HdMessageCode result = new HdMessageCode();
		result.setCode("1");
		result.setMessage(message);
		return result;
	}

	public static HdMessageCode errorResponse(String message) {
		HdMessageCode result = new HdMessageCode();
		result.setCode("-1");
		result.setMessage(message);
		return result;
	}

	public static HdMessageCode commonResponse(String code, String message, Object data) {
		HdMessageCode result = new HdMessageCode();
		result.setCode(code);
		result.setMessage(message);
		result.setData(data);
		return result;
	}

}
