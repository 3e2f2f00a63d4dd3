/*
 * Hashes a value with the algorithm from hd.password.hash.algorithm and the salt from
 * hd.password.hash.key, falling back to MD5 and an empty salt when either property is missing or
 * empty.
 */
package net.torlevo.tech.util;

import com.alibaba.druid.util.StringUtils;

public class Password {

    /**
     * 密码散列
     *
     * @param value ： 给定值
     */
    public final static String hash(String value) {
        String algorithm = SpringUtils.getApplicationContext().getEnvironment().getProperty("hd.password.hash.algorithm");
        String salt = getSalt();
        if (StringUtils.isEmpty(algorithm)) {
            algorithm = "MD5";
        }
        if (StringUtils.isEmpty(salt)) {
            salt = "";
        }
        // Upper-casing turns "sha-256" into "SHA-256"; an unknown algorithm name makes getMD
        // return null.
        return HdCipher.getMD(value, salt, algorithm.toUpperCase());
    }

    /**
     * 获取加密算法的盐
     */
    public final static String getSalt() {
        return SpringUtils.getApplicationContext().getEnvironment().getProperty("hd.password.hash.key");
    }
}
