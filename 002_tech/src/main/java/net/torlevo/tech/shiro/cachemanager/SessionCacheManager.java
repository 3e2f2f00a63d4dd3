/*
 * Gives Shiro a single SessionCache, whatever name is asked for, and builds it on the first
 * getCache call. The session template is injected as optional, so the field stays null when the
 * Redis session configuration is off. Session expiry in seconds comes from spring.session.timeout,
 * with 1800 when the property is unset.
 */
package net.torlevo.tech.shiro.cachemanager;

import net.torlevo.tech.shiro.cache.SessionCache;

import org.apache.shiro.cache.Cache;
import org.apache.shiro.cache.CacheException;
import org.apache.shiro.cache.CacheManager;
import org.apache.shiro.session.Session;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 自定义Shiro Session缓存管理器
 */
@Component("SessionCacheManager")
public class SessionCacheManager implements CacheManager {

    private Cache<String, Session> cache = null;
    @Autowired(required = false)
    private RedisTemplate<String, Session> shiroSessionRedisTemplate;
    @Value("${spring.session.timeout:1800}")
    private int sessionTimeout;

    @SuppressWarnings("unchecked")
    @Override
    public Cache<String, Session> getCache(String name) throws CacheException {
        // Built once, so later calls share one cache object and its settings.
        if (cache == null) {
            cache = new SessionCache(shiroSessionRedisTemplate, sessionTimeout);
        }
        return cache;
    }

}
