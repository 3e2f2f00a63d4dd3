package net.torlevo.tech.cache;

/**
 * Stores string values under string keys with a time-to-live in seconds. get returns null when the
 * key is absent or expired.
 */
public interface TokenCacheManager {

    /**
     * 添加缓存数据
     *
     * @param key
     * @param value
     * @param timeout 单位：s
     */
    void put(String key, String value, int timeout);

    /**
     * 获取缓存数据
     *
     * @param key
     * @return 如果不存在返回null
     */
    String get(String key);

    /**
     * 刷新缓存有效期
     *
     * @param key
     * @param timeout 单位：s
     */
    void flush(String key, int timeout);

    /**
     * 删除缓存数据
     *
     * @param key
     */
    void delete(String key);

}
