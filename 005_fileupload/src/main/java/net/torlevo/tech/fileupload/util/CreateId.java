/*
 * Supplies random UUID strings, which FileUtil uses as stored file names.
 */
package net.torlevo.tech.fileupload.util;

import java.util.UUID;

/**
 * 生成主键
 */
public class CreateId {

	// 32位不带横线的UUID
	public static String Uuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}

}
