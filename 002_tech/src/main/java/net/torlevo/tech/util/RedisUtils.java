/*
 * Collects Redis keys, or the values stored under them, whose names match a pattern by walking the
 * keyspace with incremental SCAN inside a RedisTemplate connection callback. Both methods decode
 * raw bytes with the template's serializers, and on any failure they print the stack trace and
 * return null.
 */
package net.torlevo.tech.util;

import java.util.HashSet;
import java.util.Set;

import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ScanOptions;

public class RedisUtils {

	public static final Set<String> scanKeys(RedisTemplate<?, ?> redisTemplate, String keyPrefix) {
		try {
			return redisTemplate.execute((RedisCallback<Set<String>>) connection -> {
				Set<String> keys = new HashSet<>();
				// Try-with-resources closes the cursor; count(1000) only hints at batch size, and
				// the HashSet absorbs keys SCAN may report twice.
				try (Cursor<byte[]> cursor = connection.scan(ScanOptions.scanOptions().match(keyPrefix).count(1000).build())) {
					while (cursor.hasNext()) {
						byte[] k = cursor.next();
						// String.valueOf turns a null deserialization into the text "null".
						final String key = String.valueOf(redisTemplate.getKeySerializer().deserialize(k));
						keys.add(key);
					}
				}
				return keys;
			});
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}

	}

	public static final Set<Object> scanValues(RedisTemplate<?, ?> redisTemplate, String keyPrefix) {
		try {
			return redisTemplate.execute((RedisCallback<Set<Object>>) connection -> {
				Set<Object> values = new HashSet<>();
				try (Cursor<byte[]> cursor = connection.scan(ScanOptions.scanOptions().match(keyPrefix).count(1000).build())) {
					while (cursor.hasNext()) {
						// Each matched key costs one extra GET on the same connection.
						byte[] v = connection.get(cursor.next());
						final Object value = redisTemplate.getValueSerializer().deserialize(v);
						values.add(value);
					}
				}
				return values;
			});
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

}
