package net.torlevo.tech.shiro;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.Filter;

import net.torlevo.tech.privilege.filter.HdLoginFilter;
import net.torlevo.tech.privilege.filter.HdRealm;

import org.apache.shiro.cache.CacheManager;
import org.apache.shiro.cache.MemoryConstrainedCacheManager;
import org.apache.shiro.session.mgt.eis.EnterpriseCacheSessionDAO;
import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Shiro: HdRealm is the only (so the first) realm. With spring.session.store-type=redis the
 * sessions go through SessionCacheManager and the authorization cache through RealmCacheManager
 * (both Redis); with any other value both stay in memory.
 * Routes under /webresources/login/** need a logged-in user and are refused with 401 otherwise;
 * everything else (the /login/** routes, the /ws handshake, static pages) is open.
 */
@Configuration
public class ShiroConfig {

    @Value("${spring.session.store-type:none}")
    private String storeType;

    /**
     * Seconds, the same setting the Redis caches and tokens use.
     */
    @Value("${spring.session.timeout:1800}")
    private int sessionTimeout;

    private boolean isRedis() {
        return "redis".equals(storeType);
    }

    @Bean
    public HdRealm hdRealm(@Qualifier("RealmCacheManager") CacheManager realmCacheManager) {
        HdRealm realm = new HdRealm();
        realm.setAuthenticationCachingEnabled(false);
        realm.setAuthorizationCachingEnabled(true);
        realm.setCacheManager(isRedis() ? realmCacheManager : new MemoryConstrainedCacheManager());
        return realm;
    }

    @Bean(destroyMethod = "destroy")
    public DefaultWebSessionManager sessionManager(@Qualifier("SessionCacheManager") CacheManager sessionCacheManager) {
        DefaultWebSessionManager sessionManager = new DefaultWebSessionManager();
        sessionManager.setGlobalSessionTimeout(sessionTimeout * 1000L);
        sessionManager.setSessionIdUrlRewritingEnabled(false);
        if (isRedis()) {
            // the DAO keeps every session in the cache it gets from the cache manager
            sessionManager.setSessionDAO(new EnterpriseCacheSessionDAO());
            sessionManager.setCacheManager(sessionCacheManager);
        }
        return sessionManager;
    }

    @Bean(destroyMethod = "destroy")
    public DefaultWebSecurityManager securityManager(HdRealm hdRealm, DefaultWebSessionManager sessionManager) {
        DefaultWebSecurityManager securityManager = new DefaultWebSecurityManager();
        securityManager.setRealm(hdRealm);
        securityManager.setSessionManager(sessionManager);
        return securityManager;
    }

    @Bean
    public ShiroFilterFactoryBean shiroFilter(DefaultWebSecurityManager securityManager) {
        ShiroFilterFactoryBean shiroFilter = new ShiroFilterFactoryBean();
        shiroFilter.setSecurityManager(securityManager);
        Map<String, Filter> filters = new LinkedHashMap<>();
        filters.put("hdLogin", new HdLoginFilter());
        shiroFilter.setFilters(filters);
        Map<String, String> chain = new LinkedHashMap<>();
        chain.put("/login/**", "anon");
        chain.put("/ws", "anon");
        chain.put("/ws/**", "anon");
        chain.put("/webresources/login/**", "hdLogin");
        chain.put("/**", "anon");
        shiroFilter.setFilterChainDefinitionMap(chain);
        return shiroFilter;
    }
}
