/*
 * Issues and checks HS512-signed JWTs whose only custom claim is the user account, reading the
 * signing secret and the lifetime from jwt.secret and jwt.expiration_time on each call. Tokens are
 * handed out with a "Bearer " prefix, and validateToken and readToken strip that prefix before
 * parsing with the same secret. encrypt and decrypt form a separate pair that converts a string to
 * AES-encrypted hex and back, keyed by jwt.api.auth.secret.
 */
package net.torlevo.tech.util;

import cn.hutool.core.util.HexUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.symmetric.AES;

import com.alibaba.fastjson.JSONObject;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.core.env.Environment;

/**
 * @description JwtUtil
 */
public class JwtUtil {

    public static final String TOKEN_PREFIX = "Bearer ";

    /**
     * 生成Token
     */
    public static JSONObject generateToken(String username) {
        JSONObject tokenInfo = new JSONObject();

        Environment env = SpringUtils.getBean(Environment.class);
        String secret = env.getProperty("jwt.secret");
        String expirationTime = env.getProperty("jwt.expiration_time");

        // The property is added to the current epoch milliseconds, so it is read as milliseconds:
        // 3600000 gives a token valid for one hour; a missing property makes parseLong throw
        // NumberFormatException.
        long expiration = System.currentTimeMillis() + Long.parseLong(expirationTime);
        HashMap<String, Object> map = new HashMap<>();
        map.put("useraccount", username);
        String jwt = Jwts.builder()
                .setClaims(map)
                .setExpiration(new Date(expiration))
                .signWith(SignatureAlgorithm.HS512, secret)
                .compact();

        // expiration_time holds the absolute expiry in epoch milliseconds, the same instant
        // written into the token's exp claim, not the lifetime.
        tokenInfo.put("access_token", TOKEN_PREFIX + jwt);
        tokenInfo.put("expiration_time", expiration);
        return tokenInfo;
    }

    /**
     * 验证Token
     */
    public static boolean validateToken(String token) {
        Environment env = SpringUtils.getBean(Environment.class);
        String secret = env.getProperty("jwt.secret");
        try {
            // replace removes every occurrence of "Bearer ", not only a leading one, and a token
            // without the prefix passes through unchanged.
            Map<String, Object> body = Jwts.parser()
                    .setSigningKey(secret)
                    .parseClaimsJws(token.replace(TOKEN_PREFIX, ""))
                    .getBody();

            // Any parse failure, including a bad signature, an expired token or a malformed
            // string, lands in the catch and gives false, so the caller cannot tell the causes
            // apart.
            return body != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 读取token中的参数
     */
    public static Map<String, Object> readToken(String token) {
        Environment env = SpringUtils.getBean(Environment.class);
        String secret = env.getProperty("jwt.secret");
        try {
            // Returns the claims map, holding "useraccount" and "exp", or null for the same
            // failures that make validateToken return false.
            return Jwts.parser()
                    .setSigningKey(secret)
                    .parseClaimsJws(token.replace(TOKEN_PREFIX, ""))
                    .getBody();
        } catch (Exception e) {
            return null;
        }
    }


    public static String encrypt(String content) {
        Environment env = SpringUtils.getBean(Environment.class);
        String secret = env.getProperty("jwt.api.auth.secret");
        // Turns off Hutool's Bouncy Castle use so that the JDK provider performs the AES work.
        SecureUtil.disableBouncyCastle();
        // The key is the secret's bytes in the platform default charset, and for AES these must be
        // 16, 24 or 32 bytes long.
        AES aes = SecureUtil.aes(secret.getBytes());
        byte[] encrypt = aes.encrypt(content);
        // Hex doubles the length, so a single 16-byte AES block becomes 32 characters.
        return HexUtil.encodeHexStr(encrypt);
    }

    public static String decrypt(String content) {
        Environment env = SpringUtils.getBean(Environment.class);
        String secret = env.getProperty("jwt.api.auth.secret");
        // Expects hex text produced by encrypt; the key is built the same way, so both methods
        // must read the same jwt.api.auth.secret.
        byte[] decodeHex = HexUtil.decodeHex(content);
        AES aes = SecureUtil.aes(secret.getBytes());
        byte[] decrypt = aes.decrypt(decodeHex);
        return new String(decrypt);
    }

    /**
     * Round-trips two sample strings through encrypt and decrypt and prints both forms; it gets
     * the secret through SpringUtils, so it needs an Environment bean to be reachable there.
     */
    public static void main(String[] args) {
        String userAccount = "DEMOUSER";
        String userPwd = "123456";
        String userAccountEnc = JwtUtil.encrypt(userAccount);
        String userPwdEnc = JwtUtil.encrypt(userPwd);
        System.out.println("userAccountEnc: " + userAccountEnc + ", userPwdEnc: " + userPwdEnc);

        String userAccountDec = JwtUtil.decrypt(userAccountEnc);
        String userPwdDec = JwtUtil.decrypt(userPwdEnc);
        System.out.println("userAccountDec: " + userAccountDec + ", userPwdDec: " + userPwdDec);
    }

}
