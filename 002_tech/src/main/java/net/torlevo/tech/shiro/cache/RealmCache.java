/*
 * Acts as Shiro's authorization cache in Redis, keeping each AuthorizationInfo under
 * "shiro:authorization:" plus the caller's key. Every put sets a fresh expiry of sessionTimeout
 * seconds, and a read does not extend it. get, put and remove take unprefixed keys, while keys()
 * returns full Redis keys that still carry the prefix. clear, size and values each run a complete
 * SCAN over the prefix.
 */
package net.torlevo.tech.shiro.cache;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.cache.Cache;
import org.apache.shiro.cache.CacheException;
import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ScanOptions;

/**
 * 自定义权限缓存
 */
public class RealmCache implements Cache<String, AuthorizationInfo> {

    private static final String PREFIX = "shiro:authorization:";
    private RedisTemplate<String, AuthorizationInfo> redisTemplate;
    private int sessionTimeout;

    public RealmCache(RedisTemplate<String, AuthorizationInfo> redisTemplate, int sessionTimeout) {
        this.redisTemplate = redisTemplate;
        this.sessionTimeout = sessionTimeout;
    }

    @Override
    public AuthorizationInfo get(String key) throws CacheException {
        return redisTemplate.opsForValue().get(PREFIX + key);
    }

    @Override
    public AuthorizationInfo put(String key, AuthorizationInfo value) throws CacheException {
        // Each put restarts the expiry; with the default of 1800, an entry disappears 30 minutes
        // after its last put.
        redisTemplate.opsForValue().set(PREFIX + key, value, sessionTimeout, TimeUnit.SECONDS);
        return value;
    }

    @Override
    public AuthorizationInfo remove(String key) throws CacheException {
        // The old value is read before the delete so that the caller gets it back, or null if
        // there was none.
        AuthorizationInfo v = get(key);
        redisTemplate.delete(PREFIX + key);
        return v;
    }

    @Override
    public void clear() throws CacheException {
        Set<String> keys = keys();
        keys.forEach(k -> {
            // Keys from keys() already carry the prefix, so they go to delete directly and PREFIX
            // is not added again.
            redisTemplate.delete(k);
        });
    }

    @Override
    public int size() {
        return keys().size();
    }

    @Override
    public Set<String> keys() {
        return redisTemplate.execute((RedisCallback<Set<String>>) connection -> {
            Set<String> keysTmp = new HashSet<>();
            // SCAN walks the keyspace in batches instead of blocking Redis like KEYS; 1000 is only
            // a hint for the batch size. Because SCAN may return a key more than once, a HashSet
            // is used. Try-with-resources closes the cursor.
            try (Cursor<byte[]> cursor = connection.scan(ScanOptions.scanOptions().match(PREFIX + "*").count(1000).build())) {
                while (cursor.hasNext()) {
                    // Raw key bytes are decoded with the platform's default charset.
                    keysTmp.add(new String(cursor.next()));
                }
            }
            return keysTmp;
        });
    }

    @Override
    public Collection<AuthorizationInfo> values() {
        Collection<AuthorizationInfo> set = new HashSet<>();
        keys().forEach((k) -> {
            // A key that expires between the scan and this get adds null; because a HashSet is
            // used, equal values collapse into one.
            set.add(redisTemplate.opsForValue().get(k));
        });
        return set;
    }

}
