/*
 * Adds a new WebInterceptor for every path pattern to Spring MVC's registry, so it runs around
 * each request the dispatcher handles.
 */
package net.torlevo.tech.base.bean;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 注册WebInterceptor：所有web请求都经过它（记录当前菜单id mainMenuId）
 */
@Configuration
public class WebInterceptorConfig implements WebMvcConfigurer {

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(new WebInterceptor()).addPathPatterns("/**");
    }
}
