/*
 * Keeps login tokens in a token cache. Each key is "token:" plus a random UUID, each value is the
 * user id and password joined by "_", and the lifetime comes from spring.session.timeout. The
 * cache bean is picked on every call from spring.session.store-type, so the Redis-backed manager
 * is used only when that property is exactly "redis". Reading a token through getInfo also pushes
 * its expiry forward.
 */
package net.torlevo.tech.util;

import net.torlevo.tech.cache.TokenCacheManager;
import net.torlevo.tech.privilege.entity.AuthUser;
import net.torlevo.tech.privilege.service.AuthUserService;

import org.springframework.util.StringUtils;

public class HdTokenUtils {

    private final static String PREFIX = "token:";

    /**
     * Any other value, including a missing property, selects the EhCache-backed bean.
     */
    private static TokenCacheManager getTokenCacheManager() {
        String type = SpringUtils.getApplicationContext().getEnvironment().getProperty("spring.session.store-type");
        TokenCacheManager cm = null;
        if ("redis".equals(type)) {
            cm = SpringUtils.getBean("RedisTokenCacheManager", TokenCacheManager.class);
        } else {
            cm = SpringUtils.getBean("EhCacheTokenCacheManager", TokenCacheManager.class);
        }
        return cm;
    }

    public final static String generateToken(String userId, String password) {
        int timeout = getSessionTimeout();
        String token = HdUtils.genUuid();
        String value = userId + "_" + password;
        TokenCacheManager cm = getTokenCacheManager();
        cm.put(PREFIX + token, value, timeout);
        return token;
    }

    /**
     * Re-registers a given token for a user, building the value from the password currently stored
     * for that user; if find returns null, the getPassword call throws NullPointerException.
     */
    public final static String revertToken(String token, String userId) {
        int timeout = getSessionTimeout();
        AuthUserService service = SpringUtils.getBean(AuthUserService.class);
        AuthUser user = service.find(userId);
        String value = userId + "_" + user.getPassword();
        TokenCacheManager cm = getTokenCacheManager();
        cm.put(PREFIX + token, value, timeout);
        return token;
    }

    public final static String[] getInfo(String token) {
        TokenCacheManager cm = getTokenCacheManager();
        String value = cm.get(PREFIX + token);
        // The expiry is refreshed before the emptiness check, so flush is called even for a token
        // that has no value.
        flushExpiredTime(token);
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        // Splits on every "_", so "u1_pw" gives ["u1", "pw"], but an id or password that contains
        // "_" yields more than two parts.
        return value.split("_");
    }

    public final static void flushExpiredTime(String token) {
        TokenCacheManager cm = getTokenCacheManager();
        int timeout = getSessionTimeout();
        cm.flush(PREFIX + token, timeout);
    }

    private static final int getSessionTimeout() {
        String timeoutStr = SpringUtils.getApplicationContext().getEnvironment().getProperty("spring.session.timeout");
        // Falls back to 30 * 60 = 1800 when the property is absent or empty; a non-numeric value
        // makes parseInt throw NumberFormatException.
        int timeout = 30 * 60;
        if (!StringUtils.isEmpty(timeoutStr)) {
            timeout = Integer.parseInt(timeoutStr);
        }
        return timeout;
    }

    public final static void delete(String token) {
        TokenCacheManager cm = getTokenCacheManager();
        cm.delete(PREFIX + token);
    }
}
