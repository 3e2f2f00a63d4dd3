package net.torlevo.tech.cache;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.CacheConfiguration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The Ehcache store of the login tokens (EhCacheTokenCacheManager, used unless
 * spring.session.store-type=redis): the cache manager tokenEhCacheManager holding the in-memory
 * cache HdTokenCache. Every token carries its own time-to-live.
 */
@Configuration
public class TokenEhCacheConfig {

    @Bean(name = "tokenEhCacheManager", destroyMethod = "shutdown")
    public CacheManager tokenEhCacheManager() {
        net.sf.ehcache.config.Configuration configuration = new net.sf.ehcache.config.Configuration();
        // Ehcache allows one manager per name in a JVM, and a test run may hold several contexts
        configuration.setName("tokenEhCacheManager-" + System.identityHashCode(configuration));
        configuration.setUpdateCheck(false);
        configuration.addCache(new CacheConfiguration("HdTokenCache", 100000).eternal(false));
        return new CacheManager(configuration);
    }
}
