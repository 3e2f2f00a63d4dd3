package net.torlevo.tech.util;

/**
 * SpringConfig 注册的容器持有者：即 SpringUtils 本身，注册为 bean 后由容器注入 ApplicationContext
 */
public class SpringContextHolder extends SpringUtils {
}
