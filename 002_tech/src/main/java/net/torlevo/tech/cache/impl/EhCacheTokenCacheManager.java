/*
 * Keeps token strings in the Ehcache cache "HdTokenCache", each entry with its own time to live in
 * seconds. The cache is fetched through the bean named "tokenEhCacheManager" on every call, so no
 * cache reference is held between calls. Marked @Primary, it is the implementation Spring chooses
 * when a TokenCacheManager is injected without a qualifier. A missing key makes get return null
 * and makes flush do nothing.
 */
package net.torlevo.tech.cache.impl;

import net.torlevo.tech.cache.TokenCacheManager;
import net.torlevo.tech.util.SpringUtils;
import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Component(value = "EhCacheTokenCacheManager")
@Primary
public class EhCacheTokenCacheManager implements TokenCacheManager {

    @Override
    public void put(String key, String value, int timeout) {
        Cache cache = getCache();
        Element element = new Element(key, value);
        // The time to live is set on this element alone, in seconds, so it takes the place of the
        // cache's default for this entry.
        element.setTimeToLive(timeout);
        cache.put(element);
    }

    @Override
    public String get(String key) {
        Cache cache = getCache();
        Element element = cache.get(key);
        if (element != null) {
            // put only ever stores String values, so toString hands back the stored token
            // unchanged.
            return element.getObjectValue().toString();
        }
        return null;
    }

    @Override
    public void flush(String key, int timeout) {
        Cache cache = getCache();
        Element element = cache.get(key);
        // A missing or expired key is skipped, so flush never creates an entry.
        if (element != null) {
            element.setTimeToLive(timeout);
            // The element is put back so that the cache holds it again with the new time to live.
            cache.put(element);
        }
    }

    @Override
    public void delete(String key) {
        Cache cache = getCache();
        cache.remove(key);
    }

    private Cache getCache() {
        // If the manager has no cache of this name, getCache returns null.
        CacheManager cacheManager = SpringUtils.getBean("tokenEhCacheManager", CacheManager.class);
        return cacheManager.getCache("HdTokenCache");
    }

}
