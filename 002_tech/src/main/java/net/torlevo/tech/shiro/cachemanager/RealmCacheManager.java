/*
 * Gives Shiro a single RealmCache for every cache name, creating it on the first getCache call.
 * The Redis template is autowired as optional and is null when the Redis session configuration is
 * inactive. The timeout comes from spring.session.timeout and falls back to 1800 seconds.
 */
package net.torlevo.tech.shiro.cachemanager;

import net.torlevo.tech.shiro.cache.RealmCache;

import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.cache.Cache;
import org.apache.shiro.cache.CacheException;
import org.apache.shiro.cache.CacheManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Component("RealmCacheManager")
public class RealmCacheManager implements CacheManager {

    private Cache<String, AuthorizationInfo> cache = null;
    @Autowired(required = false)
    private RedisTemplate<String, AuthorizationInfo> shiroRealmRedisTemplate;
    /**
     * Passed to RealmCache as the expiry in seconds of every authorization entry.
     */
    @Value("${spring.session.timeout:1800}")
    private int sessionTimeout;

    @Override
    public Cache<String, AuthorizationInfo> getCache(String name) throws CacheException {
        // The name argument is ignored; after the first call the same instance is returned.
        if (cache == null) {
            cache = new RealmCache(shiroRealmRedisTemplate, sessionTimeout);
        }
        return cache;
    }

}
