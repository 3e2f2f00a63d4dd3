/*
 * Runs the shared login tests with spring.session.store-type=redis. storedUserId reads the Redis
 * string at "token:" plus the token and keeps the text before the first underscore. The extra test
 * checks three things: the session DAO's active-session cache is a SessionCache, Redis holds a key
 * for the logged-in session, and the Ehcache token cache has no entry for the token.
 */
package net.torlevo.tech.privilege;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.torlevo.tech.shiro.cache.SessionCache;

import org.apache.shiro.session.mgt.eis.CachingSessionDAO;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;
import org.junit.jupiter.api.Test;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.context.TestPropertySource;

/**
 * The same login jobs with spring.session.store-type=redis: tokens and Shiro sessions in Redis.
 */
@TestPropertySource(properties = "spring.session.store-type=redis")
class LoginRedisTest extends LoginJobsBase {

    @Override
    String storedUserId(String token) {
        String value = context.getBean(StringRedisTemplate.class).opsForValue().get("token:" + token);
        // When the key is missing the result is null. Otherwise only the part before the first "_"
        // is kept, so a value "admin_abc" yields "admin".
        return value == null ? null : value.split("_")[0];
    }

    @Test
    void sessionsAndTokensLiveInRedis() {
        String token = loginAdmin().lastLogin.path("token").asText();
        CachingSessionDAO dao = (CachingSessionDAO) context.getBean(DefaultWebSessionManager.class).getSessionDAO();
        Object cache = dao.getActiveSessionsCache();
        assertTrue(cache instanceof SessionCache);
        String sessionId = sessionOf(token).getId().toString();
        assertTrue(Boolean.TRUE.equals(context.getBean(StringRedisTemplate.class).hasKey(SessionCache.PREFIX + sessionId)));
        // The Ehcache token manager bean still exists in this mode, but its HdTokenCache must not
        // hold the token.
        assertNull(context.getBean("tokenEhCacheManager", net.sf.ehcache.CacheManager.class).getCache("HdTokenCache").get("token:" + token));
    }
}
