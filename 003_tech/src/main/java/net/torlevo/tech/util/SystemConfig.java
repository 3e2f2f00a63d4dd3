package net.torlevo.tech.util;

public class SystemConfig {

    /**
     * 获取配置项目的参数值
     *
     * @param key 配置的键值
     */
    public static String getProperty(String key) {
        return SpringUtils.getApplicationContext().getEnvironment().getProperty(key);
    }

    /**
     * 获取配置项目的参数值，
     *
     * @param key          配置参数
     * @param defaultValue 默认的数值
     */
    public static String getProperty(String key, String defaultValue) {
        return SpringUtils.getApplicationContext().getEnvironment().getProperty(key,defaultValue);
    }
}
