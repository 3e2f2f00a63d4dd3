/*
 * Stores Shiro sessions in Redis under "shiro:session:" plus the session key. Each put sets an
 * expiry of sessionTimeout seconds. PREFIX is public, so other code can build the same Redis key.
 * keys() finds entries by SCAN and returns them with the prefix, and clear, size and values work
 * from that list. get, put and remove add the prefix themselves.
 */
package net.torlevo.tech.shiro.cache;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.shiro.cache.Cache;
import org.apache.shiro.cache.CacheException;
import org.apache.shiro.session.Session;
import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ScanOptions;

/**
 * 自定义Shiro Session缓存
 */
@SuppressWarnings("unchecked")
public class SessionCache implements Cache<String, Session> {

    public static final String PREFIX = "shiro:session:";
    private RedisTemplate<String, Session> redisTemplate;
    private int sessionTimeout;

    public SessionCache(RedisTemplate<String, Session> redisTemplate, int sessionTimeout) {
        this.redisTemplate = redisTemplate;
        this.sessionTimeout = sessionTimeout;
    }

    @Override
    public Session get(String key) throws CacheException {
        return redisTemplate.opsForValue().get(PREFIX + key);
    }

    @Override
    public Session put(String key, Session value) throws CacheException {
        // Each store restarts the countdown, so a session written again keeps living; one not
        // written for sessionTimeout seconds expires.
        redisTemplate.opsForValue().set(PREFIX + key, value, sessionTimeout, TimeUnit.SECONDS);
        return value;
    }

    @Override
    public Session remove(String key) throws CacheException {
        // The session is fetched first so that remove can return what it deleted; an absent key
        // gives null.
        Session v = get(key);
        redisTemplate.delete(PREFIX + key);
        return v;
    }

    @Override
    public void clear() throws CacheException {
        Set<String> keys = keys();
        keys.forEach(k -> {
            // Each key from the scan is already a complete Redis key, so it is deleted as it is.
            redisTemplate.delete(k);
        });
    }

    @Override
    public int size() {
        // Counting needs a full scan, so size costs as much as keys().
        return keys().size();
    }

    @Override
    public Set<String> keys() {
        return redisTemplate.execute((RedisCallback<Set<String>>) connection -> {
            Set<String> keysTmp = new HashSet<>();
            // The pattern matches only this prefix; SCAN may repeat keys, and the set removes the
            // duplicates.
            try (Cursor<byte[]> cursor = connection.scan(ScanOptions.scanOptions().match(PREFIX + "*").count(1000).build())) {
                while (cursor.hasNext()) {
                    keysTmp.add(new String(cursor.next()));
                }
            }
            return keysTmp;
        });
    }

    @Override
    public Collection<Session> values() {
        Collection<Session> set = new HashSet<>();
        keys().forEach((k) -> {
            // A session that expires after the scan comes back as null and is added as null.
            set.add(redisTemplate.opsForValue().get(k));
        });
        return set;
    }

}
