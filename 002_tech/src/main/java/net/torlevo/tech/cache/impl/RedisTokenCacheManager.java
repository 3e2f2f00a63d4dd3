/*
 * Implements the same token contract in Redis through the "tokenRedisTemplate" bean, which stores
 * keys and values as plain strings. Each write sets the expiry in seconds together with the value.
 * Because flush first reads the value and then writes it back, it needs two separate Redis
 * commands.
 */
package net.torlevo.tech.cache.impl;

import java.util.concurrent.TimeUnit;

import net.torlevo.tech.cache.TokenCacheManager;
import net.torlevo.tech.util.SpringUtils;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Redis Token缓存管理类
 */
@Component(value = "RedisTokenCacheManager")
public class RedisTokenCacheManager implements TokenCacheManager {

    @Override
    public void put(String key, String value, int timeout) {
        RedisTemplate<String, String> redis = getRedis();
        // Value and expiry go in one command, so the key never exists without its timeout.
        redis.opsForValue().set(key, value, timeout, TimeUnit.SECONDS);
    }

    @Override
    public String get(String key) {
        RedisTemplate<String, String> redis = getRedis();
        return redis.opsForValue().get(key);
    }

    @Override
    public void flush(String key, int timeout) {
        RedisTemplate<String, String> redis = getRedis();
        String value = redis.opsForValue().get(key);
        // A null result means the key is absent or has expired, and then nothing is written, so
        // flush never recreates a token.
        if (value != null) {
            redis.opsForValue().set(key, value, timeout, TimeUnit.SECONDS);
        }
    }

    @Override
    public void delete(String key) {
        RedisTemplate<String, String> redis = getRedis();
        redis.delete(key);
    }

    private RedisTemplate<String, String> getRedis() {
        // The template is looked up by bean name on every call; that bean is declared only when
        // the Redis session configuration is active.
        return SpringUtils.getBean("tokenRedisTemplate", RedisTemplate.class);
    }

}
